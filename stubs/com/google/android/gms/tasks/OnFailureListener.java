// Stand-in for Google Play services' OnFailureListener (the real SDK is not served here): only the members the Mars SDK calls.
package com.google.android.gms.tasks;

public interface OnFailureListener
{
	void onFailure(Exception e);
}
