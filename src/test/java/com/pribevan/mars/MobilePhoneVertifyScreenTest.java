package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

// Job 14, screen 123: the user types a number, gets a code by SMS and binds the number
public class MobilePhoneVertifyScreenTest extends SdkTestBase
{
	@Test
	public void BindTypedNumber()
	{
		GuestLogin();
		MarsPlatform.OpenTelephoneVertifyPanel();
		// The frame and its dialog appear asynchronously.
		Await(() -> ViewMgr.Instance().GetFrameById(123) != null && ViewMgr.Instance().GetDialog().isShowing());
		FrameViewBase frame = ViewMgr.Instance().GetFrameById(123);

		((EditText) frame.GetComponent("ipPhoneNumber")).setText("912345678");
		// The number is typed without a country code, but the SMS goes to "+886912345678", so +886
		// is put in front of it.
		frame.GetComponent("btnGetVertifyCode").performClick();
		// Requesting the code answers "7", "4" with "0".
		assertArrayEquals(new String[] { "0" }, AwaitMessage("7", "4"));
		((EditText) frame.GetComponent("ipVerifyCode")).setText(server.GetLastSmsCode("+886912345678"));
		// The send button is enabled with both the number and the code filled in.
		assertTrue(frame.GetComponent("btnPhoneVerfiySend").isEnabled());
		frame.GetComponent("btnPhoneVerfiySend").performClick();
		// The bind is answered on "7", "2" with "1".
		assertArrayEquals(new String[] { "1" }, AwaitMessage("7", "2"));
		Await(() -> "Phone number verified.".equals(ShadowToast.getTextOfLatestToast()));
		// opened by the game, no frame to go back to: the SDK UI closes
		AwaitMessage("1", "14");
		assertTrue(TelephoneVerifyPlatform.Instance().IsBind());
	}
}
