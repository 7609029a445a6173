// Stand-in for the event server's deployment service. It does the server's part for a bundle in memory, with no
// OSGi framework: the bundle's jar is loaded in a class loader of its own, its Bundle-Activator is started with no
// BundleContext, and its META-INF/spring/*.xml context runs as a child of the server's context.
package standin;

import com.bea.wlevs.deployment.mbean.AppDeploymentMBean;
import com.bea.wlevs.deployment.spi.DeployedApplicationBean;
import com.bea.wlevs.deployment.spi.Deployment;
import com.bea.wlevs.deployment.spi.DeploymentEventMulticaster;
import com.bea.wlevs.deployment.spi.DeploymentListener;
import com.bea.wlevs.util.Service;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleException;
import org.springframework.beans.factory.annotation.AutowiredAnnotationBeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;

public class DeploymentService implements Deployment, DeploymentEventMulticaster, AppDeploymentMBean {

    private final ApplicationContext server;
    private final Map<String, Application> applications = new ConcurrentHashMap<>();
    private final List<DeploymentListener> listeners = new CopyOnWriteArrayList<>();

    public DeploymentService(ApplicationContext server) {
        this.server = server;
    }

    /**
     * Bytes that are no jar, or a jar with neither activator nor context, are only recorded.
     */
    @Override
    public synchronized void install(String applicationName, InputStream content) throws BundleException, IOException {
        byte[] bytes = content.readAllBytes();
        Path jar = Files.createTempFile(applicationName, ".jar");
        jar.toFile().deleteOnExit();
        Files.write(jar, bytes);
        String activator = null;
        List<Resource> contexts = new ArrayList<>();
        try (JarInputStream in = new JarInputStream(new ByteArrayInputStream(bytes))) {
            if (in.getManifest() != null) {
                activator = in.getManifest().getMainAttributes().getValue("Bundle-Activator");
            }
            for (JarEntry entry; (entry = in.getNextJarEntry()) != null;) {
                if (entry.getName().matches("META-INF/spring/[^/]+\\.xml")) {
                    contexts.add(new ByteArrayResource(in.readAllBytes(), entry.getName()));
                }
            }
        }
        Application application = new Application(applicationName,
                new URLClassLoader(new URL[] {jar.toUri().toURL()}, getClass().getClassLoader()));
        try {
            if (activator != null) {
                application.activator = (BundleActivator) application.loader.loadClass(activator)
                        .getDeclaredConstructor().newInstance();
                application.activator.start(null);
            }
            if (!contexts.isEmpty()) {
                application.context = startContext(application.loader, contexts);
            }
        } catch (Exception ex) {
            application.loader.close();
            throw new BundleException("Could not start " + applicationName, ex);
        }
        application.state = activator == null && contexts.isEmpty() ? DeploymentState.INSTALLED : DeploymentState.RUNNING;
        applications.put(applicationName, application);
        fire(DeploymentEvent.INSTALL, applicationName, application.state);
    }

    private GenericXmlApplicationContext startContext(ClassLoader loader, List<Resource> contexts) {
        GenericXmlApplicationContext context = new GenericXmlApplicationContext();
        context.setParent(server);
        context.setClassLoader(loader);
        // fills the bundle's @Service setters with the server's services
        AutowiredAnnotationBeanPostProcessor services = new AutowiredAnnotationBeanPostProcessor();
        services.setAutowiredAnnotationType(Service.class);
        services.setBeanFactory(context.getBeanFactory());
        context.getBeanFactory().addBeanPostProcessor(services);
        context.load(contexts.toArray(new Resource[0]));
        context.refresh();
        return context;
    }

    @Override
    public synchronized void uninstall(String applicationName) throws BundleException, IOException {
        Application application = applications.remove(applicationName);
        if (application == null) {
            throw new BundleException("No application " + applicationName);
        }
        try {
            if (application.context != null) {
                application.context.close();
            }
            if (application.activator != null) {
                // As at start, no BundleContext is given here; an OSGi framework passes the
                // bundle's context to stop as well.
                application.activator.stop(null);
            }
        } catch (Exception ex) {
            throw new BundleException("Could not stop " + applicationName, ex);
        } finally {
            application.loader.close();
        }
        fire(DeploymentEvent.UNINSTALL, applicationName, DeploymentState.UNINSTALLED);
    }

    @Override
    public Set<DeployedApplicationBean> getDeployedApplications() {
        return new LinkedHashSet<>(applications.values());
    }

    @Override
    public String getState(String applicationName) {
        Application application = applications.get(applicationName);
        if (application == null) {
            throw new IllegalArgumentException("No application " + applicationName);
        }
        return application.state.name();
    }

    @Override
    public void addDeploymentListener(DeploymentListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeDeploymentListener(DeploymentListener listener) {
        listeners.remove(listener);
    }

    private void fire(DeploymentEvent event, String applicationName, DeploymentState state) {
        listeners.forEach(listener -> listener.onDeploymentEvent(event, applicationName, state));
    }

    // ------------ AppDeploymentMBean ------------
    @Override
    public Collection<String> listDeployedApplications() {
        return new ArrayList<>(applications.keySet());
    }

    @Override
    public void deployApplication(String applicationName, byte[] content) throws Exception {
        install(applicationName, new ByteArrayInputStream(content));
    }

    @Override
    public void updateDeployedApplication(String applicationName, byte[] content) throws Exception {
        uninstall(applicationName);
        deployApplication(applicationName, content);
    }

    @Override
    public void undeployApplication(String applicationName) throws Exception {
        uninstall(applicationName);
    }

    private static class Application implements DeployedApplicationBean {
        final String name;
        final URLClassLoader loader;
        DeploymentState state;
        BundleActivator activator;
        GenericXmlApplicationContext context;

        Application(String name, URLClassLoader loader) {
            this.name = name;
            this.loader = loader;
        }

        @Override
        public String getSymbolicName() {
            return name;
        }
    }
}
