package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.frame.login.AccountInfoFrameView;
import com.pribevan.mars.view.frame.login.AccountManagementFrameView;
import com.pribevan.mars.view.frame.login.ModifyQuickAccountFrameView;
import com.pribevan.mars.view.frame.login.UserCenterFrameView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

// Job 12 on screen (119): a new guest's changed password is shown on 110; a later change returns to the user centre,
// from which 121 leads to 119 again and back leads through them.
public class PasswordScreenTest extends ScreenTestBase
{
	/**
	 * Fills in both password fields and submits them.
	 */
	void ChangePassword(String password, String confirm)
	{
		Type("ipNewPwd", password);
		Type("ipNewPwdConfirm", confirm);
		Click("btnSend");
	}

	@Test
	public void ChangePassword()
	{
		GuestLogin();
		String id = LoginMgr.Instance().GetPlayerID();
		MarsPlatform.OpenModifyPasswordPanel();
		AwaitFrame(ModifyQuickAccountFrameView.class);
		assertEquals(id, Text("textAccountValue"));
		// A two-character password is refused and a mismatched confirmation gets a different
		// toast. Neither reaches the game.
		ChangePassword("ab", "ab");
		assertEquals(activity.getString(R.string.NewPasswordFormatError), ShadowToast.getTextOfLatestToast());
		ChangePassword("secret12", "secret13");
		assertEquals(activity.getString(R.string.PasswordConfirmError), ShadowToast.getTextOfLatestToast());
		ChangePassword("secret12", "secret12");
		assertArrayEquals(new String[] { "0", "secret12" }, AwaitMessage("1", "5"));
		// A new guest's first change opens 110, showing the new password.
		AwaitFrame(AccountInfoFrameView.class);
		assertEquals("secret12", Text("textPwdValue"));
		Click("btnStartGame");
		AwaitMessage("1", "14");

		MarsPlatform.OpenModifyPasswordPanel();
		AwaitFrame(ModifyQuickAccountFrameView.class);
		ChangePassword("secret34", "secret34");
		assertArrayEquals(new String[] { "0", "secret34" }, AwaitMessage("1", "5"));
		// A later change returns to the user centre instead.
		AwaitFrame(UserCenterFrameView.class);

		// to 119 again through 121, then back three times: the last back reopens 119, the first screen, with nothing before it
		Item(1).performClick();
		AwaitFrame(AccountManagementFrameView.class);
		Item(0).performClick();
		AwaitFrame(ModifyQuickAccountFrameView.class);
		Click("btnTitleBarBack");
		AwaitFrame(AccountManagementFrameView.class);
		Click("btnTitleBarBack");
		AwaitFrame(UserCenterFrameView.class);
		Click("btnTitleBarBack");
		AwaitFrame(ModifyQuickAccountFrameView.class);
		// On the first screen the back button is hidden.
		assertEquals(View.INVISIBLE, Find("btnTitleBarBack").getVisibility());
	}
}
