package app.network;

/**
 * Names of the network/sync settings kept in the app's preferences.
 */
public class NetworkSettings {

	/** Time of the last completed download, the moment the route became active on the device. */
	public static final String ACTIVE_ROUTE_KEY = "ACTIVEROUTETIME";
}
