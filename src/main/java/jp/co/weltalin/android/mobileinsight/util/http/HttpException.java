/*
 * Checked exception for a failed post, from an I/O error or an HTTP error status.
 */
package jp.co.weltalin.android.mobileinsight.util.http;

public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }

}
