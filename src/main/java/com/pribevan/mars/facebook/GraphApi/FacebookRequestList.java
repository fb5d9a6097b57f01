/*
 * Reads and deletes the current user's app requests through async Graph API calls, and reports
 * each outcome as a message to the Facebook agent through MarsMain. The /me/apprequests response
 * goes to FacebookPlatform as raw JSON text. A successful delete also removes matching entries
 * from FacebookPlatform's request list, so it follows the server without another fetch.
 */
package com.pribevan.mars.facebook.GraphApi;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.facebook.FacebookRequestData;
import com.pribevan.mars.platform.FacebookPlatform;

import java.util.Iterator;

public class FacebookRequestList
{
	public static void GetRequestList()
	{
		new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/apprequests", null, HttpMethod.GET, new GraphRequest.Callback()
		{
			@Override
			public void onCompleted(GraphResponse response)
			{
				if (response.getError() != null)
				{
					SendError(FacebookPlatform.SEND_REQUEST_DATA_API, response.getError().getErrorMessage());
					return;
				}
				// No parsing happens here. The whole response object goes to FacebookPlatform as a
				// string.
				FacebookPlatform.Instance().SetFacebookRequestDate(response.getJSONObject().toString());
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{FacebookPlatform.SEND_REQUEST_DATA_API});
			}
		}).executeAsync();
	}

	public static void DeleteRequest(final String requestId)
	{
		// The request id is used as the path, and the DELETE is sent for that one object.
		new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + requestId, null, HttpMethod.DELETE, new GraphRequest.Callback()
		{
			@Override
			public void onCompleted(GraphResponse response)
			{
				if (response.getError() != null)
				{
					SendError(FacebookPlatform.DELETE_REQUEST_API, response.getError().getErrorMessage());
					return;
				}
				// Removal goes through the iterator so the list can change while it is walked.
				// Every entry with that id is removed, not only the first.
				Iterator<FacebookRequestData> i = FacebookPlatform.Instance().GetFacebookRequestDataList().iterator();
				while (i.hasNext())
				{
					if (requestId.equals(i.next().Request_ID))
					{
						i.remove();
					}
				}
				// The success payload carries the id, so the receiver knows which request was
				// removed.
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{FacebookPlatform.DELETE_REQUEST_API, requestId});
			}
		}).executeAsync();
	}

	/**
	 * Shared error reporting: logs the error, then sends [api, message] with the error message
	 * type.
	 */
	private static void SendError(String api, String error)
	{
		UjLog.LogErr("[FacebookRequestList] " + api + ": " + error);
		MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{api, error});
	}
}
