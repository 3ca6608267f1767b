package data;

import app.data.VisitSession;


/**
 * The current customer visit (see VisitSession).
 */
public class VisitContext {

    public static int currentVisitId() {
        return VisitSession.store.getInt("VisitId");
    }

    // the key as a number, 0 outside a visit (callers put it in SQL text)
    public static String getVisitKey() {
        return String.valueOf(VisitSession.getVisitKey());
    }
}
