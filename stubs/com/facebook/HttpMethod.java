// Stand-in for the Facebook SDK's HttpMethod (the real SDK is not served here): only the members the Mars SDK calls.
package com.facebook;

public enum HttpMethod
{
	GET,
	DELETE
}
