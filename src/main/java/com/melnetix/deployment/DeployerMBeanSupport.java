/*
 * Keeps track of deployments in a map from a parsed URL to the info object that the subclass's
 * deploy(URL) hook returns. Each public method turns its string into a URL, locks the map and
 * calls the abstract hooks while holding the lock. Deploying a URL that is already tracked runs
 * the undeploy hook first and then deploys it again.
 */
package com.melnetix.deployment;

import com.melnetix.earutil.ServiceMBeanSupport;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class DeployerMBeanSupport extends ServiceMBeanSupport implements DeployerMBean {
    /**
     * Keys are java.net.URL objects and values are whatever deploy(URL) returned, which may be
     * null; the map is locked on itself everywhere except getInfo.
     */
    private Map deployments = new HashMap();

    public DeployerMBeanSupport() {
    }

    public void deploy(String url) throws MalformedURLException, IOException, DeploymentException {
        // A malformed string throws here, before the lock is taken, so the map is left untouched.
        URL u = new URL(url);
        synchronized(this.deployments) {
            // an already deployed URL is undeployed first, then deployed again
            if (this.deployments.containsKey(u)) {
                Object info = this.deployments.get(u);

                try {
                    // If this hook throws, the remove below is skipped, so the old entry stays in
                    // the map and no new deploy is attempted.
                    this.undeploy(u, info);
                    this.deployments.remove(u);
                } catch (Throwable undeployError) {
                    System.out.println("undeploy failure");
                    if (undeployError instanceof Exception) {
                        if (undeployError instanceof IOException) {
                            throw (IOException)undeployError;
                        }

                        if (undeployError instanceof DeploymentException) {
                            throw (DeploymentException)undeployError;
                        }

                        // The hooks declare only IOException and DeploymentException, so any other
                        // Exception is cast to RuntimeException; the caller sees the original
                        // object either way.
                        throw (RuntimeException)undeployError;
                    }

                    throw (Error)undeployError;
                }
            }

            try {
                // The hook runs while the map is still locked, so calls to isDeployed or undeploy
                // from other threads wait until it returns.
                Object info = this.deploy(u);
                // The new entry is added only after deploy succeeds.
                this.deployments.put(u, info);
            } catch (Throwable deployError) {
                System.out.println("deploy failure");
                if (deployError instanceof Exception) {
                    if (deployError instanceof IOException) {
                        throw (IOException)deployError;
                    }

                    if (deployError instanceof DeploymentException) {
                        throw (DeploymentException)deployError;
                    }

                    throw (RuntimeException)deployError;
                }

                throw (Error)deployError;
            }

        }
    }

    public void undeploy(String url) throws MalformedURLException, IOException, DeploymentException {
        URL u = new URL(url);
        synchronized(this.deployments) {
            // An unknown URL is silently ignored and raises no exception.
            if (this.deployments.containsKey(u)) {
                // The entry is removed before the hook runs, so if undeploy(u, info) throws, the
                // URL is already no longer recorded as deployed.
                Object info = this.deployments.remove(u);
                this.undeploy(u, info);
            }

        }
    }

    public boolean isDeployed(String url) throws MalformedURLException, DeploymentException {
        URL u = new URL(url);
        synchronized(this.deployments) {
            return this.deployments.containsKey(u);
        }
    }

    protected abstract Object deploy(URL url) throws IOException, DeploymentException;

    protected abstract void undeploy(URL url, Object info) throws IOException, DeploymentException;

    /**
     * Returns null both for a URL that is not tracked and for one whose deploy hook returned null.
     */
    protected Object getInfo(URL url) {
        return this.deployments.get(url);
    }

    protected Map getDeployments() {
        // Returns a copy, so changing the returned map does not change the deployments being
        // tracked.
        Map map = new HashMap();
        synchronized(this.deployments) {
            map.putAll(this.deployments);
            return map;
        }
    }
}
