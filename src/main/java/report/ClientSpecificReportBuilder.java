package report;

import app.report.StandardReportBuilder;

/**
 * Collection receipt of the client with its own format: the standard layout under the
 * official-receipt title.
 */
public class ClientSpecificReportBuilder extends StandardReportBuilder {

    @Override
    public String getTitle() {
        return "OFFICIAL RECEIPT";
    }
}
