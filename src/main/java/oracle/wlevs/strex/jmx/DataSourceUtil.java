/*
 * Reads JDBC metadata from a configured data source and returns its table and view names and each
 * table's columns with type names, for use over JMX. getDataSource finds the data source service
 * by id through the injected Configuration and calls its getDataSource method by reflection.
 * getTables and getTableFields each fetch the data source and open their own connection, and they
 * only see the schema named by the connection's user name. getTablesWithFields calls getTables
 * once and then getTableFields once per table, so it opens one connection plus one per table.
 * setConfiguration must run before any lookup.
 */
package oracle.wlevs.strex.jmx;

import com.bea.core.datasource.DataSourceService;
import com.bea.wlevs.configuration.internal.Configuration;
import com.bea.wlevs.util.Service;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.management.MBeanException;
import javax.sql.DataSource;

import oracle.cep.common.Datatype;

public class DataSourceUtil implements DataSourceUtilMBean {

    /**
     * Set by setConfiguration and read by every getDataSource call, so it is null until injection
     * has happened.
     */
    Configuration configuration;

    @Service
    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public List<String> getTables(String dataSourcePId) throws MBeanException {
        List<String> result = new ArrayList<>();
        DataSource dataSource = getDataSource(dataSourcePId);

        try(Connection conn = dataSource.getConnection();){
            DatabaseMetaData meta = conn.getMetaData();
            // A null catalog means no catalog filter, and "%" matches every name. Only TABLE and
            // VIEW rows are returned, and column 3 of each row is TABLE_NAME.
            ResultSet rs = meta.getTables(null, meta.getUserName(), "%", new String[] {"TABLE", "VIEW"});
            while (rs.next()) {
                result.add(rs.getString(3));
            }
        } catch (SQLException ex){
            throw new MBeanException(ex);
        }

        // Uses natural String order, so names in upper case come before names in lower case:
        // "ORDERS" comes before "items".
        Collections.sort(result);
        return result;
    }

    @Override
    public Map<String, Map<String, String>> getTablesWithFields(String dataSourcePId) throws MBeanException {
        // A LinkedHashMap keeps the sorted order that getTables produced.
        Map<String, Map<String, String>> result = new LinkedHashMap<>();

        List<String> tables = getTables(dataSourcePId);

        for (String table : tables) {
            Map<String, String> tableFields = getTableFields(dataSourcePId, table);
            result.put(table, tableFields);
        }

        return result;
    }

    @Override
    public Map<String, String> getTableFields(String dataSourcePId, String table) throws MBeanException {
        DataSource dataSource = getDataSource(dataSourcePId);

        Map<String, String> result = new HashMap<>();

        try(Connection conn = dataSource.getConnection();){
            DatabaseMetaData meta = conn.getMetaData();
            // Row columns used below: 4 is COLUMN_NAME, 5 is DATA_TYPE (java.sql.Types code), 9 is
            // DECIMAL_DIGITS.
            // The table name is a pattern to getColumns, so its wildcards are escaped.
            String escape = meta.getSearchStringEscape();
            // The escape string is doubled first, so that the escapes added for "_" and "%" are
            // not doubled again. With escape "\\", "MY_TAB" becomes "MY\\_TAB", which matches only
            // that literal name and not, say, "MYXTAB".
            String tablePattern = table.replace(escape, escape + escape)
                    .replace("_", escape + "_").replace("%", escape + "%");
            ResultSet rs = meta.getColumns(null, meta.getUserName(), tablePattern, "%");


            while (rs.next()) {
                // DATA_TYPE is read as text and parsed to an Integer before it is mapped. A null
                // result is treated below as an unknown type.
                Datatype type = Datatype.valueOf(Integer.valueOf(rs.getString(5)));

                // special case: DOUBLE columns without decimal digits are treated as INT
                if (Datatype.DOUBLE == type && rs.getInt(9) == 0) {
                    type = Datatype.INT;
                }

                // Names are lower-cased with Locale.US so "ID" becomes "id" whatever the default
                // locale is. Two columns that differ only by case end up as a single entry, and
                // the later row wins.
                if (type != null && type != Datatype.CHAR) {
                    result.put(rs.getString(4).toLowerCase(Locale.US), type.name());
                } else {
                    // for unknown types return 'string' type as a workaround
                    result.put(rs.getString(4).toLowerCase(Locale.US), "string");
                }
            }
        } catch (SQLException ex){
            throw new MBeanException(ex);
        }

        return result;
    }

    private DataSource getDataSource(String dataSourcePId)
            throws MBeanException {
        try {
            Class<?> serverServiceInterface = Class.forName(DataSourceService.class.getName());
            // A null result means no service is configured under this id, and that is reported as
            // an MBeanException.
            Object service = configuration.getConfiguredServerService(
                    serverServiceInterface, dataSourcePId, "com.bea.core.datasource.ce",
                    "OSGI-INF/datasource.xml", "Data Source", 1000);

            if (service == null) {
                throw new MBeanException(new Exception("Could not find datasource: " + dataSourcePId));
            }

            // The call takes no arguments. Reflection failures are rethrown as an unchecked
            // RuntimeException, not as an MBeanException.
            return (DataSource) serverServiceInterface.getMethod("getDataSource").invoke(service, new Object[0]);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException
                | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}
