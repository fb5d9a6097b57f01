/*
 * Test drawing board whose draw-image message runs one step of a script, chosen by the first
 * message argument. The steps add bitmaps at fixed positions before or after earlier ones, reorder
 * them, or ask the shared ViewMgr to place a board on a surface. Handles returned by the Add calls
 * are kept in fields so that later steps can refer to them.
 */
package com.pribevan.mars.view.bord;

import com.pribevan.mars.core.view.DrawingBordBase;
import com.pribevan.mars.core.view.MsgBody;
import com.pribevan.mars.view.ViewMgr;

public class Test1DrawingBoard extends DrawingBordBase{
	public Test1DrawingBoard(){
		MessageProcesser drawImg = new MessageProcesser() {			
			@Override
			public void DoProcess(MsgBody msgBody) {
				// Each step relies on handles saved by earlier steps. For example, step "1" places
				// ball2 relative to ball1Handler, which is still 0 if step "0" has not run.
				if(msgBody.GetData(0).equals("0")){
					ball1Handler = AddBitmap("ball1", 500, 500);
				}else if(msgBody.GetData(0).equals("1")){
					ball2Handler = AddBitmapAfter("ball2", ball1Handler, 700, 500);
				}else if(msgBody.GetData(0).equals("2")){
					ball3Handler = AddBitmapBefor("square1", ball2Handler, 800, 300);
				}else if(msgBody.GetData(0).equals("3")){
					MoveBitmapAfter(ball3Handler, ball2Handler);
				}else if(msgBody.GetData(0).equals("4")){
					MoveBitmapBefor(ball3Handler, ball1Handler);
				}else if(msgBody.GetData(0).equals("5")){
					ball4Handler = AddBitmapBefor("square2", ball3Handler, 500, 600);
				}else if(msgBody.GetData(0).equals("6")){
					ball5Handler = AddBitmapBefor("ball1", ball4Handler, 300, 900);
				}else if(msgBody.GetData(0).equals("7")){
					ViewMgr.Instance().AddBordToSurface(2, 1);
				}
			}
		};
		// The add-board processor is a field initializer, so it is already set when this line
		// runs, even though it is declared below.
		_msgProcessers[MESSAGE_DRAW_IMG] = drawImg;
		
		_msgProcessers[MESSAGE_OPEN_ADD_BOARD_TO_SURFACE] = _msgProcesser_AddBoradToSurface;
	}
	
	@Override
	protected void doUpdate() {

	}

	MessageProcesser _msgProcesser_AddBoradToSurface = new MessageProcesser() {
		@Override
		public void DoProcess(MsgBody msgBody) {
		}
	};
	
	public static final int MESSAGE_DRAW_IMG = 0;
	public static final int MESSAGE_OPEN_ADD_BOARD_TO_SURFACE = 1;
	/**
	 * Each handle stays 0 until the step that fills it has run.
	 */
	private int ball1Handler = 0;
	private int ball2Handler = 0;
	private int ball3Handler = 0;
	private int ball4Handler = 0;
	private int ball5Handler = 0;
}
