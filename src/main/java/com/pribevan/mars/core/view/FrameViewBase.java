/*
 * Base for an inflated UI frame: the constructor inflates a layout by resource name and then runs
 * Init, which fills the message table with a logging default, focuses the root view and wires the
 * optional title-bar views. Messages posted to GetHandler are dispatched on the handler's thread
 * by msg.what to the matching slot of _msgProcessers, so subclasses react to a message type by
 * replacing its slot. Hide, Visible, Update and Destroy do the shared view work and call the
 * subclass hooks. A separate flag records whether the frame is open, hidden or destroyed.
 */
package com.pribevan.mars.core.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.ujspannable.UJSpannableBuilder;
import com.pribevan.mars.view.ViewMgr;

import java.lang.ref.WeakReference;

public abstract class FrameViewBase
{
	public interface MessageProcesser
	{
		public void DoProcess(MsgBody msg);
	}
	
	/**
	 * Holds the frame only weakly, so queued messages do not keep a frame alive; once the frame is
	 * collected, its messages are dropped.
	 */
	private static class MyHandler extends Handler
	{
		private final WeakReference<FrameViewBase> mFrameView;

	    public MyHandler(FrameViewBase view) {
	        mFrameView = new WeakReference<FrameViewBase>(view);
	    }
	    
	    @Override
	    public void handleMessage(Message msg)
	    {
	        FrameViewBase pView = mFrameView.get();
	        if(pView != null)
	        {
	        	MsgBody body = (MsgBody)msg.obj;
	        	// msg.what is used directly as an index, so it must lie in 0 to
	        	// FRAME_PROCESSER_MAX - 1; slots not replaced by a subclass hold the default
	        	// processor, which only prints.
	        	MessageProcesser processer = pView._msgProcessers[msg.what];
	        	processer.DoProcess(body);
	        }
	    }
	}
	
	protected View _view = null;
	
	/**
	 * Starts as OPEN; only subclasses can move it to HIDE or DESTROY.
	 */
	private ViewDefineBase.FRAME_FLAG _flag = ViewDefineBase.FRAME_FLAG.OPEN;

	protected MessageProcesser[] _msgProcessers;
	
	private Object[] _viewArgs = null;
	
	protected MessageProcesser _default = new MessageProcesser() {
		
		@Override
		public void DoProcess(MsgBody msg) {
			System.out.println("!!!None process message");
		}
	};
	
	private final MyHandler _handler = new MyHandler(this);

	private ImageView _rootImgIcon;
	protected AppCompatTextView _rootTitleTextView;
	private ImageButton _rootBtnBack;
	private ImageButton _rootBtnClose;
	
	public abstract boolean IsProtected();
	
	protected abstract void DoHide();
	protected abstract void DoVisible();
	protected abstract void DoUpdate(Object[] args);
	protected abstract void DoDestroy();
	
	public void Destroy()
	{
		DoDestroy();
		
		// Pending messages are removed before the table is cleared, since a message handled
		// afterwards would index a null table.
		_handler.removeCallbacksAndMessages(null);
		_msgProcessers = null;
		_default = null;
		_view = null;
	}
	
	public void Hide()
	{
		// GONE also frees the frame's layout space, unlike INVISIBLE.
		_view.setVisibility(View.GONE);
		DoHide();
	}
	
	public void Visible()
	{
		_view.setVisibility(View.VISIBLE);
		// Focus is requested again because the view may have lost it while it was gone.
		_view.setFocusable(true);
		_view.setFocusableInTouchMode(true);
		_view.requestFocus();

		DoVisible();
	}
	
	public void Update(Object[] args)
	{
		DoUpdate(args);
	}
	
	public void set_viewArgs(Object[] args)
	{
		_viewArgs = args;
	}

	public Object[] get_viewArgs() {
		return _viewArgs;
	}

