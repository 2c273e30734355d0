/*
 * Robolectric tests that pin down the record EventJsonBuilder.buildEventJson returns. They cover
 * the first flag, the recent-event ids it copies in, and the default event id and params as JSON,
 * and they expect null where a param or the event is rejected.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import jp.co.weltalin.android.mobileinsight.MICurrency;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIDefaultEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIEventItems;
import jp.co.weltalin.android.mobileinsight.util.BooleanFlag;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventJsonBuilderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void buildsRecordsWithFirstFlagPreviousEventsAndParams() throws Exception {
        // The limit is static and other tests change it, so it is set here. At 5 both ids fit, and
        // only the first record built in this test is expected to carry first as true.
        RecentEventLog.setMaxRecentEvents(5);
        RecentEventLog.addRecentEvent(context, 1);
        RecentEventLog.addRecentEvent(context, 2);
        MIDefaultEvent purchase = new MIDefaultEvent(7).put("item", "sword").put("count", 3)
                .put("paid", new BooleanFlag(true)).put("currency", new MICurrency("gem", true))
                .put("items", Arrays.asList(new MIEventItems("a1", 1.5, 2)));

        JSONObject first = EventJsonBuilder.buildEventJson(context, 10, 100, "default", "purchase", purchase);
        JSONObject second = EventJsonBuilder.buildEventJson(context, 11, 101, "custom", null, new MIDefaultEvent(0));

        assertTrue(first.getBoolean("first"));
        assertFalse(second.getBoolean("first"));
        // Ids come out newest first, the reverse of the oldest-first list that RecentEventLog
        // keeps.
        assertEquals("[2,1]", first.getJSONArray("previous_event").toString());
        assertEquals(7, first.getInt("default_event_id"));
        // Both true flags serialize as 1, params keep the order they were put in, and price 1.5
        // and quantity 2 stay numbers.
        assertEquals("{\"item\":\"sword\",\"count\":3,\"paid\":1,\"currency\":{\"name\":\"gem\",\"hard_currency\":1},"
                + "\"items\":[{\"id\":\"a1\",\"price\":1.5,\"quantity\":2}]}",
                first.getJSONObject("default_event_params").toString());
        // A null event name is written as an empty string.
        assertEquals("", second.getString("event"));
    }

    @Test
    public void invalidParamOrNullDefaultEventGivesNull() {
        // One bad value, a count of -1, makes the whole record null rather than dropping only that
        // param.
        MIDefaultEvent event = new MIDefaultEvent(7).put("item", "sword").put("count", -1);
        assertNull(EventJsonBuilder.buildEventJson(context, 10, 100, "default", "purchase", event));
        assertNull(EventJsonBuilder.buildEventJson(context, 11, 101, "custom", "open", null));
    }

}
