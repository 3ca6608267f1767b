package app.util;

public class AppFlags {

	/**
	 * Static and not final, so any code can change it at runtime.
	 */
	public static int enabled = 1;
}
