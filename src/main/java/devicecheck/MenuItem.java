package devicecheck;

/**
 * One check of the device compatibility screen: id, title, icon, status (-1 not tested, 0 failed,
 * above 0 passed), whether the check passed and the message telling why.
 */
public class MenuItem {

	private int id;
	private String title = "";
	private int iconRes;
	private int status = -1;
	private boolean passed;
	private String message = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isPassed() {
		return passed;
	}

	public void setPassed(boolean passed) {
		this.passed = passed;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
