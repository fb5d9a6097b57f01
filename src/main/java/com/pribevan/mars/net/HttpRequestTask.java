/*
 * Runs one GET request on the AsyncTask background thread, using only the first URL given. On
 * completion it logs the result as "HTTP <code> <body>", or null if any exception was thrown.
 */
package com.pribevan.mars.net;

import android.os.AsyncTask;

import com.pribevan.mars.core.common.utils.UjLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestTask extends AsyncTask<String, Void, String>
{
	@Override
	protected String doInBackground(String... urls)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(NetworkDefine.NETWORK_UJMSDK_REQUEST_TIMEOUT);
			connection.setReadTimeout(NetworkDefine.NETWORK_UJMSDK_REQUEST_TIMEOUT);
			int code = connection.getResponseCode();
			// Codes of 400 and up are read from the error stream. A null stream gives just the
			// status prefix, e.g. "HTTP 404 ".
			InputStream stream = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (stream == null)
				return "HTTP " + code + " ";
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			// readLine drops line breaks, so a multi-line body comes back joined into one line.
			while ((line = reader.readLine()) != null)
			{
				body.append(line);
			}
			reader.close();
			return "HTTP " + code + " " + body;
		}
		catch (Exception e)
		{
			UjLog.LogErr("HttpRequestTask", e);
			return null;
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}

	@Override
	protected void onPostExecute(String result)
	{
		UjLog.LogInfo("HttpRequestTask response: " + result);
	}
}
