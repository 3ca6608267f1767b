package ui;

/**
 * Controller of the invoice screen's view state; InvoiceSalesV2 only holds a reference.
 */
public class ScreenController {
}
