/*
 * Empty serializable type that declares no fields or methods.
 */
package com.melnetix.deployment;

import java.io.Serializable;

public class EjbPropertyExtend implements Serializable {
}
