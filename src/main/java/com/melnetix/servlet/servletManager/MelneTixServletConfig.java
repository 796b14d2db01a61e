/*
 * Supplies a servlet's init parameters, its context and its name to the servlet API through the
 * ServletConfig interface; the parameters are read from a Properties table. The name stays null
 * until setServletName is called, so it has to be set before getServletName is used.
 */
package com.melnetix.servlet.servletManager;

import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

class MelneTixServletConfig implements ServletConfig {

    private ServletContext context;
    private Properties config;
    private String servletName;

    protected MelneTixServletConfig(Properties config, ServletContext context) {
        // A null table becomes empty so the parameter lookups below return null or an empty
        // enumeration instead of failing.
        if(config == null) {
            config = new Properties();
        }
        this.config = config;
        this.context = context;
        this.servletName = null;
    }

    public void setServletName(String servletName) {
        this.servletName = servletName;
    }

    public ServletContext getServletContext() {
        return this.context;
    }

    public String getInitParameter(String name) {
        return this.config.getProperty(name);
    }

    public Enumeration getInitParameterNames() {
        return this.config.propertyNames();
    }

    public String getServletName() {
        return this.servletName;
    }

}
