package data;

import app.data.VisitSession;


/**
 * The current customer visit (see VisitSession).
 */
public class VisitContext {

    public static int currentVisitId() {
        return VisitSession.store.getInt("VisitId");
    }

    public static String getVisitKey() {
        return VisitSession.store.getString("VisitKey");
    }
}
