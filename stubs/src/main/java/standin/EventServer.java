// Stand-in for the event server that hosts the sx-jmx bundle. Its services are the beans of a Spring context, filled
// from a settings file; its AppDeployment bean and the bundle's beans answer on a JMX RMI connector server, with no
// sign-in check.
package standin;

import com.bea.core.encryption.EncryptionService;
import com.bea.httppubsub.PubSubServer;
import com.bea.wlevs.configuration.internal.Configuration;
import com.bea.wlevs.deployment.mbean.AppDeploymentMBean;
import com.bea.wlevs.ede.api.EventProperty;
import com.bea.wlevs.ede.api.EventType;
import com.bea.wlevs.ede.api.EventTypeRepository;
import com.bea.wlevs.ede.api.Type;
import com.bea.wlevs.server.management.ServerControl;

import java.io.Reader;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.sql.DataSource;

import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class EventServer {

    /** Held so that the connector server, which the registry names by its stub alone, is never collected. */
    private static JMXConnectorServer connectorServer;

    /**
     * Arguments: the port, 9002 by default, and the settings file, stubs/server.properties by default.
     */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 9002,
                Paths.get(args.length > 1 ? args[1] : "stubs/server.properties"));
        Thread.currentThread().join();
    }

    /**
     * Settings: datasource.ID.url, datasource.ID.user and datasource.ID.password for each data source, and
     * eventtype.NAME=PROPERTY:TYPE[:LENGTH], ... for each event type.
     */
    public static GenericApplicationContext start(int port, Path settingsFile) throws Exception {
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(settingsFile)) {
            settings.load(reader);
        }
        Map<String, DataSource> dataSources = new HashMap<>();
        List<EventType> eventTypes = new ArrayList<>();
        for (String key : new TreeSet<>(settings.stringPropertyNames())) {
            String[] parts = key.split("\\.");
            if (key.startsWith("datasource.") && key.endsWith(".url")) {
                String prefix = key.substring(0, key.length() - "url".length());
                dataSources.put(parts[1], new DriverManagerDataSource(settings.getProperty(key),
                        settings.getProperty(prefix + "user"), settings.getProperty(prefix + "password")));
            } else if (key.startsWith("eventtype.")) {
                eventTypes.add(new EventType(parts[1], Arrays.stream(settings.getProperty(key).split(","))
                        .map(property -> property.trim().split(":"))
                        .map(p -> new EventProperty(p[0], Type.valueOf(p[1]), p.length > 2 ? Integer.parseInt(p[2]) : -1))
                        .toArray(EventProperty[]::new)));
            }
        }

        GenericApplicationContext server = new GenericApplicationContext();
        DeploymentService deployments = new DeploymentService(server);
        ServerControl serverControl = new ServerControl();
        ConfigurableListableBeanFactory services = server.getBeanFactory();
        services.registerSingleton("configuration", new Configuration(dataSources));
        services.registerSingleton("eventTypeRepository", new EventTypeRepository(eventTypes));
        services.registerSingleton("pubSubServer", new PubSubServer("pubsub", "/pubsub"));
        services.registerSingleton("deploymentService", deployments);
        services.registerAlias("deploymentService", "deploymentEventMulticaster");
        services.registerSingleton("serverControl", serverControl);
        services.registerSingleton("encryptionService", new EncryptionService());
        server.refresh();

        MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
        mbeanServer.registerMBean(new StandardMBean(deployments, AppDeploymentMBean.class),
                new ObjectName("com.bea.wlevs:Name=AppDeployment,Type=AppDeployment,Domain=sx_domain"));
        // RMI stubs name this machine by the loopback name unless told otherwise.
        System.setProperty("java.rmi.server.hostname", System.getProperty("java.rmi.server.hostname", "localhost"));
        LocateRegistry.createRegistry(port);
        connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(
                new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxconnector"), null, mbeanServer);
        connectorServer.start();
        serverControl.setStatus(ServerControl.Status.STARTED);
        System.out.println("Event server stand-in ready on port " + port);
        return server;
    }
}
