/*
 * Drives the user-centre screens after a guest login, then checks a divider decoration on its own.
 * The first test opens the user centre through MarsPlatform and checks the shown account, name,
 * warning bar and icon. It copies the account to the clipboard, then walks from the menu into
 * account management, on to MainFrameView and back, and into the binding screen, which it closes
 * and then reopens directly. Each step waits for the expected frame type before reading views, so
 * the order of clicks and waits matters.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.frame.login.AccountBindingFrameView;
import com.pribevan.mars.view.frame.login.AccountManagementFrameView;
import com.pribevan.mars.view.frame.login.MainFrameView;
import com.pribevan.mars.view.frame.login.UserCenterFrameView;
import com.pribevan.mars.view.rview.base.MiddleDividerItemDecoration;

import org.junit.Test;

// Job 13 (111, 121) and the binding screen (122): a guest's user centre and the screens its menus open.
public class UserCenterTest extends ScreenTestBase
{
	@Test
	public void UserCenterOpensItsMenus()
	{
		GuestLogin();
		String id = LoginMgr.Instance().GetPlayerID();
		MarsPlatform.OpenUserCenterPanel();
		AwaitFrame(UserCenterFrameView.class);
		assertEquals(id, Text("textAccountValue"));
		assertEquals(activity.getString(R.string.text_guest), Text("textUserName"));
		assertEquals(View.VISIBLE, Find("textWarningBar").getVisibility());
		assertSame(appIcon, ((ImageView) Find("imgAppIcon")).getDrawable());
		Click("btnCopyAccount");
		// The copy button must put the player id in the first item of the primary clip;
		// getPrimaryClip returns null when nothing was copied, so that case fails with an
		// exception.
		assertEquals(id, ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		// the settings' menu: bind, account management, news, customer service, FAQ
		assertEquals(activity.getString(R.string.title_question_and_answer), ItemText(4, "textItemName"));

		// Menu indices follow the order listed above: item 1 opens account management and item 0
		// the binding screen.
		Item(1).performClick();
		AwaitFrame(AccountManagementFrameView.class);
		assertEquals(activity.getString(R.string.title_phone_vertify), ItemText(1, "textItemName"));
		assertEquals(activity.getString(R.string.user_center_unbind), ItemText(1, "textRight"));
		Item(2).performClick();
		AwaitFrame(MainFrameView.class);
		Click("btnTitleBarBack");
		AwaitFrame(AccountManagementFrameView.class);
		MarsDefine.ENABLE_ANOTHER_PROMO_REVIEW_RULE = true;
		PressBack();
		AwaitFrame(UserCenterFrameView.class);

		Item(0).performClick();
		AwaitFrame(AccountBindingFrameView.class);
		assertEquals(activity.getString(R.string.platform_text_fb), ItemText(0, "textItemName"));
		assertEquals(activity.getString(R.string.user_center_unbind), ItemText(1, "textBindingStatus"));
		Click("btnTitleBarClose");
		// The reopen below starts only after the message with "1", "14" has arrived following the
		// close.
		AwaitMessage("1", "14");
		MarsPlatform.OpenPlatformBindingPanel();
		AwaitFrame(AccountBindingFrameView.class);
		assertEquals(id, Text("textAccountValue"));
	}

	@Test
	public void DividerWithItsOwnDrawableCanGoBothWays()
	{
		GradientDrawable line = new GradientDrawable();
		line.setSize(3, 2);
		MiddleDividerItemDecoration divider = new MiddleDividerItemDecoration(activity, MiddleDividerItemDecoration.ALL, line);
		Rect offsets = new Rect();
		divider.getItemOffsets(offsets, new View(activity), new RecyclerView(activity), new RecyclerView.State());
		// Right holds the drawable's width and bottom its height, giving Rect(0, 0, 3, 2).
		assertEquals(new Rect(0, 0, 3, 2), offsets);
	}
}
