package data;

import app.data.SettingsStore;

/**
 * Asset verification rule of the route (RtAppSettings group "AssetScanSettings", AssetScanMode):
 * what must be scanned, photographed or given a reason before the asset screen is done.
 */
public class AssetScanSettings {
    public static final SettingsStore store = new SettingsStore("AssetScanSettings");

    public static int getAssetScanMode() {
        return store.getInt("AssetScanMode");
    }
}
