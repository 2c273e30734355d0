package jp.co.weltalin.android.mobileinsight.defaultevent;

/**
 * One item of an event. A price or quantity of -1 and an id of Constants.NULL_STRING mark a missing
 * value.
 */
public class MIEventItems {

    private final String id;
    private final double price;
    private final int quantity;

    public MIEventItems(String id, double price, int quantity) {
        this.id = id;
        this.price = price;
        this.quantity = quantity;
    }

    public String getId() {
        return id;
    }

    public double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

}
