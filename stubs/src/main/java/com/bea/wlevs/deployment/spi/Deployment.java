// Stand-in for the event server's deployment service.
package com.bea.wlevs.deployment.spi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import org.osgi.framework.BundleException;

public interface Deployment {

    enum DeploymentState {
        INSTALLED, RUNNING, UNINSTALLED
    }

    void install(String applicationName, InputStream content) throws BundleException, IOException;

    void uninstall(String applicationName) throws BundleException, IOException;

    Set<DeployedApplicationBean> getDeployedApplications();

    /**
     * Gives the name of the application's state; throws for an unknown application.
     */
    String getState(String applicationName);
}
