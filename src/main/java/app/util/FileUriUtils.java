package app.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUriUtils {

    /**
     * Content Uri of the file in the given folder, through the app's FileProvider (the same
     * authority the other camera screens use).
     */
    public static Uri getUriForFile(Context context, String folderPath, String fileName) {
        return FileProvider.getUriForFile(context, "com.evdenor.xnappsales.ulth.provider",
                new File(folderPath, fileName));
    }
}
