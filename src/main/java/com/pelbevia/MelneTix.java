package com.pelbevia;

/**
 * Product identity and the licence facts that LicenseDecoder sets after a licence is read.
 */
public class MelneTix {

	public static String customerName;

	public static boolean isDemoVersion = false;

	public static String startDate;

	public static String expireDate;

	/**
	 * The product name a licence file must carry in its productname entry.
	 */
	public static String getMelneTixName() {
		return "MelneTix Application Server";
	}
}
