package app.data;

public class QuotaQuery {
}
