// Not a class of the Facebook SDK: the state the Facebook stand-ins answer from, set up by the example or a test.
// Sign-in and the share / game-request dialogs start com.facebook.FacebookActivity for result; the user's answer is that
// activity's result (e.g. shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null)), taken with the user set up here.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FacebookStandIn
{
	public static class Friend
	{
		public final String Id;
		public final String Name;
		public final boolean UsesApp;

		Friend(String id, String name, boolean usesApp)
		{
			Id = id;
			Name = name;
			UsesApp = usesApp;
		}
	}

	public static class Event
	{
		public final String Name;
		public final Double ValueToSum;
		public final Bundle Parameters;

		public Event(String name, Double valueToSum, Bundle parameters)
		{
			Name = name;
			ValueToSum = valueToSum;
			Parameters = parameters;
		}
	}

	public static String UserId;
	public static String UserName;
	// as on a first login: Facebook has the user's profile only after the login's callback
	public static boolean ProfileLate = false;
	public static final List<Friend> Friends = new ArrayList<Friend>();
	public static final List<String[]> AppRequests = new ArrayList<String[]>();
	public static final List<Event> Events = Collections.synchronizedList(new ArrayList<Event>());
	public static final Map<String, String> Posted = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	// access tokens Facebook issued: token -> user id
	public static final Map<String, String> Tokens = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	private static int _lastId = 0;

	public static void SetUser(String id, String name)
	{
		UserId = id;
		UserName = name;
	}

	public static void AddFriend(String id, String name, boolean usesApp)
	{
		Friends.add(new Friend(id, name, usesApp));
	}

	public static void AddAppRequest(String requestId, String fromId, String fromName, String createdTime)
	{
		AppRequests.add(new String[]{requestId, fromId, fromName, createdTime});
	}

	public static void Reset()
	{
		SetUser(null, null);
		ProfileLate = false;
		Friends.clear();
		AppRequests.clear();
		Events.clear();
		Posted.clear();
		Tokens.clear();
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}

	// Facebook's check of a token (Graph /me): its user while that user is signed in on the device, else null
	public static String Me(String token)
	{
		String id = Tokens.get(token);
		return id != null && id.equals(UserId) ? id : null;
	}

	public static synchronized String NextId()
	{
		return Integer.toString(++_lastId);
	}

	public static String Post(String userId, ShareContent content)
	{
		String item;
		if (content instanceof ShareLinkContent)
		{
			item = String.valueOf(((ShareLinkContent) content).getContentUrl());
		}
		else
		{
			item = "photo";
			for (SharePhoto photo : ((SharePhotoContent) content).getPhotos())
			{
				Bitmap bitmap = photo.getBitmap();
				if (bitmap == null)
				{
					throw new FacebookException("Cannot share a SharePhoto without a Bitmap or Uri set");
				}
				item += " " + bitmap.getWidth() + "x" + bitmap.getHeight();
			}
		}
		String id = userId + "_" + NextId();
		Posted.put(id, item);
		return id;
	}
}
