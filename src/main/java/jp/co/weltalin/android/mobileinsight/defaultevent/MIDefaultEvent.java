package jp.co.weltalin.android.mobileinsight.defaultevent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A default event: its id and named params, each a String, an int, a BooleanFlag, an MICurrency or
 * a List of MIEventItems.
 */
public class MIDefaultEvent {

    private final int eventId;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public MIDefaultEvent(int eventId) {
        this.eventId = eventId;
    }

    public int getEventId() {
        return eventId;
    }

    public MIDefaultEvent put(String name, Object value) {
        params.put(name, value);
        return this;
    }

    public Map<String, Object> getParams() {
        return params;
    }

}
