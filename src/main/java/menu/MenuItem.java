package menu;

/**
 * One entry of the end-of-day menu (EndDayMenu): icon, label and the entry type it dispatches on.
 */
public class MenuItem {

	public int iconRes;
	public String label = "";
	public int type;
}
