/*
 * Defines the integer codes for the billing protocol requests, from purchase and verification to
 * order and product lists, plus the value that marks the Android platform.
 */
package com.pribevan.mars.GoogleIAB;

public class UJBillingDefine
{
	public static final int PROTOCOL_PURCHASE = 1;
	public static final int PROTOCOL_VERIFY_GOOGLE_PURCHASE = 2;
	public static final int PROTOCOL_UPDATE_PURCHASE = 3;
	public static final int PROTOCOL_REQUEST_UJ_ORDER_LIST = 5;
	public static final int PROTOCOL_REQUEST_ALL_PRODUCT_ID = 6;
	public static final int PROTOCOL_REQUEST_All_PRODUCT_ID_IOS = 7;
	public static final int PLATFORM_ANDROID = 1;
}
