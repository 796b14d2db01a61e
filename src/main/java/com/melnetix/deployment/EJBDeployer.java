/*
 * Deploys EJB jars through the Adm obtained in initService, and keeps a table from each jar's file
 * path to the EAR name it was deployed under. The string deploy overloads parse their URLs and
 * then call the synchronized URL overload. That overload shares the EAR's class loader under the
 * jar path, undeploys a jar that is already listed, then asks Adm to add its beans. undeploy and
 * isDeployed derive the same path key from their URL. getDeployableFilter picks jars that hold an
 * EJB descriptor.
 */
package com.melnetix.deployment;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.melnetix.earutil.EarLoaderCollector;
import com.melnetix.earutil.ServiceMBeanSupport;
import com.melnetix.ejb.service.EjbServiceManager;
import com.melnetix.teas.adm.Adm;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.management.MBeanServer;

public class EJBDeployer extends ServiceMBeanSupport implements EJBDeployerMBean {
    private static final String NL = "\n";

    private static final String APPLICATION = "Application";

    private static LogChannel logChannel =
            Logger.getCentralLogger().getChannel("Tongserver");

    protected MBeanServer server;

    protected String name;

    /**
     * Keys are the decoded file paths, such as "/apps/a b.jar" for "file:/apps/a%20b.jar". Values are the
     * earName passed to deploy.
     */
    Hashtable deployedURLs = new Hashtable();

    /**
     * Set by initService, and deploy, undeploy and isDeployed all call it, so initService has to
     * succeed before any of them.
     */
    private Adm adm = null;

    public void startService() throws Exception {
    }

    public void initService() throws Exception {
        try {
            // A failure here is printed and rethrown, so initService does not report success.
            adm = EjbServiceManager.getAdm();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void stopService() {
    }

    public String getName() {
        return "EJB Deployer" + name;
    }

    /**
     * Every string is parsed before anything is deployed, so the first malformed entry throws
     * MalformedURLException and leaves no change.
     */
    public void deploy(String url, String[] urls, String earName)
            throws MalformedURLException,
            DeploymentException
    {
        URL[] parsedUrls = new URL[urls.length];

        for (int i = 0; i < parsedUrls.length; i++) {
            parsedUrls[i] = new URL(urls[i]);
        }

        deploy(new URL(url), parsedUrls, earName);
    }


    public void deploy(String url, String earName)
            throws MalformedURLException,
            DeploymentException
    {
        URL u = new URL(url);
        // The single URL also serves as the one-element URL array.
        deploy(u, new URL[]{u}, earName);
    }

    /**
     * Synchronized, so two deploys on this instance cannot interleave their check, undeploy and
     * add steps.
     */
    public synchronized void deploy(URL url, URL[] urls, String earName)
            throws DeploymentException
    {
        // The table and EarLoaderCollector are keyed by the jar's file path, not by the URL
        // string, so undeploy and isDeployed must derive the key the same way.
        String jarName = Util.toFile(url).getPath();
        String name = new File(jarName).getName();
        logChannel.write(7, "deploying " + name);
        String key = earName;

        // The EAR name is the lookup key, and when a loader exists it is also registered under the
        // jar path, so lookups by either key reach the same loader.
        ClassLoader earClassLoader = EarLoaderCollector.getInstance().getEarLoader(key);

        if (earClassLoader != null) {
            EarLoaderCollector.getInstance().addEarLoader(jarName,earClassLoader);
        }

        try {
            // Redeploying a jar that is already in the table first undeploys it.
            if (deployedURLs.containsKey(jarName)) {
                undeploy(url.toString());
                // undeploy has just removed the loader registered under the jar path, so it is
                // registered again here.
                if (earClassLoader != null) {
                    EarLoaderCollector.getInstance().addEarLoader(jarName,earClassLoader);
                }
            }

            // The jar is recorded only after Adm adds the beans. If adding fails, the jar is left
            // out of the table, and a redeployed jar stays undeployed.
            adm.addBeans(jarName);

            deployedURLs.put(jarName,key);

	    logChannel.write(7, name+" deployed!");
        } catch (Exception e) {
            // Every exception is printed and wrapped in a new DeploymentException that names the
            // EAR, including a DeploymentException from the nested undeploy.
            e.printStackTrace();
            throw new DeploymentException("Could not deploy " + earName, e);
        }

    }

    /**
     * Beans are removed only when Adm reports them loaded, while the loader and table entries are
     * always dropped. A RemoteException is printed, skips the remaining steps and is rethrown as a
     * DeploymentException.
     */
    public void undeploy(String url)
            throws MalformedURLException,
            DeploymentException
    {
        // A malformed URL throws MalformedURLException before Adm, the loader registry or the
        // table is touched.
        String jarName = Util.toFile(new URL(url)).getPath();
        String name = new File(jarName).getName();
        logChannel.write(7, "undeploying " + name);

        try {
            if (adm.isLoaded(jarName)) {
                adm.removeBeans(jarName);
            }
            EarLoaderCollector.getInstance().removeEarLoader(jarName);
            deployedURLs.remove(jarName);

	    logChannel.write(7, name+" undeployed!");

        } catch (RemoteException ere) {
            ere.printStackTrace();
            throw new DeploymentException("Could not undeploy " + name, ere);
        }

    }

    /**
     * Returns true when Adm reports the path loaded or the table holds it. Any exception, a
     * malformed URL included, is printed and gives false.
     */
    public boolean isDeployed(String url)
    {
        try {
            String jarName = Util.toFile(new URL(url)).getPath();
            if (adm.isLoaded(jarName)) {
                return true;
            } else {
                return deployedURLs.containsKey(jarName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the live table itself, so callers see later deploys and undeploys, and any change
     * they make alters this deployer's record.
     */
    public Hashtable getDeployedEJB()
    {
        return deployedURLs;
    }


    /**
     * The File is resolved against the scanned directory, parent.
     */
    public FilenameFilter getDeployableFilter()
    {
        return new FilenameFilter() {
            public boolean accept(File parent, String name) {
                boolean accepted = false;
                File file = new File(parent, name);

                if (file.isDirectory()) return false;

                // Only jars that contain an EJB deployment descriptor are accepted.

                String lowerCaseName = name.toLowerCase();

                // Matching is case-insensitive, so "Beans.JAR" is scanned, and any other extension
                // is rejected without opening the file.
                if (!accepted
                        && lowerCaseName.endsWith(".jar"))
                {
                    try {
                        JarFile jar = new JarFile(file);
                        Enumeration entries = jar.entries();
                        accepted = false;
                        while (entries.hasMoreElements()) {
                            JarEntry entry = (JarEntry) entries.nextElement();
                            // The entry name must match exactly, so a descriptor in another case
                            // or another folder does not count.
                            if (entry.getName().equals("META-INF/ejb-jar.xml")) {
                                accepted = true;
                                break;
                            }
                        }
                        jar.close();
                    } catch (IOException e) {
                        // When the jar cannot be opened, accepted is still false and the file is
                        // rejected.
                        e.printStackTrace();
                    }
                }
                return accepted;
            }
        };
    }
}
