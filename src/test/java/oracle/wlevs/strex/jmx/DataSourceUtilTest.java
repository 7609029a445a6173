/*
 * Checks DataSourceUtil against a named in-memory H2 database that setUp fills with two tables and
 * a view in schema SX. The data source reaches DataSourceUtil through a Configuration that maps
 * the id "sx" to it. The tests cover how column types map to field types, lower-casing of column
 * names under a Turkish default locale, the sorting of getTables, and an unknown data source id.
 */
package oracle.wlevs.strex.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.bea.wlevs.configuration.internal.Configuration;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.management.MBeanException;
import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

class DataSourceUtilTest {

    /**
     * JUnit 5 makes a new test instance for each test method by default, so each test gets its own
     * DataSourceUtil, while the H2 database outlives them all.
     */
    private final DataSourceUtil dataSourceUtil = new DataSourceUtil();

    @BeforeEach
    void setUp() throws SQLException {
        // DataSourceUtil reads the schema named after the user.
        DataSource dataSource = new DriverManagerDataSource("jdbc:h2:mem:rules;DB_CLOSE_DELAY=-1", "sx", "");
        // DB_CLOSE_DELAY=-1 keeps the named database alive after this connection closes, so
        // DataSourceUtil still finds the tables. IF NOT EXISTS lets setUp run again before each
        // test against the same database.
        try (Connection conn = dataSource.getConnection(); Statement st = conn.createStatement()) {
            st.execute("CREATE SCHEMA IF NOT EXISTS SX");
            st.execute("CREATE TABLE IF NOT EXISTS SX.TRADE(ID NUMERIC(10), PRICE NUMERIC(10,2), SYMBOL VARCHAR(8))");
            st.execute("CREATE TABLE IF NOT EXISTS SX.ACCOUNT(ID INT)");
            st.execute("CREATE VIEW IF NOT EXISTS SX.BOOK AS SELECT * FROM SX.TRADE");
        }
        // The key "sx" is the id that the tests pass as the data source name.
        dataSourceUtil.setConfiguration(new Configuration(Map.of("sx", dataSource)));
    }

    @Test
    void numericWithoutDecimalDigitsIsIntAndVarcharIsString() throws MBeanException {
        // ID NUMERIC(10) has no decimal digits and is expected as INT. PRICE NUMERIC(10,2) is
        // expected as DOUBLE, and SYMBOL VARCHAR as "string". The upper-case H2 column names are
        // expected as lower-case keys.
        assertEquals(Map.of("id", "INT", "price", "DOUBLE", "symbol", "string"),
                dataSourceUtil.getTableFields("sx", "TRADE"));
    }

    @Test
    void columnNamesAreLowerCasedWithoutChangingTheDefaultLocale() throws MBeanException {
        Locale defaultLocale = Locale.getDefault();
        // Under the Turkish locale, "ID".toLowerCase() with no argument gives a dotless ı, so the
        // expected key "id" only matches if the lower-casing uses a fixed locale. The next check
        // expects the default locale to be left as set here.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals(Map.of("id", "INT"), dataSourceUtil.getTableFields("sx", "ACCOUNT"));
            assertEquals(new Locale("tr", "TR"), Locale.getDefault());
        } finally {
            // Restores the locale so that later tests in the same JVM are not run under Turkish
            // rules.
            Locale.setDefault(defaultLocale);
        }
    }

    /**
     * ACCOUNT, BOOK, TRADE is alphabetical order. In the driver's order the view BOOK would come
     * after both tables, so this equality needs the result to be sorted.
     */
    @Test
    void tablesAndViewsComeBackSorted() throws MBeanException {
        // the driver lists tables before views
        assertEquals(List.of("ACCOUNT", "BOOK", "TRADE"), dataSourceUtil.getTables("sx"));
    }

    @Test
    void unknownDataSourceIsAnMBeanException() {
        // No data source is configured under "unknown", and the test expects an MBeanException
        // rather than a null or empty result.
        assertThrows(MBeanException.class, () -> dataSourceUtil.getTables("unknown"));
    }
}
