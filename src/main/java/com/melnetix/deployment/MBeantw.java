/*
 * Plain mutable holder of a code, a name and an attribute Vector that starts empty.
 */
package com.melnetix.deployment;

import java.util.Vector;

public class MBeantw {
    public String code;
    public String name;
    public Vector attr = new Vector();

    public MBeantw() {
    }

}
