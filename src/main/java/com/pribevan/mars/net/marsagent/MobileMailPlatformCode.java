/*
 * Holds the result codes of the mobile-mail platform as strings, which MobileMailErrorResolver
 * matches by exact equality; SUCCESS is "1" and each failure is a negative value from "-1" to
 * "-14".
 */
package com.pribevan.mars.net.marsagent;

public class MobileMailPlatformCode
{
	/**
	 * These fields are not final, so reassigning one anywhere changes what DoResolve matches at
	 * call time.
	 */
	public static String SUCCESS = "1";
	public static String OVERTIME = "-1";
	public static String DBError = "-2";
	public static String NotAllowIP = "-3";
	public static String WRONGCHECKKEY = "-4";
	public static String WRONGGAMEID = "-5";
	public static String WRONGCHANNEL = "-6";
	public static String WRONGACCOUNTFORMAT = "-7";
	public static String ACCOUNTNOTYEXIST = "-8";
	public static String WRONGPASSWORD = "-9";
	public static String ACCOUNTLOCK = "-10";
	public static String WRONGSRCTYPE = "-11";
	public static String WRONGPASSWORDFORMAT = "-12";
	public static String ACCOUNTEXIST = "-13";
	public static String SENDEMAILFAIL = "-14";
}
