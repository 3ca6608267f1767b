package app.util;

public class PermissionUtils {
}
