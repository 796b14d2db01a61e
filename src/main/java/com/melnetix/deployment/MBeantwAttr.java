/*
 * Plain mutable holder pairing an attribute name with its string value.
 */
package com.melnetix.deployment;

public class MBeantwAttr {
    public String attrName;
    public String attrValue;

    public MBeantwAttr () {
    }
}
