// Stand-in for the event server's event property types, each with the Java type that holds its values.
package com.bea.wlevs.ede.api;

public enum Type {
    INT(Integer.class), BIGINT(Long.class), DOUBLE(Double.class), CHAR(String.class), BOOLEAN(Boolean.class),
    TIMESTAMP(java.sql.Timestamp.class);

    final Class<?> underlyingType;

    Type(Class<?> underlyingType) {
        this.underlyingType = underlyingType;
    }
}