	/**
	 * Init runs from here, before any subclass field initializers, so an override of Init must not
	 * rely on subclass fields.
	 */
	public FrameViewBase(String pXmlName)
	{
		GetView(pXmlName);
        Init();
	}
	
	public Handler GetHandler()
	{
		return _handler;
	}
	
	public View GetView()
	{
		return _view;
	}
	
	public View GetComponent(String id)
	{
		return GetComponent(ViewDefineBase.COMPONENT_ID, id);
	}

	public View GetComponent(String resType, String id)
	{
		if(_view == null)
		{
			System.out.println("GetComponent [" + id + "] is null.");
			return null;
		}

		// The id is a resource name looked up at run time; getIdentifier returns 0 for a name it
		// does not know.
		int resId = MarsMain.Instance().GetContext().getResources().getIdentifier(id, resType, MarsMain.Instance().GetContext().getPackageName());
		return _view.findViewById(resId);
	}

	private void GetView(String pXmlName)
	{
		if(MarsMain.Instance().LayoutInflater() == null)
		{
			UjLog.LogErr("!!!!! LayoutInflater is null");
		}

		// The layout is inflated without a parent, so whoever shows the frame must attach _view to
		// a container.
		_view = MarsMain.Instance().LayoutInflater().inflate(MarsMain.Instance().GetContext().getResources().getIdentifier(pXmlName, ViewDefineBase.FOLDER_RESOURCE_LAYOUT, MarsMain.Instance().GetContext().getPackageName()), null);
	}

	public ViewDefineBase.FRAME_FLAG GetFlag()
	{
		return _flag;
	}
	
	public void SetFlagOpen()
	{
		_flag = ViewDefineBase.FRAME_FLAG.OPEN;
	}

	public boolean IsOpen()
	{
		return _flag == ViewDefineBase.FRAME_FLAG.OPEN;
	}

	protected void SetFlagHide()
	{
		_flag = ViewDefineBase.FRAME_FLAG.HIDE;
	}

	protected boolean IsHide()
	{
		return _flag == ViewDefineBase.FRAME_FLAG.HIDE;
	}

	protected void SetFlagDestroy()
	{
		_flag = ViewDefineBase.FRAME_FLAG.DESTROY;
	}

	protected boolean IsDestroy()
	{
		return _flag == ViewDefineBase.FRAME_FLAG.DESTROY;
	}

