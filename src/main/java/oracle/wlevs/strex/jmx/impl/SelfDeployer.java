/*
 * Pushes an application jar to a running server over JMX. main reads the target from its
 * arguments, connects through createJMXConnector, finds the deployment MBean by pattern, reads the
 * jar into memory, and then either updates or deploys it under APP_NAME. createJarFile, with
 * packSubtree, writeFile and printJar, builds a jar in memory from a classes folder beside a given
 * file, keeps a temporary copy on disk and lists its entries. createJMXConnector also sets two
 * JVM-wide system properties, which stay set after it returns.
 */
package oracle.wlevs.strex.jmx.impl;

import com.bea.wlevs.deployment.mbean.AppDeploymentMBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

public class SelfDeployer
{

	/**
	 * The application name that main looks up, deploys or updates; SelfUnDeployer also reads it to
	 * find what to remove.
	 */
	public static String APP_NAME = "com.oracle.oep.sx-jmx";
	
	/**
	 * Domain=* makes this a pattern, so queryNames may return several beans; main uses only the
	 * first one returned.
	 */
	public static final String APP_DEPLOYMENT_MBEAN_NAME = "com.bea.wlevs:Name=AppDeployment,Type=AppDeployment,Domain=*";
	public static final String PROTOCOL_RESOLVER_PACKAGES = "mx4j.remote.resolver.pkgs";


	public static void main(String ... args) throws Exception
	{
		// Expects five arguments: jar path, host, port, user and password. Too few arguments, or a
		// non-numeric port, fail here, before the try, so the server hint in the catch is not
		// printed.
		File jarFile = new File(args[0]);
		String serverHost = args[1];
		int serverPort = Integer.parseInt(args[2]);
		String serverUser = args[3];
		String serverPassword = args[4];

		System.out.println("jarFile=" + jarFile);
		// This uses isFile, so both a directory and a missing path print false.
		System.out.println("jarFile.exists=" + jarFile.isFile());
		System.out.println("targetServer=" + serverUser + ":" + "****" + "@" + serverHost + ":" + serverPort);
		
		try ( JMXConnector jmxConnector = createJMXConnector(serverHost, serverPort, serverUser, serverPassword) ) {
			System.out.println("JMX connection has been established");
			MBeanServerConnection beanConnection = jmxConnector.getMBeanServerConnection();
			ObjectName appDeploymentBeanName = 
					beanConnection.queryNames(new ObjectName(APP_DEPLOYMENT_MBEAN_NAME), null).iterator().next();
			AppDeploymentMBean appDeploymentBean = JMX.newMBeanProxy(beanConnection, appDeploymentBeanName, AppDeploymentMBean.class);
			System.out.println(appDeploymentBeanName);
			System.out.println(appDeploymentBean);

			// The whole jar is held in memory because the MBean takes the content as bytes; a
			// missing file fails here, inside the try.
			byte[] config = readFile(jarFile);

			// Choosing update or deploy by name lets the tool be rerun against a server that
			// already has the application.
			if ( appDeploymentBean.listDeployedApplications().contains(APP_NAME) ) {
				appDeploymentBean.updateDeployedApplication(APP_NAME, config);
			}
			else {
				appDeploymentBean.deployApplication(APP_NAME, config);
			}
		}
		catch (Exception jmxe) {
			System.out.println("ERROR: JMX Deployment is unsuccessful. Check that the OEP server is started.");
			// The exception is rethrown after the hint, so main still ends with the failure.
			throw jmxe;
		}
	}

	private static byte[] createJarFile(File jarFile) throws IOException {

		//look for the folder with classes
		File classesFolder = new File(jarFile.getParentFile(), "classes");
		File manifestFile = new File(classesFolder, "META-INF/MANIFEST.MF");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// The manifest goes to the JarOutputStream constructor, which writes it as the first
		// entry; packSubtree then skips that file so it is not added twice.
		try (InputStream manifestStream = new FileInputStream(manifestFile);
			JarOutputStream jarOutputStream = new JarOutputStream(baos, new Manifest(manifestStream))) {
			packSubtree(jarOutputStream, classesFolder, "");
		}

		byte[] config = baos.toByteArray();

		String name = jarFile.getName(); 
		// The prefix keeps the name up to and including the last dot, so "sx.jar" gives "sx.".
		// createTempFile needs at least three characters, so "a.jar" (giving "a.") or a name with
		// no dot (giving "") throws IllegalArgumentException.
		File outputFile = File.createTempFile(name.substring(0, name.lastIndexOf('.')+1), ".jar", jarFile.getParentFile());
		writeFile(outputFile, config);
		System.out.println("Jar file to be deployed: " + outputFile);
		printJar(outputFile);
		
		return config;
	}

