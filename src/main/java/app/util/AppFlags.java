package app.util;

public class AppFlags {

	/**
	 * Static and not final, so any code can change it at runtime.
	 */
	public static int enabled = 1;

	/** Transaction mode of the order screens (AppSettings "TransactionMode"; 2 is the invoice mode). */
	public static int orderMode = 1;
}
