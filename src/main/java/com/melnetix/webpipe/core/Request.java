package com.melnetix.webpipe.core;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletInputStream;

/**
 * A request on its way from a front end (through its RequestAdapter) to the web engine.
 */
public class Request {

    protected RequestAdapter adapter;
    protected Response response;
    protected String requestURI;
    protected String pathInfo;
    protected Hashtable attributes = new Hashtable();

    public Request() {
    }

    public void setRequestAdapter( RequestAdapter r ) {
	adapter = r;
    }

    public RequestAdapter getRequestAdapter() {
	return adapter;
    }

    public void setResponse( Response r ) {
	response = r;
    }

    /** The URI set by the container, else the front end's. */
    public String getRequestURI() {
	if (requestURI != null) return requestURI;
	return adapter.getRequestURI();
    }

    public void setRequestURI( String uri ) {
	requestURI = uri;
    }

    public void setPathInfo( String pathInfo ) {
	this.pathInfo = pathInfo;
    }

    public String getProtocol() {
	return adapter.getProtocol();
    }

    public String getMethod() {
	return adapter.getMethod();
    }

    public String getQueryString() {
	return adapter.getQueryString();
    }

    public String getScheme() {
	return adapter.getScheme();
    }

    public ServletInputStream getInputStream() throws IOException {
	return adapter.getInputStream();
    }

    public Object getAttribute( String key ) {
	return attributes.get(key);
    }

    public void setAttribute(String key, Object value) {
	attributes.put(key, value);
    }

    public void removeAttribute(String key) {
	attributes.remove(key);
    }

    public Enumeration getAttributeNames() {
	return attributes.keys();
    }

    /** Clears this request; the adapter belongs to its front end, which recycles it. */
    public void recycle() {
	adapter = null;
	response = null;
	requestURI = null;
	pathInfo = null;
	attributes.clear();
    }
}
