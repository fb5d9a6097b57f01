/*
 * Fetches the current user's friends from the Graph API /me/friends edge and caches id-to-name
 * pairs in a static map. The request is async, and its result is not returned. Instead it sends a
 * success or error message to the Facebook agent through MarsMain, and callers then read the cache
 * through GetFriendList and GetFriendName. The cache keeps its previous contents until a response
 * with a data array arrives.
 */
package com.pribevan.mars.facebook.GraphApi;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriendList
{
	/**
	 * LinkedHashMap keeps the order the API returned. The synchronized wrapper is there because
	 * the map is written from the request callback and read by any caller.
	 */
	private static final Map<String, String> _friends = Collections.synchronizedMap(new LinkedHashMap<String, String>());

	public static void RequestFriendList()
	{
		new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", null, HttpMethod.GET, new GraphRequest.Callback()
		{
			@Override
			public void onCompleted(GraphResponse response)
			{
				String error = response.getError() != null ? response.getError().getErrorMessage() : null;
				if (error == null)
				{
					try
					{
						JSONArray data = response.getJSONObject().getJSONArray("data");
						// Cleared only after the data array was found, so an error response leaves
						// the old list in place. A JSON error partway through leaves a partly
						// rebuilt list.
						_friends.clear();
						for (int i = 0; i < data.length(); i++)
						{
							JSONObject friend = data.getJSONObject(i);
							_friends.put(friend.getString("id"), friend.getString("name"));
						}
					}
					catch (JSONException e)
					{
						// JSON problems take the same error path as a Graph API error, with the
						// parser's message.
						error = e.getMessage();
					}
				}
				if (error != null)
				{
					UjLog.LogErr("[FacebookFriendList] " + error);
					// Error payload: [FRIENDLIST_API, message]. The success payload below carries
					// only [FRIENDLIST_API].
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{FacebookPlatform.FRIENDLIST_API, error});
					return;
				}
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{FacebookPlatform.FRIENDLIST_API});
			}
		}).executeAsync();
	}

	public static List<String> GetFriendList()
	{
		// Iterating a view of a synchronizedMap needs the map's own lock. Copying the keys
		// iterates, so it is done inside the block.
		synchronized (_friends)
		{
			return new ArrayList<String>(_friends.keySet());
		}
	}

	public static String GetFriendName(String uid)
	{
		// An unknown id gives "" rather than null.
		String name = _friends.get(uid);
		return name != null ? name : "";
	}
}
