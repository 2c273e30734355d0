package jp.co.weltalin.android.mobileinsight.deferredlink;

import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIEventItems;
import jp.co.weltalin.android.mobileinsight.util.BooleanFlag;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

/**
 * Each check returns true when the input must be rejected, and logs the reason. Names, values,
 * currency names and item ids allow 255 characters, keys allow 63, and lists allow 10 items.
 */
public class EventDataValidator {

    /**
     * Returns true if the name of EventData is too long.
     *
     * @param name The name of the EventData.
     */
    public static boolean isInvalidName(final String name) {
        // A name of exactly 255 characters passes; 256 characters fails.
        if (isTooLong(name, 255)) {
            Logger.error( "Failed to add EventData. Name [" + name + "] is too long.");
            return true;
        }
        return false;
    }


    /**
     * Returns true if the key or the string value of eventData is invalid.
     *
     * @param key The key of eventData.
     * @param value The value of eventData.
     */
    public static boolean isInvalidValue(final String key, String value) {
        // The key is checked first, so a bad key is reported even when the value is fine.
        if (isInvalidKey(key)) {
            return true;
        }
        if (isTooLong(value, 255)) {
            Logger.error("Key [" + key + "]'s Value [" + value + "] is too long.");
            return true;
        }
        return false;
    }


    /**
     * Returns true if the key is invalid or the number value of eventData is negative.
     *
     * @param key The key of eventData.
     * @param value The value of eventData.
     */
    public static boolean isInvalidNumber(final String key, int value) {
        if (isInvalidKey(key)) {
            return true;
        }
        // Zero is accepted; only values below zero fail.
        if (isNegative(value)) {
            Logger.error("Key [" + key + "]'s Value [" + Integer.toString(value) + "] is a negative number.");
            return true;
        }
        return false;
    }


    /**
     * Returns true if the key is invalid or the flag of eventData is not 0 or 1.
     *
     * @param key The key of eventData.
     * @param flag The flag of eventData.
     */
    public static boolean isInvalidFlag(String key, BooleanFlag flag) {
        if (isInvalidKey(key)) {
            return true;
        }
        // Any flag value other than 0 or 1 is rejected.
        if (!isBinaryFlag(flag.getValue())) {
            Logger.error("Key [" + key + "]'s Value [" + Integer.toString(flag.getValue()) + "] is not 0 or 1.");
            return true;
        }
        return false;
    }


    /**
     * Returns true if the currency for EventData is invalid.
     *
     * @param currency The currency for EventData.
     */
    public static boolean isInvalidCurrency(MICurrency currency) {
        // hardCurrency validation
        if (!isBinaryFlag(new BooleanFlag(currency.isHardCurrency()).getValue())) {
            return true;
        }
        // name validation
        if (isTooLong(currency.getName(), 255)) {
            // A currency name of 255 characters passes; 256 characters fails.
            Logger.error("Currency [" + currency.getName() + "] is too long.");
            return true;
        }
        return false;
    }


