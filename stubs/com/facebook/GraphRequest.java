// Stand-in for the Facebook SDK's GraphRequest (the real SDK is not served here): only the members the Mars SDK calls, answered from FacebookStandIn.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers from FacebookStandIn on the main looper with no network call and ignores the parameters
 * bundle. Only GET /me/friends, GET /me/apprequests and DELETE of a request id give data; every
 * other path gives an error, unlike the Graph API.
 */
public class GraphRequest
{
	public interface Callback
	{
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public void executeAsync()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onCompleted(Answer());
			}
		});
	}

	private GraphResponse Answer()
	{
		if (accessToken == null || accessToken.isExpired() || !accessToken.getUserId().equals(FacebookStandIn.Me(accessToken.getToken())))
		{
			return Error("(#190) Error validating access token");
		}
		try
		{
			JSONArray data = new JSONArray();
			if (httpMethod == HttpMethod.GET && graphPath.equals("/me/friends"))
			{
				if (!accessToken.getPermissions().contains("user_friends"))
				{
					return Error("(#200) Requires user_friends permission");
				}
				for (FacebookStandIn.Friend friend : FacebookStandIn.Friends)
				{
					if (friend.UsesApp)
					{
						data.put(new JSONObject().put("id", friend.Id).put("name", friend.Name));
					}
				}
				return new GraphResponse(new JSONObject().put("data", data), null);
			}
			if (httpMethod == HttpMethod.GET && graphPath.equals("/me/apprequests"))
			{
				JSONObject to = new JSONObject().put("id", FacebookStandIn.UserId).put("name", FacebookStandIn.UserName);
				for (String[] request : FacebookStandIn.AppRequests)
				{
					JSONObject item = new JSONObject().put("id", request[0]).put("to", to).put("created_time", request[3]);
					if (request[1] != null)
					{
						item.put("from", new JSONObject().put("id", request[1]).put("name", request[2]));
					}
					data.put(item);
				}
				return new GraphResponse(new JSONObject().put("data", data), null);
			}
			if (httpMethod == HttpMethod.DELETE)
			{
				for (Iterator<String[]> i = FacebookStandIn.AppRequests.iterator(); i.hasNext(); )
				{
					if (graphPath.equals("/" + i.next()[0]))
					{
						i.remove();
						return new GraphResponse(new JSONObject().put("success", true), null);
					}
				}
				return Error("(#100) Unsupported delete request: " + graphPath);
			}
			return Error("(#2500) Unknown path components: " + graphPath);
		}
		catch (JSONException e)
		{
			return Error(e.getMessage());
		}
	}

	private static GraphResponse Error(String message)
	{
		return new GraphResponse(null, new FacebookRequestError(message));
	}
}
