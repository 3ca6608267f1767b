package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

import app.data.AssetVerificationDao;
import app.data.CustomerInfo;
import app.util.ErrorLogger;

/**
 * The current customer's assets; a tap opens AssetDetails with the asset (EXTRA_ASSET).
 */
public class AssetMain extends XnappBaseActivity {
    public ArrayList<AssetsDetailsClass> assets = new ArrayList<>();
    public ListView listView;

    /**
     * One asset row (RtAssetDetails with its verification of this visit).
     */
    public static class AssetsDetailsClass implements Parcelable {
        public int assetId;
        public String assetCode;
        public String description;
        public String serialNo;
        public int customerId;
        public String assetType;
        public String model;
        public String make;
        public String issueDate;
        public String value;
        public String serviceDate;
        public String capacity;
        public String width;
        public String height;
        public String depth;
        public String branding;
        public String routeRemark;
        public int isVerified;

        public AssetsDetailsClass() {
        }

        public AssetsDetailsClass(Parcel in) {
            assetId = in.readInt();
            assetCode = in.readString();
            description = in.readString();
            serialNo = in.readString();
            customerId = in.readInt();
            assetType = in.readString();
            model = in.readString();
            make = in.readString();
            issueDate = in.readString();
            value = in.readString();
            serviceDate = in.readString();
            capacity = in.readString();
            width = in.readString();
            height = in.readString();
            depth = in.readString();
            branding = in.readString();
            routeRemark = in.readString();
            isVerified = in.readInt();
        }

        public static final Parcelable.Creator<AssetsDetailsClass> CREATOR = new Parcelable.Creator<AssetsDetailsClass>() {
            @Override
            public AssetsDetailsClass createFromParcel(Parcel in) {
                return new AssetsDetailsClass(in);
            }

            @Override
            public AssetsDetailsClass[] newArray(int size) {
                return new AssetsDetailsClass[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(assetId);
            dest.writeString(assetCode);
            dest.writeString(description);
            dest.writeString(serialNo);
            dest.writeInt(customerId);
            dest.writeString(assetType);
            dest.writeString(model);
            dest.writeString(make);
            dest.writeString(issueDate);
            dest.writeString(value);
            dest.writeString(serviceDate);
            dest.writeString(capacity);
            dest.writeString(width);
            dest.writeString(height);
            dest.writeString(depth);
            dest.writeString(branding);
            dest.writeString(routeRemark);
            dest.writeInt(isVerified);
        }

        public int getAssetId() {
            return assetId;
        }

        public String getAssetCode() {
            return assetCode;
        }

        public String getSerialNo() {
            return serialNo;
        }

        public int getCustomerId() {
            return customerId;
        }

        public String getAssetType() {
            return assetType;
        }

        public String getModel() {
            return model;
        }

        public String getMake() {
            return make;
        }

        public String getIssueDate() {
            return issueDate;
        }

        public String getValue() {
            return value;
        }

        public String getServiceDate() {
            return serviceDate;
        }

        public String getCapacity() {
            return capacity;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }

        public String getDepth() {
            return depth;
        }

        public String getBranding() {
            return branding;
        }

        public String getRouteRemark() {
            return routeRemark;
        }

        public int getIsVerified() {
            return isVerified;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_v2);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.MenuBtnText_Assets));
        listView = (ListView) findViewById(R.id.lvSurveyQuestions);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AssetMain.this, AssetDetails.class);
                intent.putExtra(AssetDetails.EXTRA_ASSET, assets.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAssets();
    }

    public void loadAssets() {
        assets.clear();
        ArrayList<String> rows = new ArrayList<>();
        try {
            // AssetDetails saves the remark with no process identifier (NULL)
            Cursor cursor = new AssetVerificationDao(this).getAssetByCustId(CustomerInfo.getCustomerId(), null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        AssetsDetailsClass asset = new AssetsDetailsClass();
                        asset.assetId = cursor.getInt(cursor.getColumnIndex("AssetID"));
                        asset.assetCode = cursor.getString(cursor.getColumnIndex("AssetCode"));
                        asset.description = cursor.getString(cursor.getColumnIndex("AssetDescription"));
                        asset.serialNo = cursor.getString(cursor.getColumnIndex("SerialNo"));
                        asset.customerId = cursor.getInt(cursor.getColumnIndex("CustomerID"));
                        asset.assetType = cursor.getString(cursor.getColumnIndex("AssetType"));
                        asset.model = cursor.getString(cursor.getColumnIndex("Model"));
                        asset.make = cursor.getString(cursor.getColumnIndex("Make"));
                        asset.issueDate = cursor.getString(cursor.getColumnIndex("PurchaseDate"));
                        asset.value = cursor.getString(cursor.getColumnIndex("PurchaseValue"));
                        asset.serviceDate = cursor.getString(cursor.getColumnIndex("ScanDate"));
                        asset.capacity = cursor.getString(cursor.getColumnIndex("Capacity"));
                        asset.width = cursor.getString(cursor.getColumnIndex("Width"));
                        asset.height = cursor.getString(cursor.getColumnIndex("Height"));
                        asset.depth = cursor.getString(cursor.getColumnIndex("Depth"));
                        asset.branding = cursor.getString(cursor.getColumnIndex("Branding"));
                        asset.routeRemark = cursor.getString(cursor.getColumnIndex("RouteRemark"));
                        asset.isVerified = cursor.getInt(cursor.getColumnIndex("IsVerified"));
                        if (asset.serviceDate == null)
                            asset.serviceDate = "Null";
                        assets.add(asset);
                        rows.add(asset.assetCode + " - " + asset.description);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadAssets", ex, getClass().getSimpleName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
