/*
 * Gives the Google billing classes two shared helpers: the host activity from MarsMain, and a way
 * to send a callback message tagged with the Google platform agent.
 */
package com.pribevan.mars.GoogleIAB;

import android.app.Activity;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.OperationBase;

public class GoogleIABPluginBase
{
	protected Activity GetActivity()
	{
		return MarsMain.Instance().GetActivity();
	}
	protected void	SendMessage(String aucCallback, String[] aucFunction)
	{
		MarsMain.Instance().SendMessage(OperationBase.PLATFORM_GOOGLE_AGENT, aucCallback, aucFunction);
	}
}
