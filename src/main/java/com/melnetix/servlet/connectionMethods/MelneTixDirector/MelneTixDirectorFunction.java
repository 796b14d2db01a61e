package com.melnetix.servlet.connectionMethods.MelneTixDirector;

/**
 * Marks a function the server offers to the web-server plug-in; none are offered.
 */
public interface MelneTixDirectorFunction
{
}
