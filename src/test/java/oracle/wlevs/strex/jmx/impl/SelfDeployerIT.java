/*
 * Starts an event server in this JVM on a free port, with an H2 data source and two event types
 * read from a temporary settings file. SelfDeployer then deploys the jar named by the bundle.jar
 * system property, twice. Over a JMX connection the test calls each of the six MBeans of the
 * bundle. SelfUnDeployer then undeploys it, and the test checks that no name in the
 * com.oracle.oep.sx-jmx domain remains in the platform MBean server. A second test expects an
 * IOException when no server listens on the port.
 */
package oracle.wlevs.strex.jmx.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bea.httppubsub.PubSubServer;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

import oracle.wlevs.strex.jmx.DataSourceUtilMBean;
import oracle.wlevs.strex.jmx.EventTypesMBean;
import oracle.wlevs.strex.jmx.FileStorageMBean;
import oracle.wlevs.strex.jmx.PubSubMBean;
import oracle.wlevs.strex.jmx.SXDeployerMBean;
import oracle.wlevs.strex.jmx.SecurityUtilMBean;

import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

import standin.EventServer;

/**
 * Deploys the packaged bundle into the stand-in event server, started in this JVM, as a user would.
 */
class SelfDeployerIT {

    /**
     * The jar path comes from a system property, so it must be set for the JVM that runs these
     * tests.
     */
    private static final String BUNDLE_JAR = System.getProperty("bundle.jar");

    @Test
    void deployedBeansAnswerOverJmxUntilUndeployed() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the named database after this connection closes, so the server's
        // data source, configured below with the same URL and user, sees SX.QUOTE.
        String url = "jdbc:h2:mem:it;DB_CLOSE_DELAY=-1";
        try (Connection conn = DriverManager.getConnection(url, "sx", ""); Statement st = conn.createStatement()) {
            st.execute("CREATE SCHEMA SX");
            st.execute("CREATE TABLE SX.QUOTE(SYMBOL VARCHAR(8), PRICE NUMERIC(10,2))");
        }
        // The settings give a data source with id "h2" and the event types Quote and Tick, each
        // written as name:TYPE pairs.
        Path settings = Files.writeString(Files.createTempFile("server", ".properties"), String.join("\n",
                "datasource.h2.url=" + url, "datasource.h2.user=sx", "datasource.h2.password=",
                "eventtype.Quote=symbol:CHAR, price:DOUBLE", "eventtype.Tick=id:INT"));
        int port = freePort();
        ApplicationContext server = EventServer.start(port, settings);
        // The arguments are the jar, host, port, user and password, in the same order used for
        // createJMXConnector below.
        String[] args = {BUNDLE_JAR, "localhost", String.valueOf(port), "wlevs", "wlevs"};
        SelfDeployer.main(args);
        // The second run finds the bundle already deployed. main throws on failure, so the test
        // only gets past this line if a repeated deploy succeeds.
        SelfDeployer.main(args); // updates

        try (JMXConnector connector = SelfDeployer.createJMXConnector("localhost", port, "wlevs", "wlevs")) {
            MBeanServerConnection mbeans = connector.getMBeanServerConnection();
            // The table name stays upper case as H2 stores it, and the columns map as in
            // DataSourceUtilTest. SYMBOL VARCHAR becomes "string" and PRICE NUMERIC(10,2) becomes
            // DOUBLE.
            assertEquals(Map.of("QUOTE", Map.of("symbol", "string", "price", "DOUBLE")),
                    bean(mbeans, DataSourceUtilMBean.class).getTablesWithFields("h2"));
            assertEquals(Set.of("Quote", "Tick"), bean(mbeans, EventTypesMBean.class).getAllEventTypes().keySet());

            FileStorageMBean fileStorage = bean(mbeans, FileStorageMBean.class);
            // The port is part of the sub path, so each run uploads into a new folder. The list is
            // compared with the name that upload returned, not with "it.bin".
            String saved = fileStorage.upload(new byte[] {1}, "it.bin", "it" + port);
            assertEquals(List.of(saved), fileStorage.list("it" + port));

            PubSubMBean pubSub = bean(mbeans, PubSubMBean.class);
            pubSub.ensureChannelExists("/it");
            pubSub.fire("/it", "hello");
            // The server's own PubSubServer bean holds the published messages, so this shows that
            // fire reached the server in this JVM.
            assertEquals(List.of("hello"), server.getBean(PubSubServer.class).findChannel("/it"));
            assertTrue(pubSub.generateSxId() > 0);

            SXDeployerMBean deployer = bean(mbeans, SXDeployerMBean.class);
            BlockingQueue<Notification> notifications = new LinkedBlockingQueue<>();
            deployer.addNotificationListener((notification, handback) -> notifications.add(notification), null, null);
            deployer.deployApplication("it-app", "no jar".getBytes());
            // Notifications come over the remote connection, so poll waits up to 30 seconds. If
            // nothing arrives, poll gives null and getUserData then throws NullPointerException.
            assertEquals("it-app", notifications.poll(30, TimeUnit.SECONDS).getUserData());
            // Only applications whose names start with "it-" are expected, each as a name and
            // state pair.
            assertArrayEquals(new String[][] {{"it-app", "INSTALLED"}}, deployer.getAppList("it-"));
            deployer.undeployApplication("it-app");
            // DeploymentService.getState throws for an application it no longer holds, but the
            // test expects null from the MBean instead.
            assertNull(deployer.getAppState("it-app"));
            assertTrue(deployer.isServerStarted());

            // EncryptionService picks a random IV for each call, so the result differs from the
            // plain text and also from call to call.
            assertNotEquals("secret", bean(mbeans, SecurityUtilMBean.class).encryptString("secret"));
        }

        SelfUnDeployer.main(args);
        // The server runs in this JVM, so an empty query here shows that undeploying unregistered
        // every bean of the bundle.
        assertTrue(ManagementFactory.getPlatformMBeanServer()
                .queryNames(new ObjectName("com.oracle.oep.sx-jmx:*"), null).isEmpty());
    }

    @Test
    void deployingWithNoServerFails() {
        // freePort's socket is already closed and no server was started on that port, so
        // connecting is expected to fail with an IOException.
        assertThrows(IOException.class,
                () -> SelfDeployer.main(BUNDLE_JAR, "localhost", String.valueOf(freePort()), "wlevs", "wlevs"));
    }

    private static <T> T bean(MBeanServerConnection mbeans, Class<T> type) throws Exception {
        // Derives the object name from the interface name: for example, DataSourceUtilMBean gives
        // com.oracle.oep.sx-jmx:type=DataSourceUtil. The true flag makes the proxy also a
        // NotificationEmitter, so the addNotificationListener calls on the SXDeployer proxy go to
        // the connection.
        String name = type.getSimpleName().replace("MBean", "");
        return JMX.newMBeanProxy(mbeans, new ObjectName("com.oracle.oep.sx-jmx:type=" + name), type, true);
    }

    private static int freePort() throws IOException {
        // Port 0 lets the operating system pick an unused port. The socket closes on return, so
        // the port may be taken again before the server binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
