package com.melnetix.teas_ejb.deployment.api;

import java.lang.reflect.Method;

/**
 * A method element of a container-transaction, with its transaction attribute; the attribute codes
 * are those of JFactory.checkTransactionContainer.
 */
public class MethodDesc {

	public static final int TX_NOT_SET = 0;
	public static final int TX_NOT_SUPPORTED = 1;
	public static final int TX_REQUIRED = 2;
	public static final int TX_SUPPORTS = 3;
	public static final int TX_REQUIRES_NEW = 4;
	public static final int TX_MANDATORY = 5;
	public static final int TX_NEVER = 6;

	private static final String[] TX_NAMES = { "NotSet", "NotSupported", "Required", "Supports",
			"RequiresNew", "Mandatory", "Never" };

	private String methodName;
	private String[] methodParams;
	private int txAttribute;

	/**
	 * methodName "*" stands for every method; methodParams null for every overload.
	 */
	MethodDesc(String methodName, String[] methodParams, int txAttribute) {
		this.methodName = methodName;
		this.methodParams = methodParams;
		this.txAttribute = txAttribute;
	}

	public static String getTxAttributeName(int txAttribute) {
		return txAttribute >= 0 && txAttribute < TX_NAMES.length ? TX_NAMES[txAttribute] : "Unknown";
	}

	/**
	 * Parses the text of a trans-attribute element; -1 when it names no attribute.
	 */
	static int getTxAttribute(String name) {
		for (int i = 1; i < TX_NAMES.length; i++) {
			if (TX_NAMES[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 0 when this entry does not name m, else 1 for "*", 2 for the method name, 3 for name and
	 * parameters: the higher, the more specific.
	 */
	int match(Method m) {
		if (methodName.equals("*")) {
			return 1;
		}
		if (!methodName.equals(m.getName())) {
			return 0;
		}
		if (methodParams == null) {
			return 2;
		}
		Class[] types = m.getParameterTypes();
		if (types.length != methodParams.length) {
			return 0;
		}
		for (int i = 0; i < types.length; i++) {
			if (!methodParams[i].equals(types[i].getCanonicalName()) && !methodParams[i].equals(types[i].getName())) {
				return 0;
			}
		}
		return 3;
	}

	int getTxAttribute() {
		return txAttribute;
	}
}
