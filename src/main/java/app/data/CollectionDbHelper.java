package app.data;

public class CollectionDbHelper {
}
