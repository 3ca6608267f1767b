/*
 * Shows one task's image. onCreateView inflates the layout, then bindViews finds the image view
 * and loadImage fills it; loadImage uses that view, so this order has to hold. loadImage asks
 * getImageName for the last path segment of the task's ImageURL, which it reads through
 * TaskDataSource for taskId. It then looks for that name in a folder under AppConstants.rootDir. A
 * file found there is decoded with a sample size worked out from the screen size; otherwise the
 * image is hidden and the message view is shown.
 */
package app.reports;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.evdenor.xnapppresales.forms.SurveyImageDisplay;
import com.evdenor.xnappsales.ulth.R;

import app.data.TaskDataSource;
import app.util.AppConstants;
import app.util.ErrorLogger;
import app.util.OptionItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the image for one task. The file name is taken from the task's ImageURL and looked up
 * where the media download puts task files (Images/Merchandising_Inbound).
 */
public class ImageTaskFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_TASK_ID = "taskId";
    /**
     * Set per instance and kept in the arguments bundle, so it survives recreation.
     */
    private int taskId;

    private ImageView imageView;
    private View rootView;

    public ImageTaskFragment() {

    }

    public static ImageTaskFragment newInstance(String title, String param2, int id, int accid, ArrayList<OptionItem> tasks) {
        ImageTaskFragment fragment = new ImageTaskFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, title);
        args.putString(ARG_PARAM2, param2);
        args.putInt(ARG_TASK_ID, id);
        fragment.setArguments(args);
        fragment.taskId = id;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
            // Overwrites the value newInstance set with the same id from the bundle; a fragment
            // created with no arguments keeps taskId at its default 0.
            taskId = getArguments().getInt(ARG_TASK_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try {
            // If inflation or loading throws, the error is only logged and whatever rootView holds
            // is returned, which is null when inflation failed on a first call.
            rootView = inflater.inflate(R.layout.fragment_image_task, container, false);
            bindViews();
            loadImage();
        } catch (Exception ex) {
            ErrorLogger.logError("onCreateView", ex, getClass().getSimpleName());
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public static Bitmap decodeSampledBitmap(String pathName,
                                             int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The same file is decoded twice. The first pass, with inJustDecodeBounds set, only reads
        // the width and height into options and returns no pixels. calculateInSampleSize turns
        // those and the requested size into inSampleSize, and the second pass decodes at that
        // size. With inSampleSize 4, a 4000x3000 image comes back as 1000x750.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = SurveyImageDisplay.calculateInSampleSize(options, reqWidth,
                reqHeight);
        options.inJustDecodeBounds = false;
        // decodeFile returns null when the file can't be decoded, and that null is passed on to
        // the caller.
        return BitmapFactory.decodeFile(pathName, options);
    }

    private Bitmap decodeForDisplay(String fileLocation) {
        // The default display's full pixel width and height become the requested size; getActivity
        // must be non-null here, which holds while onCreateView runs.
        Display currentDisplay = getActivity().getWindowManager().getDefaultDisplay();

        int displayWidth = currentDisplay.getWidth();
        int displayHeight = currentDisplay.getHeight();

        return decodeSampledBitmap(fileLocation, displayWidth, displayHeight);
    }

    private String getImageName() {
        // Stays empty when the cursor is null, the task has no row or any step throws; loadImage
        // then finds no file.
        String imageValue = "";
        try {
            TaskDataSource tasks = new TaskDataSource(getActivity());
            Cursor outboundCursor = tasks.getTaskCursor(taskId);
            if (outboundCursor != null) {
                try {
                    if (outboundCursor.moveToFirst()) {
                        String imageURL = outboundCursor.getString(outboundCursor.getColumnIndex("ImageURL"));
                        // Keeps the text after the last slash, e.g. "a/b/shelf.jpg" gives
                        // "shelf.jpg". A value with no slash is used whole, and because split
                        // drops trailing empty strings, "a/b/" gives "b". A null ImageURL throws
                        // here and is logged, leaving the name empty.
                        String[] arrayURL = imageURL.split("/");
                        imageValue = arrayURL[arrayURL.length - 1];
                    }
                } finally {
                    // Closed in finally so the cursor is released even when reading the column
                    // throws.
                    outboundCursor.close();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("getImageName", ex, getClass().getSimpleName());
        }
        return imageValue;
    }

    private void loadImage() {
        try {
            String instructionImagePath = "/Images/Merchandising_Inbound";
            File instructionImageFile = new File(AppConstants.rootDir + instructionImagePath);
            // The folder is created when missing, so the path below always has an existing parent.
            if (!instructionImageFile.exists()) {
                instructionImageFile.mkdirs();
            }

            String imageName = getImageName();
            // With an empty name the File points at the folder itself, which isFile rejects, so a
            // task without a name ends in the else branch.
            File file = new File(instructionImageFile.getPath(), imageName);
            String imagePath = file.toString();
            if (file.isFile()) {
                Bitmap myBitmap = decodeForDisplay(imagePath);
                imageView.setImageBitmap(myBitmap);
            } else {
                // When there is no file, the image view is hidden, the message view is set visible
                // and the root view is hidden.
                imageView.setVisibility(View.GONE);
                rootView.findViewById(R.id.txtMsg).setVisibility(View.VISIBLE);
                rootView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("getSDCardPath", ex, getClass().getSimpleName());
        }
    }

    private void bindViews() {
        try {
            imageView = (ImageView) rootView.findViewById(R.id.ivTaskDescription);
        } catch (Exception ex) {
            ErrorLogger.logError("initilize", ex, getClass().getSimpleName());
        }
    }
}
