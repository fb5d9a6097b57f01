/*
 * Round-trips a guest's host profile through RealTimeVoicePlatform: the profile is committed, read
 * back with an empty image list, an image is uploaded and then deleted twice. Each step's answer
 * is checked against the next message the game receives, so the steps must run in this order.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.RealTimeVoicePlatform;

import org.json.JSONArray;
import org.junit.Test;

public class HostInfoTest extends SdkTestBase
{
	private static final String PROFILE = "{\"height\":\"170\",\"signature\":\"hello\"}";

	@Test
	public void HostProfileAndRecentImagesRoundTrip() throws Exception
	{
		GuestLogin();
		String host = LoginMgr.Instance().GetPlayerID();
		RealTimeVoicePlatform.CommitHostInfo(host, PROFILE);
		assertArrayEquals(new String[] { "1" }, AwaitMessage("10", "3"));
		RealTimeVoicePlatform.CheckHostInfo(host);
		assertArrayEquals(new String[] { host, "1", PROFILE, "[]" }, AwaitMessage("10", "1"));
		MarsPlatform.UploadRecentImage("", "", new byte[1024]);
		// The upload is answered by a host-info message whose fourth field is a JSON array of
		// image names; its first entry, prefixed with the host id and a slash, is the path the
		// delete call takes.
		String image = new JSONArray(AwaitMessage("10", "1")[3]).getString(0);
		RealTimeVoicePlatform.DeleteRecentImage(host + "/" + image);
		assertArrayEquals(new String[] { "1" }, AwaitMessage("10", "4"));
		assertArrayEquals(new String[] { host, "3", PROFILE, "[]" }, AwaitMessage("10", "1"));
		RealTimeVoicePlatform.DeleteRecentImage(host + "/" + image);
		// A second delete of the same path answers "0", where the first answered "1".
		assertArrayEquals(new String[] { "0" }, AwaitMessage("10", "4"));
	}
}
