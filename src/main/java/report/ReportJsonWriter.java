package report;

import app.util.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Report data as JSON: one object per row, the row's keys as field names.
 */
public class ReportJsonWriter {

    public String write(ArrayList<HashMap<String, String>> rows) {
        JSONArray array = new JSONArray();
        try {
            for (HashMap<String, String> row : rows) {
                JSONObject object = new JSONObject();
                for (Map.Entry<String, String> entry : row.entrySet()) {
                    object.put(entry.getKey(), entry.getValue());
                }
                array.put(object);
            }
        } catch (Exception e) {
            ErrorLogger.logError("write", e, ReportJsonWriter.class.getSimpleName());
        }
        return array.toString();
    }
}
