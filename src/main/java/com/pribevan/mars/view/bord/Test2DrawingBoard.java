/*
 * Test board driven by one message whose first data value picks an action. "0" adds a ball at 0,0
 * aimed at 600,600; "1" adds a square at 600,600; "2" moves the ball before the square; "3" clears
 * both and resets their handles. Each update steps the ball toward its target.
 */
package com.pribevan.mars.view.bord;

import com.pribevan.mars.core.view.DrawingBordBase;
import com.pribevan.mars.core.view.MsgBody;

public class Test2DrawingBoard extends DrawingBordBase
{
	public static final int MESSAGE_DRAW_IMG = 0;
	private static final float STEP = 5f;
	private int _ballHandler = -1;
	private int _squareHandler = -1;

	public Test2DrawingBoard()
	{
		_msgProcessers[MESSAGE_DRAW_IMG] = _msgProcesser_DrawImg;
	}

	MessageProcesser _msgProcesser_DrawImg = new MessageProcesser()
	{
		@Override
		public void DoProcess(MsgBody msgBody)
		{
			if (msgBody.GetData(0).equals("0"))
			{
				_ballHandler = AddBitmap("ball2", 0, 0);
				DrawInfo info = GetDrawInfo(_ballHandler);
				info.xTarget = 600;
				info.yTarget = 600;
			}
			else if (msgBody.GetData(0).equals("1"))
			{
				_squareHandler = AddBitmap("square2", 600, 600);
			}
			else if (msgBody.GetData(0).equals("2"))
			{
				MoveBitmapBefor(_ballHandler, _squareHandler);
			}
			else if (msgBody.GetData(0).equals("3"))
			{
				ClearAll();
				_ballHandler = -1;
				_squareHandler = -1;
			}
		}
	};

	@Override
	protected void doUpdate()
	{
		DrawInfo info = GetDrawInfo(_ballHandler);
		if (info == null)
			return;
		info.SetXY(StepTo(info.x, info.xTarget), StepTo(info.y, info.yTarget));
	}

	private float StepTo(float from, float to)
	{
		// Snapping to the target once within STEP avoids overshoot: from 597 toward 600 the gap of
		// 3 gives 600, while from 0 it gives 5.
		if (Math.abs(to - from) <= STEP)
			return to;
		return from + Math.signum(to - from) * STEP;
	}
}
