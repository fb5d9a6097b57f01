// Stand-in for the Facebook SDK's FacebookRequestError (the real SDK is not served here): only the members the Mars SDK calls.
package com.facebook;

public final class FacebookRequestError
{
	private final String errorMessage;

	FacebookRequestError(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}
}
