// Stand-in for an application deployed on the event server.
package com.bea.wlevs.deployment.spi;

public interface DeployedApplicationBean {

    String getSymbolicName();
}
