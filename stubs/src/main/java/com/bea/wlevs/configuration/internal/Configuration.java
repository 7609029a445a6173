// Stand-in for the event server's configuration: it serves the data sources configured by id.
package com.bea.wlevs.configuration.internal;

import com.bea.core.datasource.DataSourceService;

import java.util.Map;

import javax.sql.DataSource;

public class Configuration {

    private final Map<String, DataSource> dataSources;

    public Configuration(Map<String, DataSource> dataSources) {
        this.dataSources = dataSources;
    }

    /**
     * Gives the DataSourceService of the data source configured under the id, or null for an unknown id.
     */
    public Object getConfiguredServerService(Class<?> serviceInterface, String id, String bundleName,
            String descriptor, String label, int timeout) {
        DataSource dataSource = dataSources.get(id);
        return dataSource == null ? null : (DataSourceService) () -> dataSource;
    }
}
