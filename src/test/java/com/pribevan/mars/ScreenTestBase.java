/*
 * Gives screen tests a shared app icon and small helpers that all act on ViewMgr's current frame
 * and dialog, whatever is showing at the moment of the call. Find, Text, Type and Click do not
 * wait, so they need a frame that AwaitFrame has already returned. AwaitFrame, Item, AnswerAlert
 * and AwaitStartedActivity idle the main looper until the UI reaches the wanted state.
 * AnswerPermissions answers every permission the proxy asked for in one step.
 */
package com.pribevan.mars;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pribevan.mars.core.common.PermissionProxyActivity;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.view.ViewMgr;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

// Drives the SDK's screens as a user does: views found by id in the frame shown in the SDK dialog, clicked, typed into.
public abstract class ScreenTestBase extends SdkTestBase
{
	/**
	 * Opaque green (ARGB 0xFF00FF00), set as this package's application icon before each test. It
	 * is kept in a field so subclasses can compare what screens show with this same drawable.
	 */
	protected final ColorDrawable appIcon = new ColorDrawable(0xFF00FF00);

	@Before
	public void SetAppIcon()
	{
		shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), appIcon);
	}

	protected FrameViewBase AwaitFrame(Class<?> frameClass)
	{
		// Also requires the SDK dialog to be showing, so a frame that is current but not yet on
		// screen is not returned.
		Await(() -> frameClass.isInstance(ViewMgr.Instance().GetCurrentFrame()) && ViewMgr.Instance().GetDialog().isShowing());
		return ViewMgr.Instance().GetCurrentFrame();
	}

	protected View Find(String id)
	{
		// Looks up by string id in the current frame only; a null current frame makes this throw.
		return ViewMgr.Instance().GetCurrentFrame().GetComponent(id);
	}

	protected String Text(String id)
	{
		// The TextView cast also covers buttons and edit texts, since both extend TextView.
		return ((TextView) Find(id)).getText().toString();
	}

	protected void Type(String id, String text)
	{
		((TextView) Find(id)).setText(text);
	}

	protected void Click(String id)
	{
		Find(id).performClick();
	}

	protected void PressBack()
	{
		// The key goes to the SDK dialog, where the frames live, not to the game activity.
		ViewMgr.Instance().GetDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	// the list_menu row at position, once laid out
	protected View Item(int position)
	{
		RecyclerView list = (RecyclerView) Find("list_menu");
		// findViewHolderForAdapterPosition stays null until the RecyclerView has laid out that
		// row, so idling the looper lets layout run.
		Await(() -> list.findViewHolderForAdapterPosition(position) != null);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	protected String ItemText(int position, String id)
	{
		// The view id is given by name and resolved with getIdentifier in the app's package. An
		// unknown name resolves to 0 and finds no view.
		return ((TextView) Item(position).findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()))).getText().toString();
	}

	// answers the UjAlertDialog showing message with OK (true) or Cancel
	protected void AnswerAlert(String message, boolean ok)
	{
		// Matching the message text stops an older alert that is still on top from being answered
		// in place of the awaited one.
		Await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
			&& message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	protected Intent AwaitStartedActivity()
	{
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent as it reads it, so the one-element array keeps
		// the intent the wait took, outside the lambda.
		Await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	// the system's permission dialog behind PermissionProxyActivity: grant, deny, or deny with "don't ask again"
	protected void AnswerPermissions(boolean grant, boolean askAgain)
	{
		PermissionProxyActivity proxy = Robolectric.buildActivity(PermissionProxyActivity.class, AwaitStartedActivity()).setup().get();
		// Uses the permissions the proxy actually requested, so the results array lines up one to
		// one with them.
		String[] asked = shadowOf(proxy).getLastRequestedPermission().requestedPermissions;
		int[] results = new int[asked.length];
		// A grant goes on the application shadow so that later permission checks pass. A denial
		// sets the rationale flag instead, where false stands for "don't ask again".
		for (String p : asked)
			if (grant)
				shadowOf(activity.getApplication()).grantPermissions(p);
			else
				shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(p, askAgain);
		// 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
		java.util.Arrays.fill(results, grant ? 0 : -1);
		proxy.onRequestPermissionsResult(1, asked, results);
	}
}
