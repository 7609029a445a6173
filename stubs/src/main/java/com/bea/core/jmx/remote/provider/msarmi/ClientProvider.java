// Stand-in for the client side of the event server's "msarmi" JMX protocol: it reaches the stand-in server's
// JMX RMI connector server, service:jmx:rmi:///jndi/rmi://HOST:PORT/jmxconnector.
package com.bea.core.jmx.remote.provider.msarmi;

import java.io.IOException;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;

public class ClientProvider implements JMXConnectorProvider {

    @Override
    public JMXConnector newJMXConnector(JMXServiceURL url, Map<String, ?> environment) throws IOException {
        // "/jndi/jmxconnector" names "jmxconnector" in the server's registry.
        String name = url.getURLPath().substring("/jndi".length());
        return JMXConnectorFactory.newJMXConnector(new JMXServiceURL(
                "service:jmx:rmi:///jndi/rmi://" + url.getHost() + ":" + url.getPort() + name), environment);
    }
}
