/*
 * Singleton view manager that turns numeric type codes into concrete frame, surface and
 * drawing-board objects, and numeric message ids into handlers. The constructor places three
 * processors into the inherited _msgProcessers array at the slots named by the MESSAGE_*
 * constants. SendMessageToViewMgr wraps string arguments in a MsgBody and queues it on the Android
 * handler returned by GetHandler, with the message id as the Message's what value.
 */
package com.pribevan.mars.view;

import android.os.Message;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.view.DrawingBordBase;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.core.view.MsgBody;
import com.pribevan.mars.core.view.SurfaceViewBase;
import com.pribevan.mars.core.view.ViewMgrBase;
import com.pribevan.mars.view.bord.Test1DrawingBoard;
import com.pribevan.mars.view.bord.Test2DrawingBoard;
import com.pribevan.mars.view.frame.UJWebBillingFrameView;
import com.pribevan.mars.view.frame.login.AccountBindingFrameView;
import com.pribevan.mars.view.frame.login.AccountInfoFrameView;
import com.pribevan.mars.view.frame.login.AccountManagementFrameView;
import com.pribevan.mars.view.frame.login.InputFrameView;
import com.pribevan.mars.view.frame.login.MainFrameView;
import com.pribevan.mars.view.frame.login.MobilePhoneVertifyFrameView;
import com.pribevan.mars.view.frame.login.ModifyQuickAccountFrameView;
import com.pribevan.mars.view.frame.login.OpenURLFrameView;
import com.pribevan.mars.view.frame.login.ReadmeFrameView;
import com.pribevan.mars.view.frame.login.UserCenterFrameView;
import com.pribevan.mars.view.surface.TopSurfaceView;

public class ViewMgr extends ViewMgrBase{
	private static ViewMgr _instance = null;
	/**
	 * Builds the shared instance on the first call and returns that same object afterwards. The
	 * constructor is public, so other instances can still be created directly.
	 */
	public static ViewMgr Instance(){
		if(_instance == null){
			_instance = new ViewMgr();
		}
		return _instance;
	}
	
	public static final int MESSAGE_DELETE_ALL_FRAME = 0;
	public static final int MESSAGE_UPDATE_ALL_FRAME = 1;
	public static final int MESSAGE_UPDATE_FRAME = 2;
	
	/**
	 * The MESSAGE_* constants are used as indexes into the inherited array, so they must stay
	 * within its size. Field initializers run before this body, so the three processors are
	 * already non-null when they are stored.
	 */
	public ViewMgr(){		
		_msgProcessers[MESSAGE_DELETE_ALL_FRAME] = _msgProcesser_DeleteAllFrame;
		_msgProcessers[MESSAGE_UPDATE_ALL_FRAME] = _msgProcesser_UpdateAllFrame;
		_msgProcessers[MESSAGE_UPDATE_FRAME] = _msgProcesser_UpdateFrame;
	}
	
	MessageProcesser _msgProcesser_DeleteAllFrame = new MessageProcesser() {
		@Override
		public void DoProcess(MsgBody msgBody) {
			MarkAllFramesDestry();
		}
	};
	
	MessageProcesser _msgProcesser_UpdateAllFrame = new MessageProcesser() {
		@Override
		public void DoProcess(MsgBody msgBody) {
			MarkAllFramesUpdate();
		}
	};
	
	MessageProcesser _msgProcesser_UpdateFrame = new MessageProcesser() {
		// MESSAGE_UPDATE_FRAME has a slot, but its processor ignores the body and does nothing.
		@Override
		public void DoProcess(MsgBody msgBody) {
		}
	};
	
	@Override
	public FrameViewBase CreateFrame(int frame_type) {
		return CreateFrame(frame_type, null);
	}
	
	@Override
	public FrameViewBase CreateFrame(int frame_type, Object[] paras) {
		FrameViewBase frame = null;
		switch (frame_type) {
		case 4:
			frame = new UJWebBillingFrameView(paras);
			break;
		case 115:
			frame = new ReadmeFrameView(paras);
			break;
		case 109:
			frame = new MainFrameView(paras);
			break;
		case 123:
			frame = new MobilePhoneVertifyFrameView(paras);
			break;
		case 122:
			frame = new AccountBindingFrameView(paras);
			break;
		case 119:
			frame = new ModifyQuickAccountFrameView(paras);
			break;
		case 121:
			frame = new AccountManagementFrameView(paras);
			break;
		case 120:
			frame = new OpenURLFrameView(paras);
			break;
		case 110:
			frame = new AccountInfoFrameView(paras);
			break;
		case 111:
			frame = new UserCenterFrameView(paras);
			break;
		case 114:
			frame = new InputFrameView(paras);
			break;
		}

		return frame;
	}

	@Override
	public SurfaceViewBase CreateSurface(int surface_type) {
		SurfaceViewBase surface = null;
		switch (surface_type) {
		case 1:
			surface = new TopSurfaceView();
			break;
		}
		return surface;
	}

	@Override
	public DrawingBordBase CreateDrawingBord(int bord_type){
		DrawingBordBase bord = null;
		switch(bord_type){
		case 1:
			bord = new Test1DrawingBoard();
			break;
		case 2:
			bord = new Test2DrawingBoard();
			break;
		}
		return bord;
	}
	
	// view_mgr_self_id 目前未使用
	public void SendMessageToViewMgr(int view_mgr_self_id, int msg_id, String[] msg_args){
		MsgBody body = new MsgBody(msg_args);
		Message msg = GetHandler().obtainMessage(msg_id, body);
		msg.sendToTarget();	
	}

	public void SendMessageToViewMgr(int msg_id, String[] msg_args){
		MsgBody body = new MsgBody(msg_args);
		Message msg = GetHandler().obtainMessage(msg_id, body);
		msg.sendToTarget();	
	}
	
	/// 是否可以開啟UI
	public boolean CanOpenUI(){
		return MarsDefine.CLIENT_SETTING_STATUS == 2;
	}
}
