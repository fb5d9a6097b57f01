/*
 * Activity that opens the system picker for openable images as soon as it is created, then hands
 * the chosen file to whichever WebView upload callback UJWebBillingFrameView holds in static
 * state. On API 21 and above it answers the Uri[] callback; below that it answers the single-Uri
 * or String[] callback. getPath turns the picked Uri into a filesystem path, handling
 * document-provider Uris for external storage, downloads and media as well as plain content and
 * file Uris. The activity finishes after handling each result.
 */
package com.pribevan.mars.view.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.pribevan.mars.core.MarsMain;

import java.io.File;

public class UJFileChooserActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent();
		i.setAction(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		// The result returns to onActivityResult under REQUEST_SELECT_FILE, which is the only
		// request code handled there.
		startActivityForResult(i, UJWebBillingWebViewClient.REQUEST_SELECT_FILE);
	}
	
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		// The branch depends on SDK level because a different type of callback is stored for each.
		if(Build.VERSION.SDK_INT >= 21)
		{
			// resultCode is not checked in this branch; a missing intent or data Uri is answered
			// with null instead.
			if (requestCode == UJWebBillingWebViewClient.REQUEST_SELECT_FILE) {
				ValueCallback<Uri[]> filePaths = UJWebBillingFrameView.GetFilePaths();
		        // With no pending callback there is nothing to answer, so the activity just
		        // closes.
		        if(filePaths == null)
		        {
		        	finish();
		        	return;
		        }
		        
		        if(data == null || data.getData() == null)
		        {
		        	// Answering null tells the waiting page that no file was chosen. These early
		        	// returns leave the stored callbacks in place; only the success path below
		        	// clears them.
		        	filePaths.onReceiveValue(null);
		        	finish();
		        	return;
		        }
		        
				String path = getPath(data.getData());
				if(path == null)
				{
					filePaths.onReceiveValue(null);
		        	finish();
		        	return;
				}
				// The callback receives a file Uri built from the resolved path, not the Uri the
				// picker returned.
				filePaths.onReceiveValue(new Uri[] { Uri.fromFile(new File(path)) });
				UJWebBillingFrameView.ClearFilePaths();
				UJWebBillingFrameView.ClearFilePathsIntent();
			}
		}
		else
		{
			if(requestCode == UJWebBillingWebViewClient.REQUEST_SELECT_FILE)
			{
				ValueCallback<Uri> mUploadMessage = UJWebBillingFrameView.GetUploadMsg();
				ValueCallback<String[]> mFilePathCallback = UJWebBillingFrameView.GetFilePaths2();
				
				if (null == mUploadMessage && null == mFilePathCallback)
				{
					finish();
					return;
				}
				
				// A cancelled pick or missing intent gives a null result.
				Uri result = ( data == null || resultCode != RESULT_OK)
						? null : data.getData();

				if (Build.VERSION.SDK_INT >= 19 && result != null) {
					if (null != mUploadMessage) {
						mUploadMessage.onReceiveValue(Uri.parse("file://"
								+ getPath(result)));
					} else if (null != mFilePathCallback) {
						mFilePathCallback.onReceiveValue(new String[] { getPath(result) });
					}
				} else {
					// Otherwise the raw result, which may be null, goes to the single-Uri
					// callback. Because of the earlier check, mFilePathCallback is non-null in the
					// else case and gets null.
					if (null != mUploadMessage) {
						mUploadMessage.onReceiveValue(result);
					} else {
						mFilePathCallback.onReceiveValue(null);
					}
				}
				
				UJWebBillingFrameView.ClearFilePaths2();
				UJWebBillingFrameView.ClearUploadMsg();
			}
		}
		// Reached for every request code, so the activity always closes after one result.
		finish();
	}
	
	@SuppressLint("NewApi")
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is ExternalStorageProvider.
	 */
	private boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri
				.getAuthority());
	}
	
	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is DownloadsProvider.
	 */
	private boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri
				.getAuthority());
	}
	
	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is MediaProvider.
	 */
	private boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri
				.getAuthority());
	}
	
	/**
	 * Queries only the "_data" column and returns its value from the first row. It returns null
	 * for a null cursor or an empty result. The finally block closes the cursor even if
	 * getColumnIndexOrThrow throws.
	 */
	private String getDataColumn(Uri uri, String selection,
			String[] selectionArgs) {
		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = { column };
		try {
			cursor = MarsMain.Instance().GetContext().getContentResolver().query(uri, projection, selection, selectionArgs,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				final int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
	
	@SuppressLint("NewApi")
	private String getPath(Uri uri) {
		// DocumentsContract is only used from API 19; older Uris take the plain content/file path.
		final boolean needToCheckUri = Build.VERSION.SDK_INT >= 19;
		String selection = null;
		String[] selectionArgs = null;
		// Uri is different in versions after KITKAT (Android 4.4)
		if (needToCheckUri && DocumentsContract.isDocumentUri(MarsMain.Instance().GetContext(), uri)) {
			if (isExternalStorageDocument(uri)) {
				// A document id such as "primary:DCIM/a.jpg" splits into "primary" and
				// "DCIM/a.jpg", giving the external storage directory plus "/DCIM/a.jpg". Ids for
				// other volumes return null.
				final String[] split = DocumentsContract.getDocumentId(uri).split(":");
				final String type = split[0];
				//这边要判断是否sdcard
				if ("primary".equalsIgnoreCase(type))
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				else
					return null; 
				
			} else if (isDownloadsDocument(uri)) {
				String id = DocumentsContract.getDocumentId(uri);
				// An id such as "raw:/x/a.png" yields "/x/a.png" by dropping its 4-character
				// prefix. Other non-numeric ids return null, and numeric ids are looked up as rows
				// of the public downloads table.
				if (id.startsWith("raw:"))
					return id.substring(4);
				if (!TextUtils.isDigitsOnly(id))
					return null;
				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"),
						Long.valueOf(id));
				return getDataColumn(contentUri, null, null);
			} else if (isMediaDocument(uri)) {
				// An id such as "image:42" selects the images table and queries it with _id=?
				// bound to "42".
				String[] split = DocumentsContract.getDocumentId(uri).split(":");
				String type = split[0];
				Uri contentUri = null;
				if ("image".equals(type)) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type)) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(type)) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				selection = "_id=?";
				selectionArgs = new String[] { split[1] };
				return getDataColumn(contentUri, selection, selectionArgs);
			}
		} else {
			// For a non-document Uri, a content scheme is queried directly for _data and a file
			// scheme returns its path. Other schemes, and document Uris from other providers,
			// return null.
			if ("content".equalsIgnoreCase(uri.getScheme())) {
				return getDataColumn(uri, selection, selectionArgs);
			} else if ("file".equalsIgnoreCase(uri.getScheme())) {
				return uri.getPath();
			}
		}
		return null;
	}
}
