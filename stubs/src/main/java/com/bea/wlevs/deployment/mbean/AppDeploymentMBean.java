// Stand-in for the management interface of the event server's application deployment.
package com.bea.wlevs.deployment.mbean;

import java.util.Collection;

public interface AppDeploymentMBean {

    Collection<String> listDeployedApplications();

    void deployApplication(String applicationName, byte[] content) throws Exception;

    void updateDeployedApplication(String applicationName, byte[] content) throws Exception;

    void undeployApplication(String applicationName) throws Exception;
}
