// Stand-in for Google Play services' Scope (the real SDK is not served here): only the members the Mars SDK calls.
package com.google.android.gms.common.api;

public final class Scope
{
	private final String mUri;

	public Scope(String uri)
	{
		mUri = uri;
	}
}
