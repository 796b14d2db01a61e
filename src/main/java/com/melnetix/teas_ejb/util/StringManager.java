package com.melnetix.teas_ejb.util;

/**
 * Messages of the EJB container's commands (a field type only).
 */
public class StringManager {
}