	public void Init()
	{
		UjLog.LogDebug("FrameBase - Init");
		
		// Every slot starts as _default, so a message type with no processor is logged rather than
		// hitting a null entry.
		_msgProcessers = new MessageProcesser[ViewDefineBase.FRAME_PROCESSER_MAX];
		for(int i = 0; i < ViewDefineBase.FRAME_PROCESSER_MAX; ++i)
		{
			_msgProcessers[i] = _default;
		}

		_view.setBackgroundColor(Color.TRANSPARENT);
		_view.setFocusable(true);
		_view.setFocusableInTouchMode(true);
		_view.requestFocus();
		
		// Each title-bar view is optional: a layout without it leaves the field null, and the
		// SetRoot methods below then do nothing for it.
		_rootTitleTextView = (AppCompatTextView)GetComponent("textTitleBar");
		if(_rootTitleTextView != null)
			_rootTitleTextView.setVisibility(View.VISIBLE);


		_rootImgIcon = (ImageView)GetComponent("imgUJIcon");
		if (_rootImgIcon != null)
			_rootImgIcon.setVisibility(View.VISIBLE);


		_rootBtnClose = (ImageButton)GetComponent("btnTitleBarClose");
		if(_rootBtnClose != null)
		{
			_rootBtnClose.setOnClickListener(_defaultBtnCloseListener);
			_rootBtnClose.setVisibility(View.VISIBLE);
		}

		_rootBtnBack = (ImageButton)GetComponent("btnTitleBarBack");
		if(_rootBtnBack != null)
		{
			_rootBtnBack.setOnClickListener(_defaultBtnBackListener);
			// INVISIBLE, not GONE, keeps the back button's space so the title does not shift when
			// there is no previous frame.
			_rootBtnBack.setVisibility(ViewMgr.Instance().ContainsPreviousFrames() ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Only a missing view is handled, by catching the null dereference and logging it; a view of
	 * another type still throws ClassCastException.
	 */
	protected void setButtonOnClickListener(String id, View.OnClickListener listener)
	{
		try
		{
			Button btn = (Button)GetComponent(id);
			btn.setOnClickListener(listener);
		}
		catch (NullPointerException e)
		{
			UjLog.LogErr(e.getMessage());
		}
	}

	protected void setImageButtonOnClickListener(String id, View.OnClickListener listener)
	{
		try
		{
			ImageButton btn = (ImageButton)GetComponent(id);
			btn.setOnClickListener(listener);
		}
		catch (NullPointerException e)
		{
			UjLog.LogErr(e.getMessage());
		}
	}

	protected void setTextViewWithString(String id, String showText)
	{
		try
		{
			TextView view = (TextView)GetComponent(id);
			view.setText(showText);
		}
		catch (NullPointerException e)
		{
			UjLog.LogErr(e.getMessage());
		}
	}

	/**
	 * The icon follows the title's visibility as well; SetRootUJIconVisibility changes the icon
	 * alone.
	 */
	protected void SetRootTitleVisibility(int newVisibility)
	{
		if(_rootTitleTextView != null)
		{
			_rootTitleTextView.setVisibility(newVisibility);
		}

		if(_rootImgIcon != null)
			_rootImgIcon.setVisibility(newVisibility);
	}

	protected void SetRootUJIconVisibility(int newVisibility)
	{
		if(_rootImgIcon != null)
			_rootImgIcon.setVisibility(newVisibility);
	}


	protected void SetRootTitleText(String newText)
	{
		SetRootTitleText(newText, false);
	}

	protected void SetRootTitleText(String newText, boolean Icon)
	{
		if(_rootTitleTextView == null)
		{
			return;
		}

		if(Icon)
		{
			// With Icon set, the title becomes a spannable with the drawable first and the text
			// after it.
			Drawable drawable = UjTools.GetImageResource("butn_03_24x24");
			UJSpannableBuilder spannableBuilder = new UJSpannableBuilder();
			spannableBuilder.appendIcon(drawable)
					.appendText(newText);
			_rootTitleTextView.setText(spannableBuilder.build());
		}
		else
		{
			_rootTitleTextView.setText(newText);
		}
	}

	protected void SetRootBtnBackVisibility(int newVisibility)
	{
		if(_rootBtnBack != null)
		{
			_rootBtnBack.setVisibility(newVisibility);
		}
	}

	protected void SetRootBtnCloseVisibility(int newVisibility)
	{
		if(_rootBtnClose != null)
		{
			_rootBtnClose.setVisibility(newVisibility);
		}
	}

	protected void SetRootBtnBackOnClicklistener(View.OnClickListener listener)
	{
		if(_rootBtnBack != null)
		{
			_rootBtnBack.setOnClickListener(listener);
		}
	}

	protected void SetRootBtnCloseOnClicklistener(View.OnClickListener listener)
	{
		if(_rootBtnClose != null)
		{
			_rootBtnClose.setOnClickListener(listener);
		}
	}

	/**
	 * Goes back one frame only when ViewMgr reports a previous one, so a tap on the first frame
	 * does nothing.
	 */
	private View.OnClickListener _defaultBtnBackListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(ViewMgr.Instance().ContainsPreviousFrames())
				ViewMgr.Instance().BackToPreviousFrame();
		}
	};

	/**
	 * Asks ViewMgr, through its message channel, to delete every frame rather than only this one.
	 */
	private View.OnClickListener _defaultBtnCloseListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
		}
	};
}
