/*
 * Polls a set of folders on a daemon thread and keeps the deployers in step with them: a new
 * archive is deployed, a changed one redeployed and a vanished one undeployed. deploy picks a
 * deployer by asking each named one for its DeployableFilter; before that it unpacks any file
 * other than a .jar or .zip library to a temp directory. It records the result in the deployed map
 * and in the started list of WatchedApplicationList. scan, deploy and undeploy are synchronized on
 * this object, so the poll thread and management calls never touch the map at once. startService
 * redeploys the recorded started URLs before the first scan.
 */
package com.melnetix.deployment;

import com.melnetix.earutil.ServiceMBeanSupport;
import com.melnetix.tongServer.bootstrap.MelneTixConfig;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.management.MBeanException;
import javax.management.ObjectName;

/**
 * Watches folders for archives and deploys, redeploys and undeploys them through the deployers;
 * an archive is unpacked to installed/temp/&lt;name&gt; first. The started URLs are kept in
 * watched-url.xml and deployed again at start.
 */
public class AutoDeployer extends ServiceMBeanSupport implements AutoDeployerMBean, Runnable {

    /**
     * Default folders; watchedFolders resolves relative ones against MelneTixConfig.MELNETIX_ROOT,
     * e.g. "installed" becomes <root>/installed, while "/opt/apps" is kept as it is.
     */
    private String urls = "installed,lib/ext";
    /**
     * Order matters: deployerFor gives a file to the first deployer whose filter accepts it and
     * every directory to the last one, here the J2EE deployer.
     */
    private String deployers = ":service=JarDeployer,:service=EjbDeployer,J2EE:service=J2eeDeployer";
    /**
     * Pause in milliseconds between two scans, as passed to Thread.sleep in run.
     */
    private int timeout = 3000;
    /**
     * The running poll thread; run loops only while this field still names it, so stopService ends
     * the loop by setting it to null.
     */
    private Thread thread;
    /** source URL string to the deployed one, the deployer and the times */
    private Map deployed = new LinkedHashMap();

    /**
     * deployedUrl is the unpacked copy for an archive and the source URL itself otherwise;
     * lastModified is the source file's time at deploy, which scan compares; deployDate is checked
     * by urlWatched.
     */
    private static class Entry {
        String deployedUrl;
        ObjectName deployer;
        long lastModified;
        Date deployDate;
    }

    public String getName() {
        return "Auto Deployer";
    }

    public void setURLs(String urls) {
        this.urls = urls;
    }

    public String getURLs() {
        return urls;
    }

    public void setDeployers(String deployers) {
        this.deployers = deployers;
    }

