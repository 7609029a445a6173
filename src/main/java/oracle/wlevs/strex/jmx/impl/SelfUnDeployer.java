/*
 * Removes the APP_NAME application from a running server over JMX, reusing SelfDeployer's
 * connection setup and MBean lookup. It reads its arguments in the same order as SelfDeployer, but
 * the jar path is only printed, never read. Nothing is changed when the application is not
 * deployed.
 */
package oracle.wlevs.strex.jmx.impl;

import com.bea.wlevs.deployment.mbean.AppDeploymentMBean;

import java.io.File;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

public class SelfUnDeployer
{
	public static void main(String ... args) throws Exception
	{
		File jarFile = new File(args[0]);
		String serverHost = args[1];
		int serverPort = Integer.parseInt(args[2]);
		String serverUser = args[3];
		String serverPassword = args[4];

		System.out.println("jarFile=" + jarFile);
		System.out.println("jarFile.exists=" + jarFile.isFile());
		System.out.println("targetServer=" + serverUser + ":" + "****" + "@" + serverHost + ":" + serverPort);
		
		try ( JMXConnector jmxConnector = SelfDeployer.createJMXConnector(serverHost, serverPort, serverUser, serverPassword) ) {
			System.out.println("JMX connection has been established");
			MBeanServerConnection beanConnection = jmxConnector.getMBeanServerConnection();
			ObjectName appDeploymentBeanName = 
					beanConnection.queryNames(new ObjectName(SelfDeployer.APP_DEPLOYMENT_MBEAN_NAME), null).iterator().next();
			AppDeploymentMBean appDeploymentBean = JMX.newMBeanProxy(beanConnection, appDeploymentBeanName, AppDeploymentMBean.class);
			System.out.println(appDeploymentBeanName);
			System.out.println(appDeploymentBean);

			// Checking first makes undeployment a no-op when the application is absent, so
			// repeated runs succeed.
			if ( appDeploymentBean.listDeployedApplications().contains(SelfDeployer.APP_NAME) ) {
				appDeploymentBean.undeployApplication(SelfDeployer.APP_NAME);
			}
		}
		catch (Exception jmxe) {
			// Unlike SelfDeployer, this swallows the exception, so main returns normally even when
			// the server is unreachable or no deployment bean is found.
			System.out.println("WARNING: JMX Uundeployment is unsuccessful. Check that the OEP server is started.");
		}
	}

}
