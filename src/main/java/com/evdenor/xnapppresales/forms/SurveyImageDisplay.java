/*
 * Shows one image file, whose path arrives under IMAGE_PATH_KEY, scaled down to roughly the screen
 * size. Each onResume shows a non-cancelable progress dialog and starts a worker thread that
 * decodes the file in two passes: first only its bounds, to pick a sample size, then the pixels at
 * that size. The worker passes the bitmap to the main thread through handler, which dismisses the
 * dialog and sets the image. onDestroy dismisses the dialog if it is still showing.
 */
package com.evdenor.xnapppresales.forms;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.ImageView;

import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

public class SurveyImageDisplay extends XnappBaseActivity {

    public static String IMAGE_PATH_KEY = "imagepath";
    public String imagePath;
    public ImageView imageView;
    /**
     * Created along with the activity on the main thread, so runnables posted from the worker run
     * there and may touch views.
     */
    public Handler handler = new Handler();
    /**
     * Assigned by the worker before it posts, and read by the posted runnable afterwards.
     */
    public Bitmap bitmap = null;
    public ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before setContentView, so no views are set up in this case.
        if (AppUtils.shouldFinishActivity(this)) {
            finish();
            return;
        }

        setContentView(R.layout.surveyimagelayout);

        imagePath = getIntent().getExtras().getString(IMAGE_PATH_KEY);


        imageView = (ImageView) findViewById(R.id.imageViewSurvey);
    }

    @Override
    public void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        AppUtils.onActivityDestroyed(this, "SurveyImageDisplay - onDestroy");
        super.onDestroy();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly; false is returned for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            loadImageInThread();

            AppUtils.onActivityResumed(this);

        } catch (Exception e) {
            ErrorLogger.logError("onResume", e, this.getClass().getSimpleName());
        }
    }

    public final void loadImageInThread() {
        try {

            // Dismisses a dialog left by an earlier resume before a new one is shown.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = ProgressDialog.show(this, "", "Loading Image", true, false);
            Thread loadThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    bitmap = decodeBitmapForScreen();
                    try {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingDialog.dismiss();
                                    imageView.setImageBitmap(bitmap);
                                } catch (Exception e) {
                                    ErrorLogger.logError("loadViewInThread", e, this.getClass().getSimpleName());
                                }
                            }
                        });
                    } catch (Exception e) {
                        ErrorLogger.logError("loadViewInThread Exception in SelectOutlet loadViewInThread Runnable method. ", e, this.getClass().getSimpleName());
                    }
                }
            });

            loadThread.start();

        } catch (Exception e) {
            ErrorLogger.logError("loadViewInThread", e, this.getClass().getSimpleName());
        }
    }

    public final Bitmap decodeBitmapForScreen() {

        // Targets the full display size in pixels.
        Display display = getWindowManager().getDefaultDisplay();

        int width = display.getWidth();

        int height = display.getHeight();


        return decodeSampledBitmap(imagePath, width, height);
    }

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        // BitmapFactory returns null when the file cannot be decoded, and that null is what
        // reaches setImageBitmap.
        return BitmapFactory.decodeFile(path, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Worked example: a 4000 by 3000 image for a 1080 by 1920 target gives heightRatio
        // round(1.56) = 2 and widthRatio round(3.70) = 4, so 2 is used and the decode is about
        // 2000 by 1500. An image no larger than the target in both dimensions keeps 1.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Smaller ratio keeps the decoded image at least as large as requested
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
}