    public String getDeployers() {
        return deployers;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Keys come back in deploy order because deployed is a LinkedHashMap.
     */
    public synchronized ArrayList getDeployedUrls() {
        ArrayList list = new ArrayList();
        for (Iterator it = deployed.keySet().iterator(); it.hasNext();) {
            try {
                list.add(new URL((String) it.next()));
            } catch (java.net.MalformedURLException e) {
                // only URLs are kept
            }
        }
        return list;
    }

    public synchronized Boolean urlWatched(String url, Date date) {
        Entry e = (Entry) deployed.get(url);
        // True when url is deployed and either no date is given or it was deployed at or after
        // date; e.g. deployed at 10:05 and asked with 10:00 gives true.
        return Boolean.valueOf(e != null && (date == null || !e.deployDate.before(date)));
    }

    /**
     * Deploys the file or directory of url; a waiting "&lt;name&gt;.tmp" copy is moved into place first.
     */
    public synchronized void deploy(String url) throws DeploymentException {
        try {
            File f = Util.toFile(new URL(url));
            File tmp = new File(f.getPath() + ".tmp");
            // A waiting copy wins: for shop.ear with shop.ear.tmp beside it, the old shop.ear tree
            // is deleted and the .tmp is renamed onto it before anything is deployed.
            if (tmp.exists()) {
                URLWizzard.deleteTree(f.toURI().toURL());
                if (!tmp.renameTo(f))
                    throw new DeploymentException("cannot move " + tmp + " to " + f);
            }
            if (!f.exists())
                throw new DeploymentException(url + " does not exist");
            // A redeploy undeploys the old one first, which deletes its unpacked copy and drops
            // the URL from the started list; the URL is added back below.
            if (deployed.containsKey(url))
                undeploy(url);
            Entry e = new Entry();
            // Libraries and directories are deployed in place; any other file is unpacked, so it
            // reaches deployerFor as a directory and goes to the last deployer.
            e.deployedUrl = f.isFile() && !isLibrary(f) ? unpack(f) : f.toURI().toURL().toString();
            e.deployer = deployerFor(Util.toFile(new URL(e.deployedUrl)));
            if (e.deployer == null)
                throw new DeploymentException("no deployer accepts " + url);
            // EJB deployers take a second argument, passed as the empty string here for a module
            // outside any EAR.
            if (server.isInstanceOf(e.deployer, EJBDeployerMBean.class.getName()))
                server.invoke(e.deployer, "deploy", new Object[] {e.deployedUrl, ""},
                        new String[] {String.class.getName(), String.class.getName()});
            else
                server.invoke(e.deployer, "deploy", new Object[] {e.deployedUrl}, new String[] {String.class.getName()});
            e.lastModified = f.lastModified();
            e.deployDate = new Date();
            deployed.put(url, e);
            // The URL joins the started list and leaves the stopped list before the file is
            // written, so startService deploys it again on the next start and scan no longer skips
            // it.
            WatchedApplicationList.getStartedUrls();
            WatchedApplicationList.addStartedUrl(url);
            if (WatchedApplicationList.isInStoped(url))
                WatchedApplicationList.removeStopedUrl(url);
            WatchedApplicationList.writeXmlFile();
        } catch (DeploymentException e) {
            throw e;
        } catch (MBeanException e) {
            throw new DeploymentException("deploying " + url + " failed", e.getTargetException());
        } catch (Exception e) {
            throw new DeploymentException("deploying " + url + " failed", e);
        }
    }

    public synchronized void undeploy(String url) throws DeploymentException {
        // The entry is removed and the started list is updated before the deployer is called, so
        // even a failed undeploy leaves the URL untracked; an unknown URL only updates the list.
        Entry e = (Entry) deployed.remove(url);
        WatchedApplicationList.getStartedUrls();
        if (WatchedApplicationList.isInStarted(url)) {
            WatchedApplicationList.removeStartedUrl(url);
            WatchedApplicationList.writeXmlFile();
        }
        if (e == null)
            return;
        try {
            server.invoke(e.deployer, "undeploy", new Object[] {e.deployedUrl}, new String[] {String.class.getName()});
            // Only an unpacked copy is deleted; when the deployed URL equals the source's own file
            // URL, the source itself was deployed and stays in place.
            if (!e.deployedUrl.equals(Util.toFile(new URL(url)).toURI().toURL().toString()))
                URLWizzard.deleteTree(new URL(e.deployedUrl));
        } catch (MBeanException ex) {
            throw new DeploymentException("undeploying " + url + " failed", ex.getTargetException());
        } catch (Exception ex) {
            throw new DeploymentException("undeploying " + url + " failed", ex);
        }
    }

    private static boolean isLibrary(File f) {
        String lower = f.getName().toLowerCase();
        // && binds tighter than ||: "lib.jar" and "x.zip" are libraries, while "app.war.zip" and
        // "app.ear" are not.
        return lower.endsWith(".jar") || lower.endsWith(".zip") && !lower.endsWith(".war.zip") && !lower.endsWith(".ear.zip");
    }

    /** Unpacks an archive to installed/temp/&lt;name&gt; and gives the URL of that directory. */
    private static String unpack(File archive) throws Exception {
        // The directory keeps the archive's full name, e.g. shop.ear unpacks to
        // installed/temp/shop.ear under the server root; it is cleared first so no file from an
        // earlier version remains.
        File dir = new File(new File(MelneTixConfig.MELNETIX_ROOT, "installed" + File.separator + "temp"), archive.getName());
        URLWizzard.deleteTree(dir.toURI().toURL());
        URLWizzard.downloadAndInflate(archive.toURI().toURL(), dir.toURI().toURL());
        return dir.toURI().toURL().toString();
    }

    /** The first deployer whose filter accepts the file; any directory goes to the last one. */
    private ObjectName deployerFor(File f) throws Exception {
        // For a directory no filter ever matches, so the loop runs to the end and the last name is
        // returned; an empty deployers string gives null, which deploy turns into an error.
        ObjectName last = null;
        for (StringTokenizer st = new StringTokenizer(deployers, ","); st.hasMoreTokens();) {
            last = new ObjectName(st.nextToken().trim());
            FilenameFilter filter = (FilenameFilter) server.getAttribute(last, "DeployableFilter");
            if (!f.isDirectory() && filter.accept(f.getParentFile(), f.getName()))
                return last;
        }
        return f.isDirectory() ? last : null;
    }

    private File[] watchedFolders() {
        ArrayList list = new ArrayList();
        for (StringTokenizer st = new StringTokenizer(urls, ","); st.hasMoreTokens();) {
            File dir = new File(st.nextToken().trim());
            list.add(dir.isAbsolute() ? dir : new File(MelneTixConfig.MELNETIX_ROOT, dir.getPath()));
        }
        return (File[]) list.toArray(new File[0]);
    }

    /** One look at the watched folders: new archives not recorded as stopped and changed ones are deployed, vanished ones undeployed. */
    synchronized void scan() {
        File[] dirs = watchedFolders();
        Map seen = new HashMap();
        for (int i = 0; i < dirs.length; i++) {
            File[] files = dirs[i].listFiles();
            for (int j = 0; files != null && j < files.length; j++) {
                // Subdirectories, hidden files and .tmp copies are not collected, so only plain
                // files directly in a watched folder are auto-deployed.
                if (files[j].isDirectory() || files[j].isHidden() || files[j].getName().endsWith(".tmp"))
                    continue;
                try {
                    seen.put(files[j].toURI().toURL().toString(), files[j]);
                } catch (java.net.MalformedURLException e) {
                    // a file name always makes a URL
                }
            }
        }
        // Iterates over a copy because undeploy removes from deployed. Only URLs whose file lay
        // directly in a watched folder are undeployed when missing; ones deployed by hand from
        // elsewhere stay.
        for (Iterator it = new ArrayList(deployed.keySet()).iterator(); it.hasNext();) {
            String url = (String) it.next();
            if (!seen.containsKey(url) && inside(url, dirs))
                undeployQuietly(url);
        }
        WatchedApplicationList.getStopedUrls();
        for (Iterator it = seen.entrySet().iterator(); it.hasNext();) {
            Map.Entry me = (Map.Entry) it.next();
            Entry e = (Entry) deployed.get(me.getKey());
            // A new file is deployed unless it is recorded as stopped; a deployed one is
            // redeployed on any change of its modification time, earlier or later.
            if (e == null && !WatchedApplicationList.isInStoped((String) me.getKey())
                    || e != null && e.lastModified != ((File) me.getValue()).lastModified()) {
                try {
                    deploy((String) me.getKey());
                } catch (DeploymentException ex) {
                    // A failure is logged and the scan goes on; the URL is not in deployed, so the
                    // next scan tries it again.
                    log.write(3, "auto-deploy of " + me.getKey() + " failed: " + ex.getMessage());
                }
            }
        }
    }

    private static boolean inside(String url, File[] dirs) {
        try {
            // Parent folders are compared in canonical form, so different spellings of the same
            // folder still match; any failure counts as outside.
            File parent = Util.toFile(new URL(url)).getParentFile();
            for (int i = 0; i < dirs.length; i++)
                if (parent.getCanonicalFile().equals(dirs[i].getCanonicalFile()))
                    return true;
        } catch (Exception e) {
            // not a watched file
        }
        return false;
    }

    private void undeployQuietly(String url) {
        try {
            undeploy(url);
        } catch (DeploymentException ex) {
            log.write(3, "auto-undeploy of " + url + " failed: " + ex.getMessage());
        }
    }

    protected void startService() throws Exception {
        // Copied because deploy adds to the started list while this loop runs; a URL whose file is
        // gone stays in the list but is not deployed.
        ArrayList started = new ArrayList(WatchedApplicationList.getStartedUrls());
        for (int i = 0; i < started.size(); i++) {
            String url = (String) started.get(i);
            if (Util.toFile(new URL(url)).exists()) {
                try {
                    deploy(url);
                } catch (DeploymentException e) {
                    log.write(3, "redeploy of " + url + " failed: " + e.getMessage());
                }
            }
        }
        thread = new Thread(this, "AutoDeployer");
        thread.setDaemon(true);
        thread.start();
    }

    protected void stopService() {
        // Clearing the field before interrupting ends the loop even if the interrupt lands during
        // a scan rather than in sleep.
        Thread t = thread;
        thread = null;
        if (t != null)
            t.interrupt();
    }

    public void run() {
        while (thread == Thread.currentThread()) {
            scan();
            try {
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
