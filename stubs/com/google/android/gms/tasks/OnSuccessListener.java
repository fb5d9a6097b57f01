// Stand-in for Google Play services' OnSuccessListener (the real SDK is not served here): only the members the Mars SDK calls.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult>
{
	void onSuccess(TResult result);
}
