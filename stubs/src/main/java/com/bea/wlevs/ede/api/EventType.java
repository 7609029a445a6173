// Stand-in for an event type on the event server.
package com.bea.wlevs.ede.api;

public class EventType {

    private final String typeName;
    private final EventProperty[] properties;

    public EventType(String typeName, EventProperty... properties) {
        this.typeName = typeName;
        this.properties = properties;
    }

    public String getTypeName() {
        return typeName;
    }

    public EventProperty[] getProperties() {
        return properties;
    }
}
