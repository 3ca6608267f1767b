package app.ui;

public class MenuItemUtils {
}
