// Stand-in for Google Play services' sign-in screen (the real SDK is not served here): it picks the Google account set up on the device.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.GooglePlayServicesStandIn;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;

public class SignInHubActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent data = new Intent();
		if (GooglePlayServicesStandIn.DeviceAccount != null)
		{
			GooglePlayServicesStandIn.SignedInAccount = GooglePlayServicesStandIn.DeviceAccount;
			data.putExtra("googleSignInAccount", GooglePlayServicesStandIn.DeviceAccount);
			setResult(RESULT_OK, data);
		}
		else
		{
			data.putExtra("googleSignInStatus", GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
			setResult(RESULT_CANCELED, data);
		}
		finish();
	}
}
