/*
 * Holds the CMP 2 container package name as a constant.
 */
package com.melnetix.teas_ejb.container.cmp2;

public class Constants {
    public static final String Package = "com.melnetix.teas_ejb.container.cmp2";

    public Constants() {
    }
}
