package app.loadsheet;

/**
 * Van stock report for the label printer shared by the reconnect-printer clients; it uses the
 * alternate narrow layout.
 */
public class SharedPrinterStockReport extends AlternateStockReport {
}
