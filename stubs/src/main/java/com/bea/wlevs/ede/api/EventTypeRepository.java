// Stand-in for the event server's repository of event types, filled from its settings.
package com.bea.wlevs.ede.api;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class EventTypeRepository implements Iterable<EventType> {

    private final Map<String, EventType> eventTypes = new LinkedHashMap<>();

    public EventTypeRepository(Iterable<EventType> eventTypes) {
        eventTypes.forEach(type -> this.eventTypes.put(type.getTypeName(), type));
    }

    public EventType getEventType(String typeName) {
        return eventTypes.get(typeName);
    }

    @Override
    public Iterator<EventType> iterator() {
        return eventTypes.values().iterator();
    }
}
