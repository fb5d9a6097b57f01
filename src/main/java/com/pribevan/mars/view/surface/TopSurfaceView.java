/*
 * Surface view whose surface is placed above its window's content.
 */
package com.pribevan.mars.view.surface;

import com.pribevan.mars.core.view.SurfaceViewBase;

public class TopSurfaceView extends SurfaceViewBase
{
	public TopSurfaceView()
	{
		setZOrderOnTop(true);
	}
}
