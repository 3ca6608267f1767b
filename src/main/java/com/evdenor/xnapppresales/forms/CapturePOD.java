package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import app.data.RouteSession;
import app.data.VisitSession;
import app.util.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Proof of delivery: the customer signs on screen; Done saves the signature as a PNG file and
 * stores its path as the SignaturePath of the transaction in the
 * "com.evdenor.xnapppresales.intentdata.transactionkey" extra (RtOrderComments), then returns OK.
 */
public class CapturePOD extends XnappBaseActivity {

    public static final String TRANSACTION_KEY = "com.evdenor.xnapppresales.intentdata.transactionkey";

    public int transactionKey;
    public SignatureView signatureView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_pod);
        transactionKey = getIntent().getIntExtra(TRANSACTION_KEY, -1);
        signatureView = new SignatureView(this);
        ((FrameLayout) findViewById(R.id.frmPODSignature)).addView(signatureView);
        findViewById(R.id.btnPODClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        });
        findViewById(R.id.btnPODSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signatureView.isEmpty()) {
                    Toast.makeText(CapturePOD.this, getString(R.string.Msg_SignatureRequired), Toast.LENGTH_SHORT).show();
                    return;
                }
                String path = saveSignature();
                if (path != null) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Writes the signature file and the transaction's SignaturePath. Returns null on failure.
     */
    public final String saveSignature() {
        try {
            File folder = new File(getExternalFilesDir(null), "POD");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(folder, "POD_" + transactionKey + ".png");
            FileOutputStream out = new FileOutputStream(file);
            signatureView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            XnappPreSalesMain app = (XnappPreSalesMain) getApplicationContext();
            Cursor c = app.dbHelper.rawQuery("SELECT COUNT(*) FROM RtOrderComments WHERE TransactionKey = ?",
                    new String[]{String.valueOf(transactionKey)});
            boolean exists = c != null && c.moveToFirst() && c.getInt(0) > 0;
            if (c != null) {
                c.close();
            }
            if (exists) {
                app.dbHelper.execSQL("UPDATE RtOrderComments SET SignaturePath = ? WHERE TransactionKey = ?",
                        new Object[]{file.getPath(), transactionKey});
            } else {
                app.dbHelper.execSQL("INSERT INTO RtOrderComments (RouteKey, VisitKey, TransactionKey, SignaturePath) VALUES (?, ?, ?, ?)",
                        new Object[]{RouteSession.getRouteKey(), VisitSession.getVisitKey(), transactionKey, file.getPath()});
            }
            return file.getPath();
        } catch (Exception e) {
            ErrorLogger.logError("saveSignature", e, getClass().getSimpleName());
        }
        return null;
    }

    // Signature pad: draws the strokes of the finger in black on white
    public static class SignatureView extends View {
        public final Path path = new Path();
        public final Paint paint = new Paint();
        public boolean signed = false;

        public SignatureView(Context context) {
            super(context);
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
                signed = true;
            }
            invalidate();
            return true;
        }

        public void clear() {
            path.reset();
            signed = false;
            invalidate();
        }

        public boolean isEmpty() {
            return !signed;
        }

        public Bitmap getBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
