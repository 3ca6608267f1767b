package app.connection;

/**
 * Gives the printer connection for an address; the open connection to the same address is reused.
 */
public class PrinterConnectionFactory {

	private static PrinterConnection current;

	public static synchronized PrinterConnection getConnection(String address) {
		if (current == null || !String.valueOf(address).equals(current.getAddress()))
			current = new PrinterConnection(address);
		return current;
	}
}
