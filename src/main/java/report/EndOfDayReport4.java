package report;

/**
 * End-of-day report for the 40-column Bluetooth printer: the route summary of EndOfDayReport1 in
 * the narrower layout.
 */
public class EndOfDayReport4 extends EndOfDayReport1 {

    @Override
    public int getWidth() {
        return 40;
    }
}
