/*
 * A checked deployment failure that keeps an optional cause in its own field; getCause returns
 * that field, and toString adds ", Cause: " and the cause when one is set.
 */
package com.melnetix.deployment;

public class DeploymentException extends Exception {
    protected Throwable cause;

    public DeploymentException(String s) {
        super(s);
    }

    public DeploymentException(String s, Throwable cause) {
        super(s);
        this.cause = cause;
    }

    public Throwable getCause() {
        return this.cause;
    }

    public String toString() {
        return this.cause == null ? super.toString() : (new StringBuffer(super.toString())).append(", Cause: ").append(this.cause).toString();
    }
}
