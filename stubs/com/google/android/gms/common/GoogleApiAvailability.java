// Stand-in for Google Play services' GoogleApiAvailability (the real SDK is not served here): only the members the Mars SDK calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GoogleApiAvailability
{
	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance()
	{
		return INSTANCE;
	}

	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode)
	{
		// Message only; requestCode is unused, unlike the real dialog.
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services is not available on this device (error " + errorCode + ").")
				.create();
	}
}
