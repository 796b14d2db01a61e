/*
 * Adapts a webpipe Request so its attribute calls are stored in and read from the wrapped
 * HttpServletRequest. setRequestAdapter has to be called before any attribute method, or eReq is
 * still null.
 */
package com.melnetix.servlet.webpipe;

import com.melnetix.webpipe.core.Request;
import com.melnetix.webpipe.core.RequestAdapter;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class MelneTixRequest extends Request{

    /**
     * The request we are adapting
     */
    protected HttpServletRequest eReq;

     // ------------------------------------------------------------- Properties

    public void setRequestAdapter( RequestAdapter r ) {
	super.setRequestAdapter(r);
        // The cast throws ClassCastException when the adapter is not an HttpServletRequest.
        eReq = (HttpServletRequest)r;
    }

    // ------------------------------------------------------ Attributes

    public Object getAttribute( String key ) {
	return eReq.getAttribute(key);
    }

    public void setAttribute(String key, Object value) {
	eReq.setAttribute(key, value);
    }

    public void removeAttribute(String key) {
	eReq.removeAttribute(key);
    }

    public Enumeration getAttributeNames() {
	return eReq.getAttributeNames();
    }

}
