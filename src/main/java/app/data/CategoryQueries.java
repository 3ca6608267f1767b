package app.data;

public class CategoryQueries {
}
