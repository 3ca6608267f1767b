package app.model;

/**
 * One entry of the sync screen's menu (XnappSync): icon, label, the sync action it starts and
 * whether it is enabled in the day's state.
 */
public class MenuEntry {

	public int iconRes;
	public String label = "";
	public int action;
	public boolean enabled = true;
}
