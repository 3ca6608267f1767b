package app.data;

public class CollectionDao {
}
