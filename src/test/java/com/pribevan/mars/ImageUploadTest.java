/*
 * Uploads a personal image and a message image as a guest, and checks the answers the game
 * receives. An over-size personal image is refused, and normal uploads return their stored paths.
 * Upload URLs pointing at a server that answers 404 turn both uploads into failures carrying that
 * status.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.MarsPlatform;

import org.junit.Test;

public class ImageUploadTest extends SdkTestBase
{
	@Test
	public void PersonalAndMessageImagesAreUploaded()
	{
		GuestLogin();
		// 300 * 1024 + 1 bytes is refused with "0","10", while the 1024-byte image below is
		// accepted.
		MarsPlatform.UploadPersonalImage("Avatar", "s1", "c1", new byte[300 * 1024 + 1]);
		assertArrayEquals(new String[] { "0", "10" }, AwaitMessage("1", "17"));
		MarsPlatform.UploadPersonalImage("Avatar", "s1", "c1", new byte[1024]);
		String[] personal = AwaitMessage("1", "17");
		assertEquals("1", personal[0]);
		assertTrue(personal[1].startsWith("Avatar/" + LoginMgr.Instance().GetPlayerID() + "_s1_c1"));
		MarsPlatform.UploadMessageImage(new byte[2048], new byte[256]);
		String[] message = AwaitMessage("1", "18");
		assertEquals("1", message[0]);
		// The two returned paths differ only in the leading letter of the last segment: for
		// "a/b/Lx" the second path must be "a/b/Sx".
		assertEquals(message[1].replaceFirst("/L([^/]+)$", "/S$1"), message[2]);
		// upload servers that answer 404: the game gets failed uploads
		LoginMgr.Instance().SetImagePersonalUploadURL("http://127.0.0.1:18080/none");
		LoginMgr.Instance().SetImageMessageUploadURL("http://127.0.0.1:18080/none");
		MarsPlatform.UploadPersonalImage("Avatar", "s1", "c1", new byte[1024]);
		assertArrayEquals(new String[] { "0", "404" }, AwaitMessage("1", "17"));
		MarsPlatform.UploadMessageImage(new byte[2048], new byte[256]);
		assertArrayEquals(new String[] { "0", "404" }, AwaitMessage("1", "18"));
	}
}
