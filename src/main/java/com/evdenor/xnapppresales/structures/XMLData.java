package com.evdenor.xnapppresales.structures;

/**
 * One key/value line of a settings set kept in XnappPreSalesMain.xmlDataSets (the config screens fill
 * an array of these and save it). The config screens' own item classes extend it.
 */
public class XMLData {

    public String key = "";

    public String value = "";
}
