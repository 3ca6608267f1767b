package order;

public class OrderData {
    public class OrderItem {}
    public class ItemUnit {}
    public class CapQuota {}
    public class OrderLine {}
    public class UomEntry {}
    public class ListEntry {}
}
