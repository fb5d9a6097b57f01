/*
 * Static helpers used across the SDK. They read app resources and manifest data by name, track the
 * SDK language, check input formats, show toasts, copy to the clipboard, save screenshots, hash
 * strings and read device details. Most reach the context or activity through the MarsMain
 * singleton, which must have them before these are called. Methods that touch the context, files
 * or crypto catch exceptions, log them, and return a neutral value ("", 0, null or an empty array)
 * instead of throwing.
 */
package com.pribevan.mars.core.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsDefineBase;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.view.ViewMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UjTools
{
	private static final String SDK_COMPANY = "pribevan";
	/**
	 * Null means "follow the device locale". It is set only by SetSDKLanguage and lives only for
	 * the process.
	 */
	private static String _sdkLanguage = null;

	private static Context GetContext()
	{
		return MarsMain.Instance().GetContext();
	}

	//region Resources

	public static int GetResourceId(String type, String name)
	{
		try
		{
			Context ctx = GetContext();
			// getIdentifier returns 0 when no resource has that name. Callers treat 0 as
			// "missing".
			return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
		}
		catch (Exception e)
		{
			UjLog.LogErr("GetResourceId " + type + "/" + name, e);
			return 0;
		}
	}

	public static String GetStringResource(String name)
	{
		int id = GetResourceId("string", name);
		if (id == 0)
		{
			UjLog.LogWarn("string resource not found: " + name);
			// An empty result means missing or unreadable. A string resource whose text is empty
			// looks the same.
			return "";
		}
		try
		{
			return GetContext().getString(id);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static String[] GetStringArrayResource(String name)
	{
		int id = GetResourceId("array", name);
		// There is no check for id 0 here. Looking up id 0 throws NotFoundException, which lands
		// in the catch and gives an empty array.
		try
		{
			return GetContext().getResources().getStringArray(id);
		}
		catch (Exception e)
		{
			UjLog.LogWarn("string-array resource not found: " + name);
			return new String[0];
		}
	}

	public static int GetIntResource(String name)
	{
		int id = GetResourceId("integer", name);
		try
		{
			return GetContext().getResources().getInteger(id);
		}
		catch (Exception e)
		{
			UjLog.LogWarn("integer resource not found: " + name);
			return 0;
		}
	}

	public static int GetColorResource(String name)
	{
		// The fallback 0 is also a valid ARGB color: fully transparent black.
		int id = GetResourceId("color", name);
		try
		{
			return GetContext().getResources().getColor(id);
		}
		catch (Exception e)
		{
			UjLog.LogWarn("color resource not found: " + name);
			return 0;
		}
	}

	public static Drawable GetImageResource(String name)
	{
		int id = GetResourceId("drawable", name);
		if (id == 0)
		{
			return null;
		}
		try
		{
			return GetContext().getResources().getDrawable(id);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static int GetAlertDialogStyle()
	{
		return GetResourceId("style", "UjAlertDialogStyle");
	}

	public static String GetMetaData(String key)
	{
		try
		{
			Context ctx = GetContext();
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none. Non-string values are turned into
			// text, so an integer 123 returns "123".
			Object value = info.metaData == null ? null : info.metaData.get(key);
			return value == null ? "" : value.toString();
		}
		catch (Exception e)
		{
			UjLog.LogErr("GetMetaData " + key, e);
			return "";
		}
	}

	public static String GetApplicationName(Context context)
	{
		try
		{
			return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static String GetBundleVersion()
	{
		try
		{
			Context ctx = GetContext();
			String version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static int getOrientation()
	{
		try
		{
			return GetContext().getResources().getConfiguration().orientation;
		}
		catch (Exception e)
		{
			return Configuration.ORIENTATION_UNDEFINED;
		}
	}

	//endregion

	//region Language

	public static String GetSDKLanguage()
	{
		// An explicit setting wins. Otherwise the value is worked out again from the default
		// Locale on each call. Only Chinese keeps its region: zh/TW gives "zh-TW", while en/US
		// gives "en".
		if (_sdkLanguage != null)
		{
			return _sdkLanguage;
		}
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		if ("zh".equals(lang) && !locale.getCountry().isEmpty())
		{
			return lang + "-" + locale.getCountry();
		}
		return lang;
	}

	public static void SetSDKLanguage(String lang)
	{
		// Stored before applying, so GetSDKLanguage reports the new value even if the
		// configuration update below fails.
		_sdkLanguage = lang;
		try
		{
			Resources res = GetContext().getResources();
			Configuration config = res.getConfiguration();
			config.setLocale(Locale.forLanguageTag(lang));
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
		catch (Exception e)
		{
			UjLog.LogErr("SetSDKLanguage " + lang, e);
		}
	}

	public static String LanguageCodeConverter(String lang)
	{
		// Example: "zh-TW" becomes "zh_TW", and null becomes "".
		return lang == null ? "" : lang.replace('-', '_');
	}

	public static String GetMarsSettingWithSDKLanguage(String key)
	{
		// Example: key "FAQ" with language "zh-TW" tries "FAQ_zh_TW" first, then "FAQ" when that
		// is missing or empty.
		String value = GetStringResource(key + "_" + LanguageCodeConverter(GetSDKLanguage()));
		return value.isEmpty() ? GetStringResource(key) : value;
	}

	public static String GetSDKCompany()
	{
		return SDK_COMPANY;
	}

	public static boolean IsAskUserRuleEnabled()
	{
		// These flags are set from the server settings. Only the exact value 1 turns them on.
		return MarsDefine.ENABLE_ASK_USERRULE == 1;
	}

	public static boolean IsAskPrivacyEnabled()
	{
		return MarsDefine.ENABLE_ASK_PRIVACY == 1;
	}

	//endregion

	//region Input checks

	public static boolean CheckPlayerIdFormat(String playerId)
	{
		// The whole string must match. Example: "abc" fails (3 characters) and "abc_1" fails
		// (underscore).
		return playerId != null && playerId.matches("[A-Za-z0-9]{4,20}");
	}

	public static boolean CheckPasswordFormat(String password)
	{
		// 6 to 16 ASCII letters or digits, with no other characters.
		return password != null && password.matches("[A-Za-z0-9]{6,16}");
	}

	public static boolean IsEmailAddress(String address)
	{
		return address != null && Patterns.EMAIL_ADDRESS.matcher(address).matches();
	}

	//endregion

	//region UI

	public static void SafeToast(final String msg)
	{
		// The global ToastSwitch silences every toast sent through here, including the ones from
		// CopyToClipboard and CheckNetworkConnection.
		if (!MarsDefineBase.ToastSwitch)
		{
			return;
		}
		try
		{
			final Activity activity = MarsMain.Instance().GetActivity();
			// Posted to the UI thread so this can be called from any thread. A null activity
			// throws here and is caught by the outer handler.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						ToastCompat.show(activity, msg, Toast.LENGTH_SHORT);
					}
					catch (Exception e)
					{
						UjLog.LogErr("SafeToast " + msg, e);
					}
				}
			});
		}
		catch (Exception e)
		{
			UjLog.LogErr("SafeToast " + msg, e);
		}
	}

	public static void CopyToClipboard(String label, String text, String toastMsg)
	{
		try
		{
			ClipboardManager clipboard = (ClipboardManager) GetContext().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
			// Toasts only after the clip is set. If setting it throws, no toast is shown.
			SafeToast(toastMsg);
		}
		catch (Exception e)
		{
			UjLog.LogErr("CopyToClipboard", e);
		}
	}

	// the activity with the SDK's screens on top; fileName "" = Screenshot_<time>.png; inAppFolder false = public Pictures folder (needs the storage permission), true = the app's own pictures folder
	public static void Screenshot(String fileName, boolean inAppFolder)
	{
		try
		{
			Activity activity = MarsMain.Instance().GetActivity();
			View view = activity.getWindow().getDecorView();
			// The window must already be laid out. A width or height of 0 makes createBitmap
			// throw, which is caught and logged.
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			view.draw(canvas);
			Dialog dialog = ViewMgr.Instance().GetDialog();
			if (dialog.isShowing())
			{
				// Drawn after the activity view, so an open SDK dialog covers it in the image.
				dialog.getWindow().getDecorView().draw(canvas);
			}

			File folder = inAppFolder ? activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
					: Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			folder.mkdirs();
			// A non-empty name is used as-is, so the caller supplies the extension. An existing
			// file with that name is overwritten.
			File file = new File(folder, fileName.isEmpty() ? "Screenshot_" + System.currentTimeMillis() + ".png" : fileName);
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// Registers the file so gallery apps can list it.
			MediaScannerConnection.scanFile(activity, new String[] { file.getAbsolutePath() }, null, null);
			UjLog.LogInfo("Screenshot saved: " + file.getAbsolutePath());
		}
		catch (Exception e)
		{
			UjLog.LogErr("Screenshot", e);
		}
	}

	public static boolean CheckNetworkConnection()
	{
		try
		{
			if (NetworkAgentBase.isConnected())
			{
				return true;
			}
		}
		catch (Exception e)
		{
			UjLog.LogErr("CheckNetworkConnection", e);
		}
		// Reached both when the check says offline and when it throws. The user sees the
		// NetworkConError text, and false is returned.
		SafeToast(GetStringResource("NetworkConError"));
		return false;
	}

	//endregion

	//region Crypto and device

	public static String Hash_Hmac(String algorithm, String data, String key)
	{
		try
		{
			Mac mac = Mac.getInstance(algorithm);
			// Both the key and the data are encoded as UTF-8, and the algorithm name serves both
			// Mac and the key spec. Example: "HmacSHA256" gives 64 lowercase hex characters. An
			// unknown algorithm gives "".
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), algorithm));
			return ToHex(mac.doFinal(data.getBytes("UTF-8")));
		}
		catch (Exception e)
		{
			UjLog.LogErr("Hash_Hmac " + algorithm, e);
			return "";
		}
	}

	public static String MD5_Encrypt(String data)
	{
		try
		{
			// Gives 32 lowercase hex characters, or "" on failure.
			return ToHex(MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8")));
		}
		catch (Exception e)
		{
			UjLog.LogErr("MD5_Encrypt", e);
			return "";
		}
	}

	private static String ToHex(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
		{
			// Masking turns the signed byte into 0 to 255. Example: byte -1 becomes 255, which
			// prints as "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static String GetTimeStamp()
	{
		// Whole seconds since the epoch, as decimal text.
		return String.valueOf(System.currentTimeMillis() / 1000L);
	}

	public static String GetIPv4Address()
	{
		try
		{
			// Returns the first non-loopback IPv4 address in enumeration order, or "" when there
			// is none. The interface order is not specified.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				for (InetAddress address : Collections.list(ni.getInetAddresses()))
				{
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
					{
						return address.getHostAddress();
					}
				}
			}
		}
		catch (Exception e)
		{
			UjLog.LogErr("GetIPv4Address", e);
		}
		return "";
	}

	//endregion
}
