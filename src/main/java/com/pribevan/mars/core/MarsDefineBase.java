package com.pribevan.mars.core;

/**
 * Global static switches shared by the whole library; changing one affects every reader.
 */
public class MarsDefineBase 
{
	public static int SwitchController = 0;
	public static boolean UNITY_VIEW = false;
	
	public static boolean ToastSwitch = true;
	
	//use this to send error to server
	public static boolean Debug_SendErrToServer = true;
	public static int Debug_Threadhold = 2;
}
