/*
 * Installs and uninstalls applications through the injected Deployment service and sends each
 * deployment event on as a JMX notification. init registers this object with the event multicaster
 * and cleanup removes it, so the multicaster must be set before either is called. Each
 * notification carries the event name as its type, the state name as its message and the
 * application name as user data. getAppList and getAppState query deployed applications:
 * getAppState turns any failure into null, and getAppList skips applications whose state is null.
 * isServerStarted reports false when no ServerControl was injected.
 */
package oracle.wlevs.strex.jmx;

import com.bea.wlevs.deployment.spi.DeployedApplicationBean;
import com.bea.wlevs.deployment.spi.Deployment;
import com.bea.wlevs.deployment.spi.DeploymentEventMulticaster;
import com.bea.wlevs.deployment.spi.DeploymentListener;
import com.bea.wlevs.server.management.ServerControl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.management.MBeanException;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

import org.osgi.framework.BundleException;

public class SXDeployer extends NotificationBroadcasterSupport implements SXDeployerMBean, DeploymentListener
{
  private DeploymentEventMulticaster deploymentEventMulticaster;

  private Deployment deploymentService;
  
  private ServerControl serverControl;

  /**
   * Starts at 0 and goes up by one for each notification sent.
   */
  private long sequenceNumber = 0;

  public DeploymentEventMulticaster getDeploymentEventMulticaster() {
    return deploymentEventMulticaster;
  }

  public void setDeploymentEventMulticaster(DeploymentEventMulticaster deploymentEventMulticaster) {
    this.deploymentEventMulticaster = deploymentEventMulticaster;
  }

  public Deployment getDeploymentService() {
    return deploymentService;
  }

  public void setDeploymentService(Deployment deploymentService) {
    this.deploymentService = deploymentService;
  }

  public ServerControl getServerControl() {
    return serverControl;
  }

  public void setServerControl(ServerControl serverControl) {
    this.serverControl = serverControl;
  }

  public void init() {
    // No notifications are sent until this registration is made.
    deploymentEventMulticaster.addDeploymentListener(this);
  }

  public void cleanup() {
    deploymentEventMulticaster.removeDeploymentListener(this);
  }

  // ------------ DeploymentListener interface -------------
  @Override
  public void onDeploymentEvent(DeploymentEventMulticaster.DeploymentEvent eventType,
                                String applicationName,
                                Deployment.DeploymentState state) {

    // Event X for application "a" in state Y gives type "X", message "Y" and user data "a".
    Notification n = new Notification(eventType.name(),
                                      this,
                                      sequenceNumber++,
                                      state.name());
    n.setUserData(applicationName);
    sendNotification(n);
  }

  // ------------ SXDeployerMBean ------------
  public void deployApplication(String applicationName, byte[] content) throws MBeanException {
    try {
      // The bytes are passed as a stream, and bundle or I/O errors are wrapped in an
      // MBeanException.
      deploymentService.install(applicationName, new ByteArrayInputStream(content));
    }
    catch (BundleException | IOException ex) {
      throw new MBeanException(ex);
    }
  }

  @Override
  public void undeployApplication(String applicationName) throws MBeanException {
    try {
      deploymentService.uninstall(applicationName);
    }
    catch (BundleException | IOException ex) {
      throw new MBeanException(ex);
    }
  }

  // ------------ NotificationEmitter interface -------------
  @Override
  public MBeanNotificationInfo[] getNotificationInfo() {
    // list all notifications publushed by MBean
    DeploymentEventMulticaster.DeploymentEvent[] eventNames = DeploymentEventMulticaster.DeploymentEvent.values();
    // Every DeploymentEvent name is listed, which matches the types that onDeploymentEvent can
    // send.
    String[] stringEventNames = new String[eventNames.length];
    for(int i = 0; i < eventNames.length; i++) {
      stringEventNames[i] = eventNames[i].name();
    }
    MBeanNotificationInfo info = new MBeanNotificationInfo(
      stringEventNames,
      Notification.class.getName(),
      "OEP application state has been changed");

    return new MBeanNotificationInfo[]{info};
  }

  @Override
  public String[][] getAppList(String appNamePrefix) {
    List<String[]> appList = new ArrayList<>();
    Set<DeployedApplicationBean> applications = deploymentService.getDeployedApplications();
    for (DeployedApplicationBean appBean : applications) {
      String symbolicName = appBean.getSymbolicName();
      // An empty prefix matches every deployed application.
      if (symbolicName.startsWith(appNamePrefix)) {
        String state = getAppState(symbolicName);
        if (state != null) {
          appList.add(new String[]{symbolicName, state});
        }
      }
    }
    // Each row is {symbolicName, state}, in the set's iteration order.
    return appList.toArray(new String[appList.size()][]);
  }

  @Override
  public String getAppState(String symbolicName) {
    try {
      return deploymentService.getState(symbolicName);
    } catch (Exception ex) {
      // Logged at info level and swallowed, so the caller only sees null.
      Logger.getLogger(getClass().getName()).info("Unable to get state of application: " + symbolicName);
    }
    return null;
  }

  @Override
  public boolean isServerStarted() {
    // A missing ServerControl reads as not started instead of throwing.
    return serverControl != null &&
           serverControl.getStatus() == ServerControl.Status.STARTED;
  }
}
