// Stand-in for the event server's source of deployment events.
package com.bea.wlevs.deployment.spi;

public interface DeploymentEventMulticaster {

    enum DeploymentEvent {
        INSTALL, UNINSTALL
    }

    void addDeploymentListener(DeploymentListener listener);

    void removeDeploymentListener(DeploymentListener listener);
}
