package com.melnetix.servlet.connectionMethods.MelneTixDirector;

import java.util.Vector;

/**
 * The values of one header, in arrival order, with the name as first spelled.
 */
class InternalHeader extends Vector
{
    String name;
}
