package app.report;

/**
 * Collection receipt of the group-prefix clients, who collect against credit invoices: the
 * standard layout under the credit-collection title.
 */
public class CreditReportBuilder extends StandardReportBuilder {

    @Override
    public String getTitle() {
        return "CREDIT COLLECTION RECEIPT";
    }
}
