package model;

import com.evdenor.xnapppresales.structures.XMLData;

/**
 * One setting line (key, value) of the advanced settings screen (ConfigAdvancedSettingsV1), saved
 * through AppConfig.saveItems.
 */
public class SettingItem extends XMLData {
}
