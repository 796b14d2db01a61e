package com.melnetix.teas_ejb.container.cmp2.xml;

/**
 * The CMP 2.x persistence metadata of one module.
 */
public class CMPApplicationMetaData {
}
