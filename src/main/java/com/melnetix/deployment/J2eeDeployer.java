/*
 * Turns an application URL into a Deployment through InstallerFactory, then starts it. For an EAR,
 * a StandardClassLoader over the shared libraries is first registered in EarLoaderCollector under
 * the EAR's directory name; then each EJB, connector and web module goes to the MBean named by the
 * matching attribute. Undeploy stops the modules in web, EJB, connector order and only then
 * removes the EAR loader. Each deploy and undeploy sits between a pre and a post
 * DeploymentNotification.
 */
package com.melnetix.deployment;

import com.melnetix.earutil.ConstructUCL;
import com.melnetix.earutil.EarLoaderCollector;
import com.melnetix.earutil.MelneTixAppInfo;
import com.melnetix.earutil.StandardClassLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.management.MBeanException;
import javax.management.ObjectName;

/**
 * Deploys EARs, WARs and EJB modules: installs them, gives an EAR its class loader and hands the
 * modules to the EJB, web and connector deployers named by its attributes.
 */
public class J2eeDeployer extends DeployerMBeanSupport implements J2eeDeployerMBean {

    /**
     * Receives connector modules; by default the RARDeployer name.
     */
    private String deployerName = "melnetix.jca:service=RARDeployer";
    private String ejbDeployerName = EJBDeployerMBean.OBJECT_NAME;
    private String warDeployerName = WarDeployerMBean.OBJECT_NAME;
    private InstallerFactory installerFactory = new InstallerFactory();

    public String getName() {
        return "J2EE Deployer";
    }

    public void setDeployerName(String name) {
        deployerName = name;
    }

    public String getDeployerName() {
        return deployerName;
    }

    public void setEjbDeployerName(String name) {
        ejbDeployerName = name;
    }

    public String getEjbDeployerName() {
        return ejbDeployerName;
    }

    public void setWarDeployerName(String name) {
        warDeployerName = name;
    }

    public String getWarDeployerName() {
        return warDeployerName;
    }

