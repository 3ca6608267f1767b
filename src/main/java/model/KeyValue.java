package model;

import com.evdenor.xnapppresales.structures.XMLData;

/**
 * One setting line (key, value) of the settings screen (ConfigV1), saved through AppConfig.saveAll.
 */
public class KeyValue extends XMLData {
}
