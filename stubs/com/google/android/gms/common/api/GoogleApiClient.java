// Stand-in for Google Play services' GoogleApiClient (the real SDK is not served here): only the members the Mars SDK calls.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.GooglePlayServicesStandIn;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context mContext;
	private final List<ConnectionCallbacks> mCallbacks;
	private final List<OnConnectionFailedListener> mFailedListeners;
	private boolean mConnected = false;

	private GoogleApiClient(Builder builder)
	{
		mContext = builder.mContext;
		mCallbacks = builder.mCallbacks;
		mFailedListeners = builder.mFailedListeners;
	}

	public Context getContext()
	{
		return mContext;
	}

	public boolean isConnected()
	{
		return mConnected;
	}

	// Like the real client, the outcome is delivered later on the main thread.
	public void connect()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mConnected)
					return;

				ConnectionResult failure = null;
				if (GooglePlayServicesStandIn.PlayServicesStatus != ConnectionResult.SUCCESS)
					failure = new ConnectionResult(GooglePlayServicesStandIn.PlayServicesStatus, null);
				else if (GooglePlayServicesStandIn.DeviceAccount == null)
					failure = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent(mContext, SignInHubActivity.class));

				if (failure != null)
				{
					for (OnConnectionFailedListener listener : mFailedListeners)
						listener.onConnectionFailed(failure);
					return;
				}

				mConnected = true;
				for (ConnectionCallbacks callback : mCallbacks)
					callback.onConnected(null);
			}
		});
	}

	public void disconnect()
	{
		mConnected = false;
	}

	public void reconnect()
	{
		disconnect();
		connect();
	}

	public static final class Builder
	{
		private final Context mContext;
		private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
		private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

		public Builder(Context context)
		{
			mContext = context;
		}

		/**
		 * These four methods ignore their arguments, while the real builder records them for
		 * connecting.
		 */
		public Builder addApi(Api api)
		{
			return this;
		}

		public Builder addScope(Scope scope)
		{
			return this;
		}

		public Builder setViewForPopups(View view)
		{
			return this;
		}

		public Builder setGravityForPopups(int gravity)
		{
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			mCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			mFailedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build()
		{
			// No API is required here, but the real build() fails unless addApi was called at
			// least once.
			return new GoogleApiClient(this);
		}
	}
}
