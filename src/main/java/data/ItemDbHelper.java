package data;

public class ItemDbHelper {
}
