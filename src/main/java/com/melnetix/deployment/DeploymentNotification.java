/*
 * A JMX notification that carries a Deployment and a phase from 0 to 3. Its type string is this
 * class's fully qualified name. Its message is the phase's prefix text followed by the
 * deployment's name.
 */
package com.melnetix.deployment;

import javax.management.Notification;

public class DeploymentNotification extends Notification {
    /**
     * The first use loads this class through loadClass and caches it in
     * deploymentNotificationClass, so the type equals getName() of this class.
     */
    public static final String TYPE_NOTIFICATION = (DeploymentNotification.deploymentNotificationClass == null ? (DeploymentNotification.deploymentNotificationClass = loadClass("com.melnetix.deployment.DeploymentNotification")) : DeploymentNotification.deploymentNotificationClass).getName();
    public static final int PREDEPLOY = 0;
    public static final int POSTDEPLOY = 1;
    public static final int PREUNDEPLOY = 2;
    public static final int POSTUNDEPLOY = 3;
    /**
     * These are indexed by the phase constants, so the order must stay PREDEPLOY, POSTDEPLOY,
     * PREUNDEPLOY, POSTUNDEPLOY.
     */
    protected static final String[] phaseMessage = new String[]{"Unpacked but have not started ", "Unpacked and started ", "About to stop ", "Have stopped and about to cleanup "};
    private int phase;
    private Deployment deployment;
    static Class deploymentNotificationClass;

    public DeploymentNotification(Object source, long sequenceNumber, Deployment deployment, int phase) {
        // A phase outside 0 to 3 throws ArrayIndexOutOfBoundsException, and a null deployment
        // throws NullPointerException; for example, phase 1 with the name "app" gives "Unpacked
        // and started app".
        super(TYPE_NOTIFICATION, source, sequenceNumber, System.currentTimeMillis(), (new StringBuffer(phaseMessage[phase])).append(deployment.getName()).toString());
        this.phase = phase;
        this.deployment = deployment;
    }

    public int getPhase() {
        return this.phase;
    }

    /**
     * Only the phase field changes; the message built in the constructor keeps its old prefix.
     */
    public void setPhase(int phase) {
        this.phase = phase;
    }

    public Deployment getDeployment() {
        return this.deployment;
    }

    public void setDeployment(Deployment deployment) {
        this.deployment = deployment;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is reported as NoClassDefFoundError carrying the original message.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
