package menuitems;

/**
 * One entry of the van-sales main menu: icon, label, the action the menu dispatches on, and whether
 * it is enabled (a disabled entry stays listed, greyed, and ignores taps).
 */
public class VanMenuItem {

	public int iconRes;
	public String label = "";
	public int actionId;
	public boolean enabled = true;
}
