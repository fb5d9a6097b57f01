// Stand-in for Google Play services' Task (the real SDK is not served here): only the members the Mars SDK calls; it is complete when created.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult>
{
	private final TResult mResult;
	private final Exception mException;

	public Task(TResult result, Exception exception)
	{
		mResult = result;
		mException = exception;
	}

	public boolean isSuccessful()
	{
		return mException == null;
	}

	public TResult getResult()
	{
		if (mException != null)
			throw new IllegalStateException(mException);
		return mResult;
	}

	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener)
	{
		// Runs at once here, not later on the main thread.
		listener.onComplete(this);
		return this;
	}

	public Task<TResult> addOnFailureListener(OnFailureListener listener)
	{
		if (mException != null)
			listener.onFailure(mException);
		return this;
	}

	public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener)
	{
		if (mException == null)
			listener.onSuccess(mResult);
		return this;
	}
}
