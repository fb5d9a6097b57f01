// Stand-in for the Facebook SDK's FacebookException (the real SDK is not served here): only the members the Mars SDK calls.
package com.facebook;

public class FacebookException extends RuntimeException
{
	public FacebookException(String message)
	{
		super(message);
	}
}
