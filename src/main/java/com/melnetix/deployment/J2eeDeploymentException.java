/*
 * DeploymentException subtype that adds only two constructors, each passing its message, and its
 * cause when given, to the superclass.
 */
package com.melnetix.deployment;

public class J2eeDeploymentException
    extends DeploymentException {
    public J2eeDeploymentException(final String msg) {
        super(msg);
    }

    public J2eeDeploymentException(final String msg, final Throwable cause) {
        super(msg, cause);
    }
}
