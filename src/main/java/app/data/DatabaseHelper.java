package app.data;

public class DatabaseHelper {
}
