/*
 * Turns a default event's params into one JSON object, checking each against EventDataValidator
 * chosen by its runtime type. Strings and ints are put as they are, a BooleanFlag as its int, an
 * MICurrency as an object with name and hard_currency, and a List as an array of item objects with
 * id, price and quantity. Params are handled in the map's iteration order, and the first invalid
 * one throws, so no partial object is returned.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.mobileinsight.MICurrency;
import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.deferredlink.EventDataValidator;
import jp.co.weltalin.android.mobileinsight.util.BooleanFlag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultEventParams {

    /**
     * Returns the params of the event as JSON. The first param that EventDataValidator rejects, or
     * of a kind it does not check, throws MobileInsightException.
     */
    @SuppressWarnings("unchecked")
    public static JSONObject toJson(MIDefaultEvent event) throws JSONException, MobileInsightException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> param : event.getParams().entrySet()) {
            String key = param.getKey();
            Object value = param.getValue();
            // Set by exactly one branch below; a type no branch matches stays invalid.
            boolean invalid;
            if (value instanceof String) {
                invalid = EventDataValidator.isInvalidValue(key, (String) value);
            } else if (value instanceof Integer) {
                invalid = EventDataValidator.isInvalidNumber(key, (Integer) value);
            } else if (value instanceof BooleanFlag) {
                invalid = EventDataValidator.isInvalidFlag(key, (BooleanFlag) value);
                // Replaced after the check, so the JSON holds the plain int; new BooleanFlag(true)
                // becomes 1.
                value = ((BooleanFlag) value).getValue();
            } else if (value instanceof MICurrency) {
                MICurrency currency = (MICurrency) value;
                // The strict check, which the tests show rejecting a null currency and one named
                // Constants.NULL_STRING.
                invalid = EventDataValidator.isInvalidCurrencyStrict(currency);
                value = new JSONObject().put("name", currency.getName())
                        .put("hard_currency", new BooleanFlag(currency.isHardCurrency()).getValue());
            } else if (value instanceof List) {
                // Unchecked cast: any List is taken as MIEventItems, and the validator sees it
                // before any element is read.
                List<MIEventItems> items = (List<MIEventItems>) value;
                invalid = EventDataValidator.isInvalidItemList(key, items);
                JSONArray array = new JSONArray();
                // The condition stops the loop at once when the list was rejected, so a bad list
                // throws below without being converted.
                for (int index = 0; !invalid && index < items.size(); index++) {
                    MIEventItems item = items.get(index);
                    array.put(new JSONObject().put("id", item.getId()).put("price", item.getPrice())
                            .put("quantity", item.getQuantity()));
                }
                value = array;
            } else {
                // Any other type, and a null value, which matches no instanceof, is rejected.
                invalid = true;
            }
            if (invalid) {
                throw new MobileInsightException("Invalid default event param [" + key + "]");
            }
            json.put(key, value);
        }
        return json;
    }

}
