/*
 * Robolectric tests of RecentEventLog's limit clamping, trimming, zero limit and unreadable
 * storage, seeding and reading the raw stored text through PreferenceStore.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import jp.co.weltalin.android.mobileinsight.core.storage.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecentEventLogTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void setMaxRecentEventsClampsToZeroToTen() {
        RecentEventLog.setMaxRecentEvents(-3);
        // The setter writes the static MAX_RECENT_EVENTS, so the last value carries over to later
        // tests in the same run.
        assertEquals(0, RecentEventLog.MAX_RECENT_EVENTS);
        RecentEventLog.setMaxRecentEvents(25);
        assertEquals(10, RecentEventLog.MAX_RECENT_EVENTS);
        RecentEventLog.setMaxRecentEvents(7);
        assertEquals(7, RecentEventLog.MAX_RECENT_EVENTS);
    }

    @Test
    public void addKeepsTheNewestIds() {
        RecentEventLog.setMaxRecentEvents(5);
        PreferenceStore.setRecentEvents(context, "[1,2,3,4,5,6,7]");
        RecentEventLog.addRecentEvent(context, 8);
        // Seven stored ids plus 8 make eight, and limit 5 keeps the last five, oldest first.
        assertEquals("[4,5,6,7,8]", RecentEventLog.loadRecentEvents(context).toString());
    }

    @Test
    public void zeroLimitStoresAnEmptyArray() {
        PreferenceStore.setRecentEvents(context, "[1,2]");
        RecentEventLog.setMaxRecentEvents(0);
        RecentEventLog.addRecentEvent(context, 9);
        // A zero limit still rewrites the store, so the earlier [1,2] is replaced by an empty
        // array.
        assertEquals("[]", PreferenceStore.getRecentEvents(context));
    }

    @Test
    public void unparseableTextReadsAsEmpty() {
        PreferenceStore.setRecentEvents(context, "not json");
        // Text that is not JSON reads as an empty array, not an error.
        assertEquals(0, RecentEventLog.loadRecentEvents(context).length());
    }

}
