package oracle.wlevs.strex.jmx;

import java.util.List;
import java.util.Map;

import javax.management.MBeanException;

/**
 * Management interface for reading the schema of a configured data source by its id.
 */
public interface DataSourceUtilMBean {

    /**
     * Return a list of all tables names defined in this datasource
     */
    List<String> getTables(String dataSourcePId) throws MBeanException;

    /**
     * Return a list of all tables names with fields defined in this datasource
     */
    Map<String, Map<String, String>> getTablesWithFields(String dataSourcePId) throws MBeanException;

    /**
     * Return a list of table field in the datasource
     */
    Map<String, String> getTableFields(String dataSourcePId, String table) throws MBeanException;

}
