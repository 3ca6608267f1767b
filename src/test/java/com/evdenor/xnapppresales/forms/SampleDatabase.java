package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.data.AppSettings;
import app.data.CurrencySettings;
import app.data.DatabaseHelper;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.SettingsStore;
import app.util.AppConstants;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the app database from the back-end stand-in's SQL (stubs/backend/db, core.sql first, then
 * the others by name) and opens it as the app's dbHelper, the way a start-of-day download leaves it.
 */
public class SampleDatabase {

    public static XnappPreSalesMain open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppConstants.basePath = context.getFilesDir().getAbsolutePath();
        AppConstants.dbPath = AppConstants.basePath + "/XnappPresalesDB.s3db";
        AppConstants.setPaths(AppConstants.basePath);
        new File(AppConstants.dbPath).delete();

        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(AppConstants.dbPath, null);
        File[] files = new File("stubs/backend/db").listFiles((dir, name) -> name.endsWith(".sql"));
        List<File> ordered = new ArrayList<>(Arrays.asList(files));
        ordered.sort((a, b) -> a.getName().equals("core.sql") ? -1 : b.getName().equals("core.sql") ? 1
                : a.getName().compareTo(b.getName()));
        for (File file : ordered) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            for (String statement : text.split(";\\s*\\r?\\n")) {
                StringBuilder sql = new StringBuilder();
                for (String line : statement.split("\\r?\\n")) {
                    if (!line.trim().startsWith("--")) sql.append(line).append('\n');
                }
                if (sql.toString().trim().isEmpty()) continue;
                try {
                    db.execSQL(sql.toString());
                } catch (SQLException e) {
                    if (!String.valueOf(e.getMessage()).contains("already exists")
                            && !String.valueOf(e.getMessage()).contains("duplicate column")) {
                        System.err.println(file.getName() + ": " + e.getMessage());
                    }
                }
            }
        }
        db.close();

        XnappPreSalesMain app = (XnappPreSalesMain) context;
        app.dbHelper = new DatabaseHelper(context);
        app.dbHelper.open();
        // settings read before the database existed are read again from it
        SettingsStore.setContext(context);
        AppSettings.store.clear();
        RouteInfo.store.clear();
        RouteSession.store.clear();
        CurrencySettings.store.clear();
        return app;
    }
}
