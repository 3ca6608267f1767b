package app.menu;

/**
 * One entry of a customer's operation menu (OperationMenu): id the menu dispatches on, title, the
 * icon and the icon shown while the entry is disabled.
 */
public class MenuItem {

	public int id;
	public String title = "";
	public int icon;
	public int disabledIcon;
	public boolean enabled = true;
}
