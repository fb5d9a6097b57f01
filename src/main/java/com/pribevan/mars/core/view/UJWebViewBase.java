/*
 * WebView that reports scroll changes to an optional listener and fires a bottom-reached listener
 * whenever the visible bottom edge comes within a set distance of the end of the content.
 */
package com.pribevan.mars.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class UJWebViewBase extends WebView
{

	public UJWebViewBase(Context context)
	{
		super(context);
	}

	public UJWebViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UJWebViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedListener != null)
		{
			mOnScrollChangedListener.OnScrollChanged(this, l, t, oldl, oldt);
		}

		if (mOnBottomReachedListener != null)
		{
			int contentHeight = computeVerticalScrollRange();
			// For example, with a content height of 2000, a view height of 800 and minDistance 50,
			// any top of 1150 or more fires the callback, and it fires again on each later scroll
			// within that zone.
			if (contentHeight - (t + getHeight()) <= mMinDistance)
			{
				mOnBottomReachedListener.onBottomReached(this);
			}
		}
	}

	public interface OnScrollChangedListener
	{
		public void OnScrollChanged(WebView webview, int left, int top, int oldLeft, int oldTop);
	}

	public interface OnBottomReachedListener
	{
		public void onBottomReached(WebView webview);
	}

	private OnScrollChangedListener mOnScrollChangedListener = null;
	private OnBottomReachedListener mOnBottomReachedListener = null;
	private int mMinDistance = 0;

	public void setOnScrollChangedListener(OnScrollChangedListener listener)
	{
		mOnScrollChangedListener = listener;
	}

	/**
	 * minDistance uses the same units as the scroll range and the view height.
	 */
	public void setOnBottomReachedListener(OnBottomReachedListener listener, int minDistance)
	{
		mOnBottomReachedListener = listener;
		mMinDistance = minDistance;
	}

}