    public FilenameFilter getDeployableFilter() {
        return new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Case-insensitive, so "Shop.EAR" is accepted; a directory reaches this deployer
                // through AutoDeployer's rule for directories, not through this filter.
                String lower = name.toLowerCase();
                return lower.endsWith(".ear") || lower.endsWith(".war");
            }
        };
    }

    public Deployment installApplication(URL path) throws IOException, J2eeDeploymentException {
        // Installs anew on each call, so the URL forms of start and stop work on a freshly built
        // Deployment, not on the one kept from deploy.
        return installerFactory.getInstaller(path).execute(installerFactory, path);
    }

    public void startApplication(URL path, Boolean startHttp)
            throws MalformedURLException, IOException, J2eeDeploymentException {
        startApplication(installApplication(path), startHttp);
    }

    public void stopApplication(URL path, Boolean startHttp) throws IOException, J2eeDeploymentException {
        stopApplication(installApplication(path), startHttp);
    }

    protected Object deploy(URL url) throws IOException, DeploymentException {
        Deployment d = installApplication(url);
        // Type -1 means no descriptor was recognised; an application with no module at all is
        // refused as well.
        if (d.type < 0 || d.getWebModules().size() + d.getEjbModules().size() + d.getRaModules().size() == 0)
            throw new J2eeDeploymentException(url + " holds no deployable module");
        sendNotification(new DeploymentNotification(this, nextSequenceNumber(), d, DeploymentNotification.PREDEPLOY));
        // If start fails, the exception leaves before POSTDEPLOY is sent; the Deployment returned
        // below is what undeploy casts back from info.
        startApplication(d, Boolean.FALSE);
        sendNotification(new DeploymentNotification(this, nextSequenceNumber(), d, DeploymentNotification.POSTDEPLOY));
        return d;
    }

    protected void undeploy(URL url, Object info) throws IOException, DeploymentException {
        Deployment d = (Deployment) info;
        sendNotification(new DeploymentNotification(this, nextSequenceNumber(), d, DeploymentNotification.PREUNDEPLOY));
        stopApplication(d, Boolean.FALSE);
        // The EAR loader is removed only after every module is stopped.
        if (d.isEar())
            EarLoaderCollector.getInstance().removeEarLoader(earName(d));
        sendNotification(new DeploymentNotification(this, nextSequenceNumber(), d, DeploymentNotification.POSTUNDEPLOY));
    }

    /** The EAR directory name, e.g. "shop.ear"; "" for a module deployed alone. */
    private static String earName(Deployment d) {
        return d.isEar() ? new File(d.getLocalUrl().getFile()).getName() : "";
    }

    private void startApplication(Deployment d, Boolean reload) throws J2eeDeploymentException {
        String earName = earName(d);
        log.write(7, "deploying " + d.getName());
        if (d.isEar()) {
            URL[] common = (URL[]) d.commonUrls.toArray(new URL[0]);
            // The parent is the APPEXT_UCL loader when one is registered, else the loader of this
            // class.
            ClassLoader parent = EarLoaderCollector.getInstance().getEarLoader(ConstructUCL.APPEXT_UCL);
            // Registered before any module is deployed, under the same earName that is passed to
            // the EJB deployer and put in each web module's MelneTixAppInfo.
            EarLoaderCollector.getInstance().addEarLoader(earName,
                    new StandardClassLoader(common, parent != null ? parent : getClass().getClassLoader()));
        }
        Vector ejbs = d.getEjbModules();
        // EJB modules go first, then connectors, then web modules.
        for (int i = 0; i < ejbs.size(); i++)
            invoke(ejbDeployerName, "deploy", new Object[] {localUrl((Module) ejbs.get(i)), earName},
                    new String[] {String.class.getName(), String.class.getName()});
        Vector ras = d.getRaModules();
        for (int i = 0; i < ras.size(); i++)
            invoke(deployerName, "deploy", new Object[] {localUrl((Module) ras.get(i))},
                    new String[] {String.class.getName()});
        StringBuffer classpath = new StringBuffer();
        // Shared libraries joined by the platform separator, e.g. file:/a/x.jar and file:/a/y.jar
        // become "file:/a/x.jar:file:/a/y.jar" on Unix; every web module gets the same string.
        for (int i = 0; i < d.commonUrls.size(); i++)
            classpath.append(i > 0 ? File.pathSeparator : "").append(d.commonUrls.get(i));
        Vector webs = d.getWebModules();
        for (int i = 0; i < webs.size(); i++) {
            Module m = (Module) webs.get(i);
            WebPropertyExtend w = m.getWebPropertyExtend();
            MelneTixAppInfo info = new MelneTixAppInfo(earName, m.getName());
            info.setEar(d.isEar());
            info.setUrlPrefix(m.getWebContext());
            info.setDescription(w.getDescription());
            info.setDefaultSessionTimeout(w.getDefaultSessionTimeOut());
            info.setIsWorkDirPersistent(w.getIsWorkDirPersistent());
            info.setIsDefaultDirectoryDisplayed(w.getIsDefaultDirectoryDisplayed());
            info.setVhost(w.getVhost());
            info.setVhostaliases(w.getVhostaliases());
            info.setRecordVisitLog(w.getRecordVisitLog());
            info.setCacheParameter(w.getCacheParameter());
            info.setSessionParameter(w.getSessionParameter());
            info.setConnchnls(w.getConnchnls());
            info.setResourceEnvRefJNDIs(w.getResourceEnvRefJNDIs());
            info.setResourceRefJNDIs(w.getResourceRefJNDIs());
            info.setEjbLocalRefJNDIs(w.getEjbLocalRefJNDIs());
            String domain = w.getSecurityDomain();
            // The module's own security domain wins when non-empty; otherwise the EAR's, which may
            // be null.
            info.setSecurityDomain(domain != null && domain.length() > 0 ? domain : d.getEarSecurityDomain());
            // reload is false from deploy and is the caller's Boolean from the URL form of
            // startApplication.
            invoke(warDeployerName, "deploy", new Object[] {classpath.toString(), localUrl(m), info, reload},
                    new String[] {String.class.getName(), String.class.getName(), MelneTixAppInfo.class.getName(),
                            Boolean.class.getName()});
        }
        log.write(7, d.getName() + " deployed!");
    }

    private void stopApplication(Deployment d, Boolean reload) throws J2eeDeploymentException {
        log.write(7, "undeploying " + d.getName());
        Vector webs = d.getWebModules();
        // Reverse of the start order by kind: web first, then EJB, then connector modules.
        for (int i = 0; i < webs.size(); i++)
            invoke(warDeployerName, "undeploy", new Object[] {localUrl((Module) webs.get(i)), reload},
                    new String[] {String.class.getName(), Boolean.class.getName()});
        Vector ejbs = d.getEjbModules();
        for (int i = 0; i < ejbs.size(); i++)
            invoke(ejbDeployerName, "undeploy", new Object[] {localUrl((Module) ejbs.get(i))},
                    new String[] {String.class.getName()});
        Vector ras = d.getRaModules();
        for (int i = 0; i < ras.size(); i++)
            invoke(deployerName, "undeploy", new Object[] {localUrl((Module) ras.get(i))},
                    new String[] {String.class.getName()});
    }

    private static String localUrl(Module m) {
        // Only the first local URL of a module is handed to the deployers.
        return m.getLocalUrls().get(0).toString();
    }

    private Object invoke(String name, String operation, Object[] args, String[] signature)
            throws J2eeDeploymentException {
        try {
            // The name is parsed on each call, so a malformed attribute value shows up as a
            // J2eeDeploymentException at deploy time; an MBeanException is unwrapped to its
            // target.
            return server.invoke(new ObjectName(name), operation, args, signature);
        } catch (MBeanException e) {
            throw new J2eeDeploymentException(name + " " + operation + " failed", e.getTargetException());
        } catch (Exception e) {
            throw new J2eeDeploymentException(name + " " + operation + " failed", e);
        }
    }
}
