/*
 * Holds the enabled user menu, management menu and platform ids in three static ArrayLists. The
 * getters return the live lists, not copies, so anything added through them is seen at once by the
 * IsEnabeld checks. ArrayList is not synchronized, and nothing here locks.
 */
package com.pribevan.mars;

import java.util.ArrayList;
import java.util.List;

public class MarsDefines
{
	//1: Facebook 粉絲團, 2: LINE
	public static int FanPage_Platform = 1;

	private static final List<Integer> _enabledUserMenu = new ArrayList<Integer>();
	private static final List<Integer> _enabledManagementMenu = new ArrayList<Integer>();
	private static final List<Integer> _enabledPlatform = new ArrayList<Integer>();

	public static List<Integer> GetEnabledUserMenu()
	{
		return _enabledUserMenu;
	}

	public static List<Integer> GetEnabledManagementMenuList()
	{
		return _enabledManagementMenu;
	}

	public static List<Integer> GetEnabledPlatformList()
	{
		return _enabledPlatform;
	}

	public static boolean IsEnabeldUserMenu(int menuId)
	{
		// contains boxes the int and compares by value, so an id added more than once still just
		// reads true.
		return _enabledUserMenu.contains(menuId);
	}

	public static boolean IsEnabeldManagementMenu(int menuId)
	{
		return _enabledManagementMenu.contains(menuId);
	}

	public static boolean IsEnabeldPlatformList(int platformId)
	{
		return _enabledPlatform.contains(platformId);
	}
}
