/*
 * Runs a full-screen landscape capture screen whose camera follows the preview surface:
 * surfaceCreated opens the camera, surfaceChanged starts the preview and surfaceDestroyed releases
 * it. The capture button asks the open camera for a picture. jpegPictureCallback decodes the JPEG
 * into the shared bitmap field, shows a progress dialog the user cannot cancel, and starts run()
 * on a new thread. run() writes that bitmap as PNG into the app's files directory under the name
 * passed in the imagePath extra. It then messages finishHandler, which on the main thread
 * dismisses the dialog, sets RESULT_OK and finishes the activity.
 */
package com.evdenor.xnapppresales.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class XnappCamera extends Activity implements SurfaceHolder.Callback, Runnable{
	public SurfaceView surfaceView;
	public SurfaceHolder surfaceHolder;
	public Camera camera;
	public boolean previewing = false;
	public Bitmap bitmap;
	public Context context;
	public ProgressDialog progressDialog;
	public Menu menu; 
	public String imagePath;
	public LayoutInflater layoutInflater = null;
	/**
	 * Intent extra key for the file name the picture is saved under; onCreate reads it.
	 */
	public static String imagePathKey="imagePath";
	
    public ShutterCallback shutterCallback = new ShutterCallback() {
		
		@Override
		public void onShutter() {
		}
	};

    /**
     * Does nothing; only the JPEG callback acts on a capture.
     */
    public PictureCallback rawPictureCallback = new PictureCallback() {
		
		@Override
		public void onPictureTaken(byte[] data, Camera cam) {
		}
	};

    /**
     * Runs on the main thread after a capture; the bitmap and progressDialog it sets are read
     * later by run() and finishHandler.
     */
    public PictureCallback jpegPictureCallback = new PictureCallback() { 

		@Override
		public void onPictureTaken(byte[] data, Camera cam) {
			try{
				// If the bytes cannot be decoded, bitmap becomes null and the compress call in
				// run() throws, which its inner catch logs.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length); 

				// Indeterminate and not cancelable (the last two arguments), so the user waits
				// until finishHandler dismisses it.
				progressDialog = ProgressDialog.show(XnappCamera.this.context, XnappCamera.this.getString(R.string.Msg_Save), XnappCamera.this.getString(R.string.Msg_SavingImage), true, false); 

				// Saving runs in run() on a background thread
				Thread thread = new Thread(XnappCamera.this); 
				thread.start(); 
			}catch(Exception e){
				ErrorLogger.e("onPictureTaken", e, this.getClass().getSimpleName());
			}
		}
	};

	/**
	 * Builds a PNG path under AppConstants.storageDir in a "Picture Captured" folder, creating
	 * that folder if needed. It returns null only when the folder cannot be made. Only the File
	 * object is built, not the file itself. The name has one-second resolution, so two calls
	 * within the same second give the same path.
	 */
	public static File createImageFile(){
		String storageDir = AppConstants.storageDir+"/Picture Captured/"; 
		File imageDir=new File(storageDir);
		if(!imageDir.exists()){
			if(!imageDir.mkdirs()){
				return null;
			}
		}
		String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HHmmss").format(new Date());
		String imageFileName = "IMG_"+ timeStamp + ".png";
		String path= imageDir.getPath()+File.separator+imageFileName;
		return new File(path);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the app language after a configuration change, then closes and empties any
		// held menu so it is rebuilt.
		AppUtils.applyLanguage(this);
		if(menu != null){
			menu.close();
			menu.clear();
		}
	} 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			// Android needs requestWindowFeature before setContentView; called after it, the
			// window feature request throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			setContentView(R.layout.camera_main);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			Intent cameraIntent = getIntent();

			cameraIntent.getStringExtra(imagePathKey);
			try{
				imagePath = cameraIntent.getStringExtra(imagePathKey);
			}catch(Exception ex){}

			// A missing or empty extra falls back to the fixed name cameraScren.png in the files
			// directory.
			if(imagePath == null || imagePath.compareTo("")==0){
				imagePath = "cameraScren.png";
			}
			// Kept so the JPEG callback, an inner object, has a context for its progress dialog.
			context=this;
			getWindow().setFormat(PixelFormat.UNKNOWN);
			surfaceView=(SurfaceView)findViewById(R.id.camerapreview);
			surfaceHolder=surfaceView.getHolder();
			// This registration drives the camera lifecycle: the surface callbacks below open,
			// preview and release the camera.
			surfaceHolder.addCallback(this);
			// Push buffers are needed for camera preview on old Android versions; newer versions
			// ignore the setting.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			layoutInflater = LayoutInflater.from(getBaseContext());
			View controlView = layoutInflater.inflate(R.layout.camera_control, null);

			// Lays the capture controls over the preview, filling the whole window.
			addContentView(controlView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			ImageButton takePictureButton = (ImageButton)findViewById(R.id.takepicture);

			takePictureButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// camera is null when Camera.open failed or the surface was destroyed, and a
					// click then does nothing.
					if(camera != null){
						camera.takePicture(shutterCallback,rawPictureCallback, jpegPictureCallback);
					}
				}
			}); 

		}catch(Exception e){
			ErrorLogger.e("onCreate", e, this.getClass().getSimpleName());
		}
	}

	// Writes the captured bitmap as PNG (imagePath in the files dir), then lets finishHandler close the activity
	@Override
	public void run() {
		try{
			// Saved under the name the caller passed, in the files dir where the caller reads it.
			File imageFile = new File(getFilesDir(), imagePath);

			try {
				FileOutputStream fileOutputStream = new FileOutputStream(imageFile);

				// PNG is lossless, so the quality value 95 has no effect on the output.
				bitmap.compress(CompressFormat.PNG, 95, fileOutputStream);

				fileOutputStream.flush();

				fileOutputStream.close();

			} catch (Exception e) {
				ErrorLogger.e("run", e, this.getClass().getSimpleName());
			}

			// Sent even when the image could not be saved, so the screen still closes.
			finishHandler.sendEmptyMessage(0);
		}catch(Exception e){
			ErrorLogger.e("run", e, this.getClass().getSimpleName());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		// Stops any running preview before pointing it at the changed surface.
		if(previewing){
			camera.stopPreview();
			previewing = false;
		}

		// Stays null when Camera.open failed in surfaceCreated, so no preview is started.
		if (camera != null){
			try {
				camera.setPreviewDisplay(surfaceHolder);

				camera.startPreview();
				previewing = true;
			} catch (IOException e) {
				ErrorLogger.e("surfaceChanged", e, this.getClass().getSimpleName());
			}
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try{
			// Opens the default back camera; if it is busy or absent, the error is logged and
			// camera stays null.
			camera = Camera.open();
		}catch(Exception e){
			ErrorLogger.e("surfaceCreated", e, this.getClass().getSimpleName());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try{
			// Releasing frees the camera for other apps. Clearing the field makes later button
			// clicks do nothing.
			camera.stopPreview();
			camera.release();
			camera = null;
			previewing = false;
		}catch(Exception e){
			ErrorLogger.e("surfaceDestroyed", e, this.getClass().getSimpleName());
		}
	}
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch the dialog and finish the activity.
	 */
	public Handler finishHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				if(progressDialog!=null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}

				// The result carries no data; the caller finds the image under the name it passed
				// in the imagePath extra.
				setResult(RESULT_OK);
				XnappCamera.this.finish();
			}catch(Exception e){
				ErrorLogger.e("handler", e, this.getClass().getSimpleName());
			}
		}
	};
}
