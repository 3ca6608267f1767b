package app.report;

/**
 * Collection receipt of the receipt clients when the report format is not 15: the standard
 * layout under the receipt-voucher title.
 */
public class StandardReportBuilderK extends StandardReportBuilder {

    @Override
    public String getTitle() {
        return "RECEIPT VOUCHER";
    }
}
