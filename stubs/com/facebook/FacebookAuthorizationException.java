// Stand-in for the Facebook SDK's FacebookAuthorizationException (the real SDK is not served here): only the members the Mars SDK calls.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException
{
	public FacebookAuthorizationException(String message)
	{
		super(message);
	}
}
