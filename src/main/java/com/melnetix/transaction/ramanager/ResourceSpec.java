package com.melnetix.transaction.ramanager;

import javax.resource.spi.ConnectionRequestInfo;
import javax.security.auth.Subject;

/**
 * Resource spec descriptor
 */
public class ResourceSpec {
    /**
     * Subject associated with the resource
     */
    public Subject subject;

    /**
     * Connection request information
     */
    public ConnectionRequestInfo cxRequestInfo;

    /**
     * Constructor
     */
    public ResourceSpec(Subject subject, ConnectionRequestInfo cxRequestInfo)
    {
        this.subject = subject;
        this.cxRequestInfo = cxRequestInfo;
    }

    /**
     * Returns a string representation of the object
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("subject=").append(subject)
            .append(" / cri=").append(cxRequestInfo);

        return sb.toString();
    }
}
