/*
 * Checks that EventUtils.isExpired counts a start exactly 60 back with expiration 60 as expired,
 * and likewise 120 back, while a start of now is not expired.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.weltalin.android.mobileinsight.util.TimeUtil;

import org.junit.Test;

public class EventUtilsTest {

    @Test
    public void isExpiredOnceStartPlusExpirationIsReached() {
        long now = TimeUtil.currentTime();
        assertFalse(EventUtils.isExpired(now, 60));
        assertTrue(EventUtils.isExpired(now - 60, 60));
        assertTrue(EventUtils.isExpired(now - 120, 60));
    }

}
