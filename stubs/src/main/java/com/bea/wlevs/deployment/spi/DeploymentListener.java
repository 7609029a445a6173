// Stand-in for a listener to the event server's deployment events.
package com.bea.wlevs.deployment.spi;

public interface DeploymentListener {

    void onDeploymentEvent(DeploymentEventMulticaster.DeploymentEvent eventType, String applicationName,
            Deployment.DeploymentState state);
}
