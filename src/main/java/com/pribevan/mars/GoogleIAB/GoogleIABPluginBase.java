package com.pribevan.mars.GoogleIAB;

import android.app.Activity;

import com.pribevan.mars.core.MarsMain;

public class GoogleIABPluginBase
{
	protected Activity GetActivity()
	{
		return MarsMain.Instance().GetActivity();
	}
	protected void	SendMessage(String aucCallback, String[] aucFunction)
	{
		MarsMain.Instance().SendMessage("2", aucCallback, aucFunction);
	}
}
