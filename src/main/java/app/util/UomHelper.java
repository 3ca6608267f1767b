package app.util;

public class UomHelper {
}
