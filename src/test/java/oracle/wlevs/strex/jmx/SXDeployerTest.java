/*
 * Checks that SXDeployer turns a deployment event into a JMX notification. One DeploymentService,
 * built with no parent context, serves as both the deployment service and the event source.
 */
package oracle.wlevs.strex.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.management.Notification;

import org.junit.jupiter.api.Test;

import standin.DeploymentService;

class SXDeployerTest {

    @Test
    void notificationCarriesTheEventTheStateAndTheApplication() throws Exception {
        DeploymentService deploymentService = new DeploymentService(null);
        SXDeployer deployer = new SXDeployer();
        deployer.setDeploymentService(deploymentService);
        deployer.setDeploymentEventMulticaster(deploymentService);
        deployer.init();
        List<Notification> notifications = new ArrayList<>();
        deployer.addNotificationListener((notification, handback) -> notifications.add(notification), null, null);

        // "no jar" is not a zip, so the JarInputStream finds no manifest and no entries. The
        // application is then recorded as INSTALLED and INSTALL is fired on this thread. The list
        // is read right after, so the notification is expected to arrive without waiting.
        deployer.deployApplication("app", "no jar".getBytes());

        Notification notification = notifications.get(0);
        // The notification's type is expected to be the event name, its message the state and its
        // user data the application name.
        assertEquals(List.of("INSTALL", "INSTALLED", "app"),
                List.of(notification.getType(), notification.getMessage(), notification.getUserData()));
    }
}
