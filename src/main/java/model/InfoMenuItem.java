package model;

/**
 * One entry of the information menu (InfoMenu): icon, title and the fixed id the menu dispatches on.
 */
public class InfoMenuItem {

	public int iconRes;
	public int id;
	public String title = "";
}
