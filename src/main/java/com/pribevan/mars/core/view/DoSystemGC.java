/*
 * Background task that sleeps 500 ms, then requests garbage collection and finalisation twice; an
 * interrupted sleep is only printed and the collection still runs.
 */
package com.pribevan.mars.core.view;

import android.os.AsyncTask;

import com.pribevan.mars.core.common.utils.UjLog;

public class DoSystemGC extends AsyncTask<Void, Void, Void>
{
	public DoSystemGC()
	{
		UjLog.LogInfo("Init DoSystemGC");
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
			System.out.println("Erorr!!!");
		}

		System.gc();
		System.runFinalization();
		System.gc();
		System.runFinalization();
		return null;
	}

}
