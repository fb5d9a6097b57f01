package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.SystemDataManager;
import com.pribevan.mars.core.common.SystemSetting;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class SharedAccountTest extends AccountTestBase
{
	// another SDK game on the device: the same shared storage, none of this game's own data
	private String OtherGameLogsIn(boolean useSystemData)
	{
		// The shared folder needs external storage permission to be read and written.
		shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		MarsPlatform.UseSystemData(useSystemData);
		GuestLogin();
		String player = login.GetPlayerID();
		// Clearing prefs drops this game's own data, so the second login sees only the shared
		// storage.
		Prefs.Instance().ClearPrefs();
		GuestLogin();
		// Switched off again so the rest of the test uses this game's own data.
		MarsPlatform.UseSystemData(false);
		return player;
	}

	@Test
	public void AnotherGameResumesTheSharedAccount()
	{
		MarsPlatform.SetValue_SystemSetting("level", "12");
		assertEquals(OtherGameLogsIn(true), login.GetPlayerID());
		assertEquals("12", MarsPlatform.GetValue_SystemSetting("level"));
	}

	@Test
	public void WithoutSystemDataAnotherGameGetsItsOwnAccount()
	{
		assertNotEquals(OtherGameLogsIn(false), login.GetPlayerID());
	}

	// another app left other data under the settings file's name ("2bj4yvmp4") in the shared folder: it is not read, the settings start anew
	@Test
	public void OtherDataInTheSettingsFileIsNotRead()
	{
		SystemDataManager.Instance().WriteData("2bj4yvmp4", new ArrayList<>(Arrays.asList("level", "12")));
		// Both cached objects are dropped so the next read loads the file again.
		SetStatic(SystemDataManager.class, "_instance", null);
		SetStatic(SystemSetting.class, "_data", null);
		assertEquals("", MarsPlatform.GetValue_SystemSetting("level"));
		MarsPlatform.SetValue_SystemSetting("level", "12");
		assertEquals("12", MarsPlatform.GetValue_SystemSetting("level"));
	}

	// this game saved its bindings (Google) before another game bound Facebook to the shared account
	@Test
	public void FacebookBoundByAnotherGameIsRead() throws Exception
	{
		shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		MarsPlatform.UseSystemData(true);
		GuestLogin();
		// This game's own list has only _GO_; _FB_ is only in the shared list.
		login.SetBindPlatformList(new JSONObject().put("_GO_", "g-7"));
		login.SetSysBindPlatformList(new JSONObject().put("_GO_", "g-7").put("_FB_", "fb-7"));
		String uid = FacebookPlatform.GetBindFacebookUID();
		MarsPlatform.UseSystemData(false);
		assertEquals("fb-7", uid);
	}
}
