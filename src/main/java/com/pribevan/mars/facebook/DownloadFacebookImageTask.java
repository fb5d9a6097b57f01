/*
 * Downloads one image from a URL on a background thread and shows it in the ImageView given to the
 * constructor. onPreExecute raises IsProcessing, doInBackground opens the URL and decodes the
 * stream, and onPostExecute clears the flag and hands the bitmap to the view on the UI thread.
 */
package com.pribevan.mars.facebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.pribevan.mars.core.common.utils.UjLog;

import java.io.InputStream;
import java.net.URL;

public class DownloadFacebookImageTask extends AsyncTask<String, Void, Bitmap> 
{
	public ImageView bmImage = null;
	public Bitmap bitmpImage;
	public boolean IsProcessing = false;
	
	public DownloadFacebookImageTask(ImageView bmImage){
		this.bmImage = bmImage;
	}

	/* preparing for processing*/
	@Override
	protected void onPreExecute () {
		UjLog.LogInfo("[DownloadFacebookImageTask] Process Start[" +  bmImage.toString() + "]");
		IsProcessing = true;
	}

	/* main process */
	@Override
	protected Bitmap doInBackground(String... urls) {
		// Only the first argument passed to execute is read; any further URLs are ignored.
		String urldisplay = urls[0];
		Bitmap resBitmap = null;
				
		try {
			InputStream in = new URL(urldisplay).openStream();
			resBitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resBitmap;
	}

	/* main process is over*/
	@Override
	protected void onPostExecute(Bitmap result) {
		UjLog.LogInfo("[DownloadFacebookImageTask] Process Over[" +  bmImage.toString() + "]");

		IsProcessing = false;
		bmImage.setImageBitmap(result);
	}
	
			
	
}
