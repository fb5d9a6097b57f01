// Stand-in for the Facebook SDK's GraphResponse (the real SDK is not served here): only the members the Mars SDK calls.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse
{
	private final JSONObject graphObject;
	private final FacebookRequestError error;

	GraphResponse(JSONObject graphObject, FacebookRequestError error)
	{
		this.graphObject = graphObject;
		this.error = error;
	}

	public final JSONObject getJSONObject()
	{
		return graphObject;
	}

	public final FacebookRequestError getError()
	{
		return error;
	}
}
