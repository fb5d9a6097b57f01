/*
 * Checks that the start-up settings reply reaches both kinds of host: the Unity plugin that
 * SdkTestBase creates, which is plugin type 2, and an AndroidPlugin for a native game, which is
 * plugin type 1 and learns of the settings by callback rather than by a Unity message.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.platform.MarsPlatform;

import org.junit.Test;

public class StartTest extends SdkTestBase
{
	@Test
	public void UnityGameGetsSettings()
	{
		// StartSdk waited for "1"/"22"; the settings reply filled the platform list
		assertEquals(2, MarsDefine.CLIENT_SETTING_STATUS);
		// Platform 9 is one of those the server's settings reply enables.
		assertTrue(MarsDefines.IsEnabeldPlatformList(9));
		assertEquals(2, MarsMain.Instance().GetPluginType());
	}

	@Test
	public void NativeGameGetsSettingsThroughCallback()
	{
		new AndroidPlugin(activity);
		Await(() -> MarsPlatform.Instance().IsGetSettingComplete());
		assertEquals(1, MarsMain.Instance().GetPluginType());
	}
}
