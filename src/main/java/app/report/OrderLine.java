/*
 * Holds one report line's values, such as code, description, pack/case text, price, discount, and
 * ordered and quantity counts, as public fields with plain getters and setters.
 */
package app.report;

public class OrderLine {
    public double discount;
    public int ordered;
    public String code;
    public String description;
    public int quantity;
    public double price;
    public String packCase;

    /**
     * Each getter returns its field as last set, with no checks: numbers start at zero and strings
     * at null until a setter runs.
     */
    public double getDiscount() {
        return discount;
    }

    public int getOrdered() {
        return ordered;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }

    public String getPackCase() {
        return packCase;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setOrdered(int ordered) {
        this.ordered = ordered;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRemarks(String remarks) {}

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPackCase(String packCase) {
        this.packCase = packCase;
    }
}
