package app.data;

/**
 * Settings of the principal (the brand owner the route sells for): group "PrincipalConfig" of table
 * RtAppSettings (see SettingsStore). getPrincipalCode reads "PrincipalCode".
 */
public class PrincipalConfig {

	public static final SettingsStore store = new SettingsStore("PrincipalConfig");

	public static String getPrincipalCode() {
		return store.getString("PrincipalCode");
	}
}
