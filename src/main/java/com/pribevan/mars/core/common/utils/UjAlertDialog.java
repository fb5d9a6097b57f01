/*
 * Singleton that shows an app-titled alert on the UI thread with a confirm button, plus a cancel
 * button for ConfirmWithCancel, and reports clicks through Event. On API 21 and above it builds
 * the support-library dialog; below that, the framework dialog. Each kind has its own field, so
 * IsShowing and DoDismiss look only at the one matching the running API level. Only the latest
 * dialog is held.
 */
package com.pribevan.mars.core.common.utils;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import com.pribevan.mars.core.MarsMain;

public class UjAlertDialog
{
	/**
	 * Both callbacks run on the UI thread from the button listeners.
	 */
	public interface Event
	{
		void OnConfirm();
		void OnCancel();
	}
	
	public enum Type
    {
		ConfirmOnly,
    	ConfirmWithCancel,
    }
	
	private static UjAlertDialog _instance;
	private AlertDialog alertDialogV7 = null;
	private android.app.AlertDialog alertDialog = null;
	
    /**
     * Lazily created on the first call and shared afterward.
     */
    public static UjAlertDialog Instance()
	{
		if(_instance == null)
			_instance = new UjAlertDialog();
		
		return _instance;
	}
    
	public void Create(String msg, Event event)
	{
		Create(msg, event, Type.ConfirmWithCancel);
	}
	
    public void Create(final String msg, final Event _event, final Type type)
	{
		// The style is read on the calling thread, then captured for the posted Runnable.
		final int dialogStyle = UjTools.GetAlertDialogStyle();
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (Build.VERSION.SDK_INT >= 21)
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(MarsMain.Instance().GetActivity(), dialogStyle);

					if (type == Type.ConfirmOnly)
					{
						builder.setMessage(msg)
						.setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								_event.OnConfirm();
							}
						});
					}
					else if (type == Type.ConfirmWithCancel)
					{
						builder.setMessage(msg)
						.setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								_event.OnConfirm();
							}

						})
						.setNegativeButton(UjTools.GetStringResource("UjAlertDialogCancel"), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								_event.OnCancel();
							}
						});
					}

					// Back or an outside touch closes the dialog without calling either Event
					// method, because no cancel listener is set.
					builder.setCancelable(true);

					// If the icon lookup throws NameNotFoundException, the title is already set
					// and the dialog still shows, just without the app icon.
					try
					{
						builder.setTitle(UjTools.GetApplicationName(MarsMain.Instance().GetContext()));
						builder.setIcon(MarsMain.Instance().GetContext().getPackageManager().getApplicationIcon(MarsMain.Instance().GetContext().getPackageName()));
						UjLog.LogInfo(MarsMain.Instance().GetContext().getPackageName() + " icon: " + MarsMain.Instance().GetContext().getPackageManager().getDefaultActivityIcon().getCurrent().toString());
					}
					catch (PackageManager.NameNotFoundException e)
					{
						e.printStackTrace();
					}
					
					// Overwrites the reference to any earlier dialog, so IsShowing and DoDismiss
					// reach only this one.
					alertDialogV7 = builder.create();
					alertDialogV7.show();
				}
				else
				{
					final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MarsMain.Instance().GetActivity(), dialogStyle);

					if (type == Type.ConfirmOnly)
					{
						builder.setMessage(msg)
						.setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								_event.OnConfirm();
							}
						});
					}
					else if (type == Type.ConfirmWithCancel)
					{
						builder.setMessage(msg)
						.setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								_event.OnConfirm();
							}

						})
						.setNegativeButton(UjTools.GetStringResource("UjAlertDialogCancel"), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								_event.OnCancel();
							}
						});
					}

					// Same cancel behavior as the API 21 branch: no Event callback on back or
					// outside touch.
					builder.setCancelable(true);

					try
					{
						builder.setTitle(UjTools.GetApplicationName(MarsMain.Instance().GetContext()));
						builder.setIcon(MarsMain.Instance().GetContext().getPackageManager().getApplicationIcon(MarsMain.Instance().GetContext().getPackageName()));
						UjLog.LogInfo(MarsMain.Instance().GetContext().getPackageName() + " icon: " + MarsMain.Instance().GetContext().getPackageManager().getDefaultActivityIcon().getCurrent().toString());
					}
					catch (PackageManager.NameNotFoundException e)
					{
						e.printStackTrace();
					}
					
					alertDialog = builder.create();
					alertDialog.show();
				}
			}
		});
	}
    
    /**
     * The field is read on the caller's thread, while Create assigns it later on the UI thread, so
     * a call right after Create can still return false.
     */
    public boolean IsShowing()
	{
    	if (Build.VERSION.SDK_INT >= 21)
		{
    		if (alertDialogV7 != null)
    			return alertDialogV7.isShowing();
    		else
    			return false;
		}
    	else
    	{
    		if (alertDialog != null)
    			return alertDialog.isShowing();
    		else
    			return false;
    	}
	}
    
    /**
     * Does nothing when no dialog of the current API's kind has been created.
     */
    public void DoDismiss()
	{
    	if (Build.VERSION.SDK_INT >= 21)
		{
    		if (alertDialogV7 != null)
    			alertDialogV7.dismiss();
		}
    	else
    	{
    		if (alertDialog != null)
    			alertDialog.dismiss();
    	}
	}

}
