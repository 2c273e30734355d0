/*
 * Holds the values for one post's query parameters; DeferredLinkSender fills every field through
 * the setters and passes the object to RequestHelper.createQueryParams.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

public class PostEventRequest {

    private String key;
    /**
     * Copied from the RequestInfo built from the same body, so it matches how that request was
     * prepared.
     */
    private boolean gzipped;
    private String deviceId;
    private String sdkVersion;
    private String appKey;
    /**
     * DeferredLinkSender sets this to the current time as a decimal string.
     */
    private String label;

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setGzipped(boolean gzipped) {
        this.gzipped = gzipped;
    }

    public boolean isGzipped() {
        return gzipped;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
