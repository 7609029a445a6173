// Stand-in for a property of an event type on the event server.
package com.bea.wlevs.ede.api;

public class EventProperty {

    private final String name;
    private final Type type;
    private final int length;

    /**
     * A negative length means that no length is set.
     */
    public EventProperty(String name, Type type, int length) {
        this.name = name;
        this.type = type;
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public int getLength() {
        return length;
    }

    public Class<?> getUnderlyingType() {
        return type.underlyingType;
    }
}
