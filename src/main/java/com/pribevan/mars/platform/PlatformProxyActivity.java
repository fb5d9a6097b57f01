/*
 * Runs a short-lived activity that shares one image file through another app and then reports the
 * outcome. onCreate reads the target package, image path and request code from the intent extras
 * and calls ShareByApp. If the target app is not installed, ShareByApp opens its store page.
 * Otherwise it sends an image intent addressed to that package. onActivityResult logs and toasts
 * the result by request code, forwards Instagram outcomes as messages through MarsMain, and then
 * finishes the activity. The static _activity is set in onCreate, and both ShareByApp and
 * VerificateApp depend on it.
 */
package com.pribevan.mars.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;

import java.io.File;
import java.util.List;

@SuppressWarnings("deprecation")
public class PlatformProxyActivity extends Activity
{
	/**
	 * These values are passed as request codes to startActivityForResult, and onActivityResult
	 * branches on them.
	 */
	public static final int INSTALL_APP = 0;
	public static final int INSTAGRAM_SHAREPHOTO = 1;
	public static final int FACEBOOK_SHAREPHOTO = 2;
	public static final int TWITTER_SHAREPHOTO = 3;
	
	/**
	 * Set in onCreate. VerificateApp is static and reads it, so calling VerificateApp before any
	 * onCreate throws NullPointerException.
	 */
	private static Activity _activity = null;
	public static final String FACEBOOK = "com.facebook.katana";
	public static final String INSTAGRAM = "com.instagram.android";
	public static final String TWITTER = "com.twitter.android";
    

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_activity = this;
		// If the intent has no extras, bundle is null and the next line throws. A missing
		// "protocol" reads as 0, which equals INSTALL_APP.
		Bundle bundle = getIntent().getExtras();
		String appPackage = bundle.getString("appPackage");
		String imgPath = bundle.getString("imgPath");
		int protocol = bundle.getInt("protocol");

        
		ShareByApp(appPackage, imgPath, protocol);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == TWITTER_SHAREPHOTO)
		{
			
			if (resultCode == Activity.RESULT_OK)

			{ //Twitter Share
				UjLog.LogInfo("Twitter SharePhoto Success");
				UjTools.SafeToast("Twitter SharePhoto Success");
				if(data != null)
					UjLog.LogInfo("data:" + data.getDataString());
			}
			else if (resultCode == Activity.RESULT_CANCELED)

			{
				UjLog.LogInfo("Twitter SharePhoto Cancel");
				UjTools.SafeToast("Twitter SharePhoto Cancel");
				if(data != null)
					UjLog.LogInfo("data:" + data.getDataString());
			}

			else if (resultCode == Activity.RESULT_FIRST_USER)

			{
				
				UjLog.LogInfo("Twitter SharePhoto first user");
				UjTools.SafeToast("Twitter SharePhoto first user");
				if(data != null)
					UjLog.LogInfo("data:" + data.getDataString());
			}
		}
		else if(requestCode == FACEBOOK_SHAREPHOTO)
		{
			
			  if (resultCode == Activity.RESULT_OK)

			  { //FB Share
			      UjLog.LogInfo("Facbook SharePhoto Success");
			      UjTools.SafeToast("Facbook SharePhoto Success");
					if(data != null)
				  UjLog.LogInfo("data:" + data.getDataString());
			  }
			  else if (resultCode == Activity.RESULT_CANCELED)

			  {
			      UjLog.LogInfo("Facbook SharePhoto Cancel");
			      UjTools.SafeToast("Facbook SharePhoto Cancel");
					if(data != null)
				  UjLog.LogInfo("data:" + data.getDataString());
			  }

			 else if (resultCode == Activity.RESULT_FIRST_USER)

			 {
			      
			     UjLog.LogInfo("Facbook SharePhoto first user");
			     UjTools.SafeToast("Facbook SharePhoto first user");
					if(data != null)
				  UjLog.LogInfo("data:" + data.getDataString());
			 }
		}
		else if(requestCode == INSTAGRAM_SHAREPHOTO)
		{
			if (resultCode == Activity.RESULT_OK)

			{ 
				UjLog.LogInfo("Instagram SharePhoto Success");
				// A success reply is sent to the Instagram agent with SharePhoto_API as its single
				// argument.
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_INSTAGRAM_AGENT,InstagramPlatform.INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{InstagramPlatform.SharePhoto_API});
				if(data != null)
					UjLog.LogInfo("data:" + data.getDataString());
			}
			else if (resultCode == Activity.RESULT_CANCELED)

			{

				// Cancel sends the same success message, for the reason given in the log text.
				UjLog.LogInfo("Instagram SharePhoto Cancel, but there is no success event, so send success message");
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_INSTAGRAM_AGENT,InstagramPlatform.INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{InstagramPlatform.SharePhoto_API});
				if(data != null)
					UjLog.LogInfo("data:" + data.getDataString());
			}

			else if (resultCode == Activity.RESULT_FIRST_USER)

			{

				// This result code is only logged; no message is sent.
				UjLog.LogInfo("Instagram SharePhoto first user");
				if(data != null)
					UjLog.LogInfo("data:" + data.getDataString());
			}
		}
		else
		{
			// Any other request code lands here, including INSTALL_APP's 0 from the store page,
			// and is reported as an Instagram share error.
			UjLog.LogErr("requestCode =" + requestCode + ",resultCode=" + resultCode);
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_INSTAGRAM_AGENT,InstagramPlatform.INSTAGRAM_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{InstagramPlatform.SharePhoto_API});
		}
		// The activity ends after every result so it does not remain on the back stack.
		finish();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	public void ShareByApp(String AppPackage ,String imgPath ,int protocol)
	{
        if (VerificateApp(AppPackage) == false)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + AppPackage));

            _activity.startActivityForResult(intent,INSTALL_APP);

        }
        else
        {

            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.setType("image/*");

			// From API 24 (N), the image is shared as a FileProvider content URI. Older versions
			// pass a plain file URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
				File file = new File(imgPath);
				// The authority must match a provider declared in the app manifest under
				// packageName + ".provider", or getUriForFile throws IllegalArgumentException.
				Uri uri = FileProvider.getUriForFile(getApplicationContext(),
						getApplicationContext().getPackageName() + ".provider",
						file);

				// The query runs before setPackage, so every activity that can receive an image
				// send is granted access to the URI, not only the target app.
				List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				for (ResolveInfo resolveInfo : resInfoList)
				{
					String packageName = resolveInfo.activityInfo.packageName;
					UjLog.LogInfo("[grantUriPermission] for [" + packageName + "]permission: Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION");
					grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}

				UjLog.LogInfo("Caminho download image path," + imgPath);
				UjLog.LogInfo("Caminho download image file uri," + Uri.parse("file://" + imgPath));
				UjLog.LogInfo("Caminho download image content uri," + Uri.parse("content://" + imgPath));
				UjLog.LogInfo("Caminho download image FileProvider uri," + uri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				// Restricting the intent to the target package skips the chooser and opens that
				// app directly.
				intent.setPackage(AppPackage);
				_activity.startActivityForResult(intent,protocol);
            }
            else
            {
				UjLog.LogInfo("Caminho download image path," + imgPath);
				UjLog.LogInfo("Caminho download image file uri," + Uri.parse("file://" + imgPath));
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imgPath));
				intent.setPackage(AppPackage);
				_activity.startActivityForResult(intent,protocol);
            }
        }
    }
    
    public static boolean VerificateApp(String appPackage)
    {
    	boolean bIsOpenApp = false;
    	try
    	{
    		// getApplicationInfo throws NameNotFoundException for a package that is not installed,
    		// which the catch turns into false.
    		_activity.getPackageManager().getApplicationInfo(appPackage, 0);
    		bIsOpenApp = true;
    		
    	}catch (PackageManager.NameNotFoundException e)
    	{
    		bIsOpenApp = false;
    	}
    	return bIsOpenApp;
    }

}
