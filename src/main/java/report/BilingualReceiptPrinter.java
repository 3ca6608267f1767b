package report;

/**
 * The English and Arabic sales receipt: the bilingual invoice layout under the receipt titles.
 */
public class BilingualReceiptPrinter extends BilingualInvoicePrinter {

    @Override
    public String getTitle() {
        return "SALES RECEIPT";
    }

    @Override
    public String getArabicTitle() {
        return "إيصال مبيعات";
    }
}