	/**
	 * Adds currPath, taken relative to baseFolder, and everything under it, with '/' in entry
	 * names. For classes/com/x/A.class it emits "com/", "com/x/" and "com/x/A.class"; the empty
	 * root path gets no entry of its own.
	 */
	private static void packSubtree(JarOutputStream jarOutputStream, File baseFolder, String currPath) throws IOException {
		// let's skip a manifest because it was added before
		if ( "META-INF/MANIFEST.MF".equals(currPath) ) {
			return;
		}
		
		File currFile = new File(baseFolder, currPath);
		if ( currFile.isDirectory() ) {
			if ( !currPath.isEmpty() ) {
				currPath = currPath + '/'; //add trailing slash for nested directories
				JarEntry dirEntry = new JarEntry(currPath);
				jarOutputStream.putNextEntry(dirEntry);
				jarOutputStream.closeEntry();
			}
			// list() returns null when the folder cannot be read, and then its contents are left
			// out; names come in whatever order the file system returns.
			String[] fileNames = currFile.list();
			if ( fileNames != null ) {
				for (String fileName : fileNames) {
					String nestedPath = currPath + fileName;
					packSubtree(jarOutputStream, baseFolder, nestedPath);
				}
			}
		}
		else {
			JarEntry classEntry = new JarEntry(currPath);
			jarOutputStream.putNextEntry(classEntry);
			jarOutputStream.write(readFile(currFile));
			jarOutputStream.closeEntry();
		}
	}


	private static byte[] readFile(File inputFile) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try(InputStream jarInputStream = new FileInputStream(inputFile)) {
			byte[] buf = new byte[4096];
			int len = 0;
			// read returns -1 at end of stream and, with a non-empty buffer, never 0, so the loop
			// stops only at end of file.
			while ( (len=jarInputStream.read(buf)) > 0) {
				baos.write(buf, 0, len);
			}
		}
		
		return baos.toByteArray();
	}


	private static void writeFile(File outputFile, byte[] config) throws IOException {
		try(OutputStream os = new FileOutputStream(outputFile)) {
			os.write(config);
		}
	}

	/**
	 * For diagnostics only: read failures are printed rather than thrown, so they never abort
	 * createJarFile.
	 */
	private static void printJar(File outputJarFile) {

		try(JarInputStream jis = new JarInputStream(new FileInputStream(outputJarFile))) {
			Manifest mnf = jis.getManifest();
			System.out.println("Manifest=" + mnf);

			ZipEntry zipEntry = null;
			while ( (zipEntry = jis.getNextJarEntry()) != null ) {
				// Size and CRC read back through a stream can be -1 when the entry header does not
				// carry them.
				System.out.println(zipEntry.getName() + ", isDirectory=" + zipEntry.isDirectory() + ", size=" + zipEntry.getSize() + ", crc=" + zipEntry.getCrc());
			}
		} catch (FileNotFoundException fnfe) {
			System.out.println("Jar file " + outputJarFile + " doesn't exist");
		} catch (IOException e) {
			System.out.println("Unable to read jar file " + outputJarFile + ": " + e.getMessage());
		}
	}
	
	
	/**
	 * Returns a connector that is already connected, and the caller must close it; main and
	 * SelfUnDeployer do so with try-with-resources. Failures surface from connect as IOException
	 * or SecurityException.
	 */
	public static JMXConnector createJMXConnector(String serverHost, int serverPort, String serverUser, String serverPassword) throws MalformedURLException, IOException {

		Map<String, Object> env = new HashMap<String, Object>();
		env.put(JMXConnector.CREDENTIALS, new Serializable[] { serverUser, serverPassword });
		env.put(JMXConnectorServer.AUTHENTICATOR, "com.bea.core.jmx.server.CEAuthenticator");
		env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "com.bea.core.jmx.remote.provider");
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.bea.core.jndi.context.ContextFactory");
		// These properties apply to the whole JVM and persist after the call; setting them again
		// on later calls changes nothing, since the values are fixed.
		System.setProperty(PROTOCOL_RESOLVER_PACKAGES, "com.bea.core.jmx.remote.resolver");
		System.setProperty(JMXConnectorServer.AUTHENTICATOR, "com.bea.core.jmx.server.CEAuthenticator");
		
		return JMXConnectorFactory.connect(
			new JMXServiceURL("MSARMI", serverHost, serverPort, "/jndi/jmxconnector"), env);
	}
	
}
