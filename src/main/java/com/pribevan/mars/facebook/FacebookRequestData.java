/*
 * Holds one app request's ids, names and creation time, all as strings.
 */
package com.pribevan.mars.facebook;

public class FacebookRequestData
{
	public String Request_ID;
	public String To_User_ID;
	public String To_User_Name;
	public String From_User_ID;
	public String From_User_Name;
	public String Create_Time;
}
