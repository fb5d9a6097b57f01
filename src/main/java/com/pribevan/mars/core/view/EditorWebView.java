/*
 * WebView whose only change is reporting itself as a text editor, so the input method framework
 * treats it as editable; the three constructors pass straight through.
 */
package com.pribevan.mars.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class EditorWebView extends WebView
{
	public EditorWebView(Context context)
	{
		super(context);
	}
	public EditorWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public EditorWebView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		
	}
	@Override
	public boolean onCheckIsTextEditor()
	{
		return true;
	}
}
