package report;

import app.report.StandardReportBuilder;

/**
 * Collection receipt shared by two clients: the standard layout under the cash/cheque title.
 */
public class DualClientReportBuilder extends StandardReportBuilder {

    @Override
    public String getTitle() {
        return "CASH / CHEQUE RECEIPT";
    }
}
