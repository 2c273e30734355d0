/*
 * Checks EventDataValidator at the edges of its limits: 255-character names, values, item ids and
 * currency names pass where 256 fail, keys pass at 63 and fail at 64, and item lists pass at 10
 * and fail at 11. It also covers ints and flags, and the two item-list checks that differ:
 * isInvalidItems accepts an empty list and the -1 missing markers, while isInvalidItemList rejects
 * a null or empty list and those markers.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIEventItems;
import jp.co.weltalin.android.mobileinsight.util.BooleanFlag;
import jp.co.weltalin.android.mobileinsight.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventDataValidatorTest {

    /**
     * Builds a string of the given length to probe each limit.
     */
    private static String text(int length) {
        return "a".repeat(length);
    }

    private static List<MIEventItems> items(int count) {
        // nCopies repeats one item, so only the count matters; the ArrayList copy makes the list
        // mutable.
        return new ArrayList<>(Collections.nCopies(count, new MIEventItems("id", 1, 1)));
    }

    @Test
    public void lengthLimitsOfNamesKeysAndValues() {
        assertFalse(EventDataValidator.isInvalidName(text(255)));
        assertTrue(EventDataValidator.isInvalidName(text(256)));
        assertFalse(EventDataValidator.isInvalidValue(text(63), text(255)));
        assertTrue(EventDataValidator.isInvalidValue(text(64), "v"));
        // Constants.NULL_STRING is null, so a missing key is invalid.
        assertTrue(EventDataValidator.isInvalidValue(Constants.NULL_STRING, "v"));
        assertTrue(EventDataValidator.isInvalidValue("k", text(256)));
    }

    @Test
    public void numbersAndFlags() {
        assertFalse(EventDataValidator.isInvalidNumber("k", 0));
        // 0 passes and -1 fails, so negative ints are rejected.
        assertTrue(EventDataValidator.isInvalidNumber("k", -1));
        assertFalse(EventDataValidator.isInvalidFlag("k", new BooleanFlag(false)));
        // BooleanFlag(false) holds 0 and passes; the raw int 2 is not a 0 or 1 flag and fails.
        assertTrue(EventDataValidator.isInvalidFlag("k", new BooleanFlag(2)));
    }

    @Test
    public void itemListSizes() {
        assertFalse(EventDataValidator.isInvalidItems("k", items(10)));
        assertTrue(EventDataValidator.isInvalidItems("k", items(11)));
        // An empty list passes the lenient check but fails isInvalidItemList below.
        assertFalse(EventDataValidator.isInvalidItems("k", items(0)));
        assertFalse(EventDataValidator.isInvalidItemList("k", items(10)));
        assertTrue(EventDataValidator.isInvalidItemList("k", items(11)));
        assertTrue(EventDataValidator.isInvalidItemList("k", items(0)));
        assertTrue(EventDataValidator.isInvalidItemList("k", null));
    }

    @Test
    public void missingMarkersPassTheLenientCheckOnly() {
        List<MIEventItems> noPrice = List.of(new MIEventItems(Constants.NULL_STRING, -1, 1));
        List<MIEventItems> noQuantity = List.of(new MIEventItems("id", 1, -1));
        assertFalse(EventDataValidator.isInvalidItems("k", noPrice));
        assertFalse(EventDataValidator.isInvalidItems("k", noQuantity));
        // A negative price other than -1 still fails the lenient check.
        assertTrue(EventDataValidator.isInvalidItems("k", List.of(new MIEventItems("id", -0.5, 1))));
        assertTrue(EventDataValidator.isInvalidItemList("k", noPrice));
        assertTrue(EventDataValidator.isInvalidItemList("k", noQuantity));
        // A null id with price and quantity 0 passes, so the strict list check rejects the -1
        // markers but not the null id.
        assertFalse(EventDataValidator.isInvalidItemList("k", List.of(new MIEventItems(Constants.NULL_STRING, 0, 0))));
        assertTrue(EventDataValidator.isInvalidItemList("k", List.of(new MIEventItems(text(256), 1, 1))));
    }

    @Test
    public void currencies() {
        assertFalse(EventDataValidator.isInvalidCurrency(new MICurrency(text(255), false)));
        assertTrue(EventDataValidator.isInvalidCurrency(new MICurrency(text(256), false)));
        // The strict currency check rejects a null currency and one without a name; a named one
        // passes.
        assertTrue(EventDataValidator.isInvalidCurrencyStrict(null));
        assertTrue(EventDataValidator.isInvalidCurrencyStrict(new MICurrency(Constants.NULL_STRING, true)));
        assertFalse(EventDataValidator.isInvalidCurrencyStrict(new MICurrency("gem", true)));
    }

}
