package app.report;

/**
 * Collection receipt of the flavor client (report format 10): the standard layout under the
 * payment-receipt title.
 */
public class FlavorReportBuilder extends StandardReportBuilder {

    @Override
    public String getTitle() {
        return "PAYMENT RECEIPT";
    }
}
