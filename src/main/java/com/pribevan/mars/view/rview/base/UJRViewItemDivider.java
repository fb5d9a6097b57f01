/*
 * Divider decoration fixed to the inherited VERTICAL orientation, third argument 0.
 */
package com.pribevan.mars.view.rview.base;

import android.content.Context;

public class UJRViewItemDivider extends MiddleDividerItemDecoration
{
	public UJRViewItemDivider(Context context)
	{
		super(context, VERTICAL, 0);
	}
}
