/*
 * Checks whether a package is installed by querying the activity's package manager. When the
 * package is absent, it opens the market listing for that package from the UI thread.
 */
package com.pribevan.mars.core.common;

import android.content.Intent;
import android.net.Uri;

import com.pribevan.mars.core.MarsMain;

public class PackageManager {

	public static void InstallAPP(final String AppPackage)
	{
		if (!VerificateApp(AppPackage))
		{
			MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run() {

					Intent result = new Intent(Intent.ACTION_VIEW);
					result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					result.setData(Uri.parse("market://details?id=" + AppPackage));

					MarsMain.Instance().GetActivity().startActivity(result);
				}
			});
		}
	}
	
	public static boolean VerificateApp(String AppPackage)
	{
		try
		{
			// getApplicationInfo throws NameNotFoundException for an absent package, which leads
			// to the false result below.
			MarsMain.Instance().GetActivity().getPackageManager().getApplicationInfo(AppPackage, 0 );
			return true;
		} 
		catch( android.content.pm.PackageManager.NameNotFoundException e )
		{

		}
		return false;
	}
}
