/*
 * Checked exception for invalid event params and failed body builds or posts, with an optional
 * cause.
 */
package jp.co.weltalin.android.mobileinsight;

public class MobileInsightException extends Exception {

    public MobileInsightException(String message) {
        super(message);
    }

    public MobileInsightException(String message, Throwable cause) {
        super(message, cause);
    }

}
