// Stand-in for the event server's data types, with their mapping from java.sql.Types codes.
package oracle.cep.common;

import java.sql.Types;

public enum Datatype {
    INT, DOUBLE, CHAR, BOOLEAN, TIMESTAMP, BYTE;

    /**
     * Maps a java.sql.Types code to a data type; null for a code with no mapping.
     */
    public static Datatype valueOf(int sqlType) {
        switch (sqlType) {
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
                return INT;
            case Types.NUMERIC: case Types.DECIMAL: case Types.FLOAT: case Types.REAL: case Types.DOUBLE:
                return DOUBLE;
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
                return CHAR;
            case Types.BIT: case Types.BOOLEAN:
                return BOOLEAN;
            case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
                return TIMESTAMP;
            case Types.BINARY: case Types.VARBINARY:
                return BYTE;
            default:
                return null;
        }
    }
}
