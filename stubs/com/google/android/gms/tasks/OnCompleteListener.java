// Stand-in for Google Play services' OnCompleteListener (the real SDK is not served here): only the members the Mars SDK calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult>
{
	void onComplete(Task<TResult> task);
}
