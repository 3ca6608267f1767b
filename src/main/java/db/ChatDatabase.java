package db;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evdenor.xnapppresales.chat.ChatDatabaseAdapter;

import app.util.AppConstants;
import app.util.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Exports the chat database (basePath/Chat/XnappMobiChat.s3db) to the storage folder's Export
 * folder as XnappMobiChat_yyyyMMddHHmmss.s3db, and shows the file written (or that nothing was).
 */
public class ChatDatabase extends AsyncTask<Void, Void, String> {

    public Context context;

    public ChatDatabase(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        File source = new File(AppConstants.basePath + "/Chat/" + ChatDatabaseAdapter.databaseName);
        if (!source.isFile()) {
            return "";
        }
        try {
            File folder = new File(AppConstants.STORAGE_PATH + "/Export");
            folder.mkdirs();
            File target = new File(folder, "XnappMobiChat_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".s3db");
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            ErrorLogger.logException("ChatDatabase export", e, ChatDatabase.class.getSimpleName());
            return "";
        }
    }

    @Override
    protected void onPostExecute(String path) {
        Toast.makeText(context, path.isEmpty() ? "Nothing exported" : "Exported: " + path, Toast.LENGTH_LONG).show();
    }
}