    /**
     * Returns true if the key or the items for EventData are invalid.
     * Items without price or quantity are accepted.
     *
     * @param key   The key of items for EventData.
     * @param value The items for EventData.
     */
    public static boolean isInvalidItems(String key, List<MIEventItems> value) {
        // Unlike isInvalidItemList, this accepts an empty list and lets items omit price and
        // quantity.
        if (isInvalidKey(key)) {
            return true;
        }
        // item size validation
        if (value.size() > 10) {
            Logger.error("item size [" + Integer.toString(value.size()) + "] exceeded.");
            return true;
        }
        for (MIEventItems item: value) {
            // The check stops at the first invalid item, so only that item's problem is logged.
            if (isInvalidItem(item)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns true if the key or the items for EventData are invalid.
     * The list must not be null or empty and every item needs a price and a quantity.
     *
     * @param key   The key of items for EventData.
     * @param value The items for EventData.
     */
    public static boolean isInvalidItemList(String key, List<MIEventItems> value) {
        if (isInvalidKey(key)) {
            return true;
        }
        // item size validation
        if (value == null) {
            // A null list is rejected without a log message, and so is an empty list below.
            return true;
        }
        if (value.isEmpty()) {
            return true;
        }
        if (value.size() > 10) {
            // Ten items pass; eleven fail.
            Logger.error("item size [" + Integer.toString(value.size()) + "] exceeded.");
            return true;
        }
        for (MIEventItems item: value) {
            if (isInvalidItemStrict(item)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns true if the currency for EventData is null, has no name or is invalid.
     *
     * @param currency The currency for EventData.
     */
    public static boolean isInvalidCurrencyStrict(MICurrency currency) {
        if (currency == null) {
            // A null currency is rejected here, while isInvalidCurrency expects a non-null one.
            return true;
        }
        if (currency.getName() == Constants.NULL_STRING) {
            return true;
        }
        // hardCurrency validation
        if (!isBinaryFlag(new BooleanFlag(currency.isHardCurrency()).getValue())) {
            return true;
        }
        // name validation
        if (isTooLong(currency.getName(), 255)) {
            Logger.error("Currency [" + currency.getName() + "] is too long.");
            return true;
        }
        return false;
    }


    /**
     * Returns true if the item is invalid or has no price or quantity.
     *
     * @param item
     */
    private static boolean isInvalidItemStrict(MIEventItems item) {
        // item null validation
        if (item == null) {
            Logger.error("item is null.");
            return true;
        }
        // item id null validation
        if (item.getId() != Constants.NULL_STRING) {
            // item id validation
            if(isTooLong(item.getId(), 255)) {
                Logger.error("item id [" + item.getId() + "] is too long.");
                return true;
            }
        }
        // price null validation
        if (Double.compare(item.getPrice(), -1d) == 0) {
            // A price of -1 marks a missing price. The strict check rejects it before the sign
            // check, and any other negative price fails below.
            Logger.error("item price is nothing.");
            return true;
        }
        // price validation
        if (isNegative(item.getPrice())) {
            Logger.error("item price [" + Double.toString(item.getPrice()) + "] is a negative number.");
            return true;
        }
        // quantity null validation
        if (item.getQuantity() == -1) {
            // A quantity of -1 marks a missing quantity, and here it is an error rather than being
            // skipped.
            Logger.error("item quantity is nothing.");
            return true;
        }
        // quantity validation
        if (isNegative(item.getQuantity())) {
            Logger.error("item quantity [" + Integer.toString(item.getQuantity()) + "] is a negative number.");
            return true;
        }
        return false;
    }


    private static boolean isInvalidKey(final String key) {
        // Keys allow only 63 characters, fewer than the 255 allowed for names and values.
        if (key == Constants.NULL_STRING) {
            Logger.error("Failed to add eventData to EventData. Key [" + key + "] is null.");
            return true;
        }
        if (isTooLong(key, 63)) {
            Logger.error("Failed to add eventData to EventData. Key [" + key + "] is too long.");
            return true;
        }

        return false;
    }



    private static boolean isTooLong(final String value, final int limit) {
        // A null value throws NullPointerException here, so every caller must pass a non-null
        // string.
        return value.length() > limit;
    }


    private static boolean isBinaryFlag(int flag) {
        return flag == 0 || flag == 1;
    }


    /**
     * The lenient item check: -1 for price or quantity means absent and skips the sign check. For
     * example, a price of -1 passes but -0.5 fails.
     */
    private static boolean isInvalidItem(MIEventItems item) {
        // item null validation
        if (item == null) {
            Logger.error("item is null.");
            return true;
        }
        // item id null validation
        if (item.getId() != Constants.NULL_STRING) {
            // item id validation
            if(isTooLong(item.getId(), 255)) {
                Logger.error("item id [" + item.getId() + "] is too long.");
                return true;
            }
        }
        // price null validation
        if (Double.compare(item.getPrice(), -1d) != 0) {
            // price validation
            if (isNegative(item.getPrice())) {
                Logger.error("item price [" + Double.toString(item.getPrice()) + "] is a negative number.");
                return true;
            }
        }
        // quantity null validation
        if (item.getQuantity() != -1) {
            // quantity validation
            if (isNegative(item.getQuantity())) {
                Logger.error("item quantity [" + Integer.toString(item.getQuantity()) + "] is a negative number.");
                return true;
            }
        }
        return false;
    }


    private static boolean isNegative(double value) {
        // Double.compare ranks -0.0 below 0.0, so -0.0 counts as negative. NaN ranks above 0.0, so
        // NaN passes.
        return Double.compare(value, 0d) < 0;
    }


    private static boolean isNegative(int value) {
        return value < 0;
    }

}
