package app.data;

public class QueryFilter {
}
