/*
 * Pairs a billing response code with a message that gets the code appended. For example, (-1005,
 * "User canceled.") reads "User canceled. (response: -1005)", and only code 0 counts as success.
 */
package com.pribevan.mars.GoogleIAB.util;

public class IabResult
{
	private int mResponse;
	private String mMessage;

	public IabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message + " (response: " + response + ")";
	}

	public int getResponse()
	{
		return mResponse;
	}

	public String getMessage()
	{
		return mMessage;
	}

	public boolean isSuccess()
	{
		return mResponse == 0;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + getMessage();
	}
}
