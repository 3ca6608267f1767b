package data;

import app.data.SettingsStore;

/**
 * Report settings: group "ReportSettings" of table RtAppSettings (see SettingsStore).
 */
public class ReportSettings {

    public static final SettingsStore store = new SettingsStore("ReportSettings");

    // Layout number of the collection receipt (7 standard, 10 flavor client, 15 receipt clients)
    public static int getReportFormat() {
        return store.getInt("ReportFormat");
    }
}
