package menuitems;

/**
 * One entry of the pre-sales main menu: icon, label and the action the menu dispatches on.
 */
public class MainMenuItem {

	public int iconRes;
	public String label = "";
	public int actionId;
}
