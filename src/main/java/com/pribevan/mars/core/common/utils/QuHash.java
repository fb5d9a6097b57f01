/*
 * Packs a value into five comma-separated fields: a random id, the value's Base64, a random part1,
 * the XXTEA.Encrypt result of the key and part1's text, and part2. It then
 * trimmed-URL-safe-encodes the whole string. Decrypt reverses this and returns empty on any failed
 * check.
 */
package com.pribevan.mars.core.common.utils;

import android.util.Log;

import com.pribevan.mars.core.common.ujrandom.Random;

public class QuHash
{
	public static String Encrypt(String value, String key)
	{
		String result = "";
		int id = Random.RandRange(0, 1000);
		int part1 = Random.RandRange(0, 1000);
        // part2 makes the three numbers sum to 5000. Example: id 120 and part1 480 give part2
        // 4400, and Decrypt rejects any other sum.
        int part2 = 5000 - (id + part1);
		try
		{
			String midpart = Base64Kit.Encode(value.getBytes());
			String autopart = XXTEA.Encrypt(key, Integer.toString(part1));
        	String ciphertext = String.format("%d,%s,%d,%s,%d", id, midpart, part1, autopart, part2);
        	byte[] bytes = ciphertext.getBytes();
        	result = Base64Kit.Trimmed_Encode(bytes);			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public static String Decrypt(String ciphertext, String key)
	{
		byte[] bytes = Base64Kit.Trimmed_Decode(ciphertext);
		if (bytes == null)
		{
			Log.e("NG", "Decrypt error 0");
			return "";
		}
		// Standard Base64 has no commas, so a valid payload splits into exactly five fields.
		String[] parts = new String(bytes).split(",");
		if (parts.length != 5)
		{
			Log.e("NG", " Decrypt error 1");
			return "";
		}
		int id = Integer.parseInt(parts[0]);
		String body = parts[1];
		int part1 = Integer.parseInt(parts[2]);
		String auto = parts[3];
		int part2 = Integer.parseInt(parts[4]);
		
		if(!XXTEA.Decrypt(auto, Integer.toString(part1)).equals(key))
		{
			Log.e("NG", " Decrypt error 2");
			return "";
		}
		
		if((id + part1 + part2) != 5000)
		{
			Log.e("NG", "Decrypt error 3");
			return "";
		}				
		
		return new String(Base64Kit.Decode(body));
	}
}
