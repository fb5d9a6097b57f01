package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.GooglePlayServicesStandIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GoogleBindTest extends GoogleTestBase
{
	// the Google row of the binding screen (122): tap to bind, tap again and confirm to unbind
	@Test
	public void BindAndUnbindFromBindingScreen()
	{
		// A one-click login first, so there is an account to bind Google to.
		LoginMgr.Instance().LoginByOneClickV2();
		AwaitMessage("1", "1");
		GooglePlayServicesStandIn.DeviceAccount = new GoogleSignInAccount("g-200", "Bob", "bob@example.com", null);
		MarsPlatform.OpenPlatformBindingPanel();
		GoogleRow().performClick();
		RunGoogleProxy();
		// "3" in the bind and unbind results is Google's platform number; Facebook's is "1".
		assertEquals("3", AwaitMessage("1", "4")[1]);
		assertTrue(GooglePlatform.IsBindGoogle());
		// Tapping a bound row asks for confirmation. The positive button unbinds, again through
		// the Google proxy.
		GoogleRow().performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		RunGoogleProxy();
		assertEquals("3", AwaitMessage("1", "21")[1]);
		assertFalse(GooglePlatform.IsBindGoogle());
	}

	// a server that sends no bind list (replies 37 and 39): the bind and the unbind still reach the game
	@Test
	public void BindAndUnbindWithoutTheBindList()
	{
		// Leaves out field "5" of reply 37 and of reply 39.
		server.LeaveOut(37, "5");
		server.LeaveOut(39, "5");
		LoginMgr.Instance().SetIsUJLoginUI(false);
		LoginMgr.Instance().ClearOldMarsInfo();
		GuestLogin();
		GooglePlayServicesStandIn.DeviceAccount = new GoogleSignInAccount("g-300", "Cy", "cy@example.com", null);
		LoginMgr.Instance().BindByGooglePlay();
		RunGoogleProxy();
		assertEquals("3", AwaitMessage("1", "4")[1]);
		LoginMgr.Instance().UnBindGooglePlay();
		RunGoogleProxy();
		assertEquals("3", AwaitMessage("1", "21")[1]);
	}

	// the settings list Facebook, GooglePlay and one-click; 122 leaves one-click out, so Google is the second row
	private View GoogleRow()
	{
		RecyclerView list = ViewMgr.Instance().GetDialog().findViewById(activity.getResources().getIdentifier("list_menu", "id", activity.getPackageName()));
		// Rows get their views only after layout, so the test waits for row 1.
		Await(() -> list.findViewHolderForAdapterPosition(1) != null);
		return list.findViewHolderForAdapterPosition(1).itemView;
	}
}
