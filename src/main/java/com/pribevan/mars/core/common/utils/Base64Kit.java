/*
 * Wraps Android Base64 with NO_WRAP so output has no line breaks. It adds a URL-safe form, which
 * swaps + and / for - and _, and a trimmed form, which drops trailing = padding on encode and
 * restores it before decoding. Private pad and trim helpers support these forms.
 */
package com.pribevan.mars.core.common.utils;

import android.util.Base64;

public class Base64Kit
{
	// Base64 url safe normal encode
	public static String Trimmed_Encode(byte[] bytesToEncode)
	{
		return TrimEnd(Urlsafe_Encode(bytesToEncode), '=');
	}

	// Base64 url safe normal decode
	public static byte[] Trimmed_Decode(String s64)
	{
		// Any failure, including a null or malformed input, yields null instead of an exception.
		try	
		{
			String s = s64.replace('-', '+').replace('_', '/').trim();
			// Pads to the next multiple of 4. A 6-char input gets (4 - 2) % 4 = 2 '=' and becomes
			// 8 chars; an 8-char input gets (4 - 0) % 4 = 0.
			s = Base64Kit.PadRight(s, (s.length() + (4 - (s.length() % 4)) % 4), '='); // 補=,再進行decode
			return Base64Kit.Decode(s);
		}
		catch (Exception e)
		{
		}
		return null;
	}
	
	// normal encode
	public static String Encode(byte[] bytesToEncode)
	{
		return Base64.encodeToString(bytesToEncode, Base64.NO_WRAP);
	}

	// normal decode
	public static byte[] Decode(String s64)
	{
		return Base64.decode(s64, Base64.NO_WRAP);
	}
	
	// encode to url safe
	public static String Urlsafe_Encode(byte[] bytesToEncode)
	{
		String encoded = Base64.encodeToString(bytesToEncode, Base64.NO_WRAP);
		return encoded.replace('+', '-').replace('/', '_');
	}

	// decode url safe
	public static byte[] Urlsafe_Decode(String s64)
	{
		String base64 = s64.replace('-', '+').replace('_', '/');
		return Base64.decode(base64, Base64.NO_WRAP);
	}

	private static String PadRight(String sInput, int iLength, char kPadChar)
	{
		// Left-justifies through the format width, then turns every space into the pad char, so
		// spaces already in the input become pad chars too.
		return String.format("%1$-" + iLength + "s", sInput).replace(' ', kPadChar);
	}

	private static String PadLeft(String sInput, int iLength, char kPadChar)
	{
		return String.format("%1$" + iLength + "s", sInput).replace(' ', kPadChar);
	}

	private static String TrimEnd2(String sInput, String sTrimChars)
	{
		if (sInput.endsWith(sTrimChars))
		{
			int keepSize = sInput.length() -  sTrimChars.length();
			return sInput.substring(0, keepSize);
		}
		return sInput;
	}

	// Trim the left characters
	private static String TrimFront(String sInput, char kTrimChar)
	{
		if (sInput.isEmpty())
			return sInput;

		int iHead = 0;
		// Surrounding whitespace is removed both before and after the trim char is stripped.
		String t = sInput.trim();
		while (iHead < t.length() && t.charAt(iHead) == kTrimChar)
			iHead++;

		return t.substring(iHead).trim();
	}

	// Trim the right characters
	private static String TrimEnd(String sInput, char kTrimChar)
	{
		if (sInput.isEmpty())
			return sInput;

		String t = sInput.trim();
		int iTail = t.length() - 1;
		// When every character is the trim char, the iTail < 0 check returns empty, so an all-'='
		// string yields "".
		while (t.charAt(iTail) == kTrimChar)
		{
			iTail--;
			if (iTail < 0)
				return "";
		}

		return t.substring(0, iTail + 1).trim();
	}

	// Trim the right & left characters
	public static String TrimAll(String sInput, char kTrimChar)
	{
		return TrimEnd(TrimFront(sInput, kTrimChar), kTrimChar);
	}

}
