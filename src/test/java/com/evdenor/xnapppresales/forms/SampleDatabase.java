package com.evdenor.xnapppresales.forms;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Builds the app database from the back-end stand-in's SQL (stubs/backend/db, core.sql first, then
 * the others by name) and opens it as the app's dbHelper, the way a start-of-day download leaves it.
 */
public class SampleDatabase {

    public static XnappPreSalesMain open() throws Exception {
        return TestBackend.openDatabase();
    }
}
