// Plain stand-in for the Kinesis insight event, written for this app so its code can run (and does no network).
package com.xom.kinesis.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class InsightEvent {

    private final String id;
    private final Map<String, String> fields = new LinkedHashMap<>();

    public InsightEvent(String id) {
        this.id = id;
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public String getId() {
        return id;
    }

    /**
     * The fields in the order they were first set.
     */
    public Map<String, String> getFields() {
        return Collections.unmodifiableMap(fields);
    }
}
