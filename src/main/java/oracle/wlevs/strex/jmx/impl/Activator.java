/*
 * Both OSGi bundle callbacks are empty, so starting or stopping this bundle does nothing.
 */
package oracle.wlevs.strex.jmx.impl;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator
		implements BundleActivator
{
	public void start(BundleContext context) throws Exception	{}

	public void stop(BundleContext context) throws Exception	{}
}
