package oracle.wlevs.strex.jmx;

import javax.management.MBeanException;
import javax.management.NotificationEmitter;

/**
 * Management interface for application deployment that also emits deployment notifications.
 */
public interface SXDeployerMBean extends NotificationEmitter {

    boolean isServerStarted();

    /**
     * Each row is {symbolicName, state} for apps whose name starts with the prefix.
     */
    String[][] getAppList(String appNamePrefix);

    /**
     * Return the state of the application with the given symbolic name. Return null is application does not exist or state could not be read.
     */
    String getAppState(String symbolicName);

    void deployApplication(String applicationName, byte[] content) throws MBeanException;

    void undeployApplication(String applicationName) throws MBeanException;
}
