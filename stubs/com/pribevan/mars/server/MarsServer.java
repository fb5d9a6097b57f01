// Stand-in for the Mars servers (the SDK maker's backend, not served here): HTTP transport and wire coding of protocol.md §1-§2.
package com.pribevan.mars.server;

import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.QuHash;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.XXTEA;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MarsServer extends MarsService
{
	private static final String REQUEST_KEY = XXTEA.Encrypt("=8sw", "&3jax");
	private static final String REPLY_KEY = XXTEA.Encrypt("atu", "8*+=");
	private static final String WEB_API_SECRET = "YOUR_WEB_API_SECRET";
	private static final String BOUNDARY = "--*****";
	private static final Pattern NAME = Pattern.compile(" name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
	private HttpServer _http;
	private volatile boolean _emptyMarsReplies = false;

	public static MarsServer Start(int port)
	{
		MarsServer server = new MarsServer();
		server._base = "http://127.0.0.1:" + port;
		try
		{
			server._http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		for (String path : new String[] { "/mars", "/webapi", "/voice/upload", "/voice/download", "/image/personal", "/image/message" })
			server._http.createContext(path, server::Handle);
		server._http.start();
		return server;
	}

	// from now on the Mars requests get an empty reply (one the SDK cannot decrypt)
	public void SetEmptyMarsReplies(boolean empty)
	{
		_emptyMarsReplies = empty;
	}

	public void Stop()
	{
		_http.stop(0);
	}

	private void Handle(HttpExchange exchange) throws IOException
	{
		int code = 200;
		byte[] reply;
		try
		{
			reply = Answer(exchange);
		}
		catch (RuntimeException | JSONException e)
		{
			code = 500;
			reply = new byte[0];
		}
		if (reply == null)
		{
			code = 404;
			reply = new byte[0];
		}
		exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}

	private byte[] Answer(HttpExchange exchange) throws IOException, JSONException
	{
		String context = exchange.getHttpContext().getPath();
		String path = exchange.getRequestURI().getPath();
		if (context.equals("/voice/download"))
			return Download(path.length() > context.length() ? path.substring(context.length() + 1) : "");
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (!context.equals("/mars") && !context.equals("/webapi"))
		{
			Map<String, String> fileNames = new HashMap<>();
			Map<String, byte[]> parts = Multipart(body, fileNames);
			String fileName = Objects.toString(fileNames.get("upload_file"), "");
			return Utf8(Upload(context, fileName, parts).toString());
		}
		String text = body.length > 0 ? new String(body, StandardCharsets.ISO_8859_1) : Objects.toString(exchange.getRequestURI().getRawQuery(), "");
		Map<String, String> form = new HashMap<>();
		for (String pair : text.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String signed = form.get("signedRequest");
		if (signed != null)
		{
			String encoded = signed.substring(signed.indexOf('.') + 1);
			// the game WebApi only answers requests signed with its secret (the SDK's placeholder one)
			if (!signed.equals(Base64Kit.Urlsafe_Encode(Utf8(UjTools.Hash_Hmac("HmacSHA256", encoded, WEB_API_SECRET))) + "." + encoded))
				return null;
			String payload = new String(Base64Kit.Urlsafe_Decode(encoded), StandardCharsets.UTF_8);
			return Utf8(AnswerGame(new JSONObject(payload)).toString());
		}
		if (_emptyMarsReplies)
			return new byte[0];
		String json;
		try
		{
			json = QuHash.Decrypt(form.getOrDefault("p", ""), REQUEST_KEY);
		}
		catch (RuntimeException e)
		{
			json = "";
		}
		return Utf8(QuHash.Encrypt(LeftOut(AnswerMars(json)).toString(), REPLY_KEY));
	}

	private static byte[] Utf8(String text)
	{
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, byte[]> Multipart(byte[] body, Map<String, String> fileNames)
	{
		Map<String, byte[]> parts = new HashMap<>();
		byte[] boundary = BOUNDARY.getBytes(StandardCharsets.ISO_8859_1);
		byte[] delimiter = ("\r\n" + BOUNDARY).getBytes(StandardCharsets.ISO_8859_1);
		int pos = IndexOf(body, boundary, 0);
		while (pos >= 0 && pos + boundary.length + 2 <= body.length && body[pos + boundary.length] != '-')
		{
			int head = pos + boundary.length + 2;
			int headEnd = IndexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			int end = headEnd < 0 ? -1 : IndexOf(body, delimiter, headEnd + 4);
			if (end < 0)
				break;
			String header = new String(body, head, headEnd - head, StandardCharsets.ISO_8859_1);
			Matcher name = NAME.matcher(header);
			Matcher fileName = FILENAME.matcher(header);
			if (name.find())
			{
				parts.put(name.group(1), Arrays.copyOfRange(body, headEnd + 4, end));
				if (fileName.find())
					fileNames.put(name.group(1), fileName.group(1));
			}
			pos = end + 2;
		}
		return parts;
	}

	private static int IndexOf(byte[] data, byte[] pattern, int from)
	{
		for (int i = from; i <= data.length - pattern.length; i++)
		{
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j])
				j++;
			if (j == pattern.length)
				return i;
		}
		return -1;
	}
}
