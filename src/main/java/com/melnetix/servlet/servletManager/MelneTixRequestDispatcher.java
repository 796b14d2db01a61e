/*
 * Implements the servlet RequestDispatcher for one target path, which the constructor stores in
 * urlPath; forward and include take no other state from this object.
 */
package com.melnetix.servlet.servletManager;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class MelneTixRequestDispatcher implements RequestDispatcher {

    // The "path" by which the target servlet is identified
    private String urlPath = null;

    /**
     * The path is kept exactly as given, with no null check and no normalization.
     */
    public MelneTixRequestDispatcher(String path) {
        this.urlPath = path;
    }


    public void forward(ServletRequest request, ServletResponse response)
	throws ServletException, IOException {
        throw new Error("not implemented");
    }


    public void include(ServletRequest request, ServletResponse response)
	throws ServletException, IOException {
        throw new Error("not implemented");
    }

}
