// Stand-in for the event server's data source service, enough for the sx-jmx bundle to run.
package com.bea.core.datasource;

import javax.sql.DataSource;

public interface DataSourceService {

    DataSource getDataSource();
}
