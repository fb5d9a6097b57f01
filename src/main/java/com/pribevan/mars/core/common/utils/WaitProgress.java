/*
 * Singleton full-screen, non-cancelable overlay inflated from the uj_wait_dialog layout, with a
 * progress panel and a waiting panel. ShowProgress blocks touches on the host Activity window and
 * shows the progress panel. HideProgress switches to the waiting panel, showing a warning once if
 * one was set. DismissProgress restores touch and closes the dialog, either at once or after a
 * delay through a daemon Timer.
 */
package com.pribevan.mars.core.common.utils;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevan.mars.core.MarsMain;

import java.util.Timer;
import java.util.TimerTask;

public class WaitProgress {
	private String _progressMessage;
	private String _warningMessage;
	private boolean _showWarning;
	private View _view;
	private Dialog _dialog;
	private LinearLayout _waitProgress;
	private TextView _waitProgressMessage;
	private LinearLayout _waitAMomnet;
	private TextView _waitAMomnetMessage;
	// one thread for every delayed dismiss
	private final Timer _timer = new Timer(true);

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//	Instance Mode. 確保只存在一個物件
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private static WaitProgress _instance = null;

	public static WaitProgress Instance()
	{
		if(_instance == null)
			_instance = new WaitProgress();

		return _instance;
	}

	/**
	 * Needs MarsMain's context and activity to exist already. The Dialog itself is built in a
	 * UI-thread post, so _dialog stays null until that post runs.
	 */
	WaitProgress()
	{
		_progressMessage = "Now Loading...";
		_warningMessage = "";
		_showWarning = false;
		_view = null;
		_dialog = null;
		_waitProgress = null;
		_waitProgressMessage = null;
		_waitAMomnet = null;
		_waitAMomnetMessage = null;

		// The layout is found by name at runtime; views missing from it stay null, and the null
		// checks below skip them.
		int progressViewId = MarsMain.Instance().GetContext().getResources().getIdentifier("uj_wait_dialog", "layout", MarsMain.Instance().GetContext().getPackageName());
		_view = MarsMain.Instance().LayoutInflater().inflate(progressViewId, null);

		_waitProgress = (LinearLayout)_view.findViewById(UjTools.GetResourceId("id", "wait_progress"));
		_waitProgressMessage = (TextView)_view.findViewById(UjTools.GetResourceId("id", "wait_progress_message"));

		_waitAMomnet = (LinearLayout)_view.findViewById(UjTools.GetResourceId("id", "wait_a_moment"));
		_waitAMomnetMessage = (TextView)_view.findViewById(UjTools.GetResourceId("id", "wait_a_moment_message"));

		_view.setFocusable(false);
		_view.setFocusableInTouchMode(false);
		
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_dialog = new Dialog(MarsMain.Instance().GetContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);					// hide title
				_dialog.setContentView(_view);
				_dialog.setCancelable(false);	// 設定為false則按下視窗外部或back 都無法取消視窗
				_dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				// Alpha 0xCC (204 of 255, about 80%) gives a dark translucent backdrop; clearing
				// FLAG_DIM_BEHIND keeps the system dim from stacking on top.
				_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xCC000000));
				_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			}
		});
	}

	public void SetProgressMessage(String value)
	{
		_progressMessage = value;
	}

	public void SetWarningMessage(String value)
	{
		_warningMessage = value;
		// The flag is consumed by the next HideProgress, so the warning shows once and later hides
		// fall back to the "Waiting" string.
		_showWarning = true;
	}

	public void ShowProgress()
	{
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// NOT_TOUCHABLE on the host window stops touches reaching the Activity beneath
				// while loading; DismissProgress clears it.
				MarsMain.Instance().GetActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

				if(_waitProgressMessage != null)
					_waitProgressMessage.setText(_progressMessage);

				_dialog.show();

				if(_waitProgress != null)
					_waitProgress.setVisibility(LinearLayout.VISIBLE);

				if(_waitAMomnet != null)
					_waitAMomnet.setVisibility(LinearLayout.INVISIBLE);
			}
		});
	}

	/**
	 * Leaves the dialog up and only swaps which panel is visible.
	 */
	public void HideProgress()
	{
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(_waitProgress != null)
					_waitProgress.setVisibility(LinearLayout.INVISIBLE);

				if(_waitAMomnet != null)
					_waitAMomnet.setVisibility(LinearLayout.VISIBLE);

				if(_waitAMomnetMessage != null)
				{
					if (_showWarning)
					{
						_showWarning = false;
						_waitAMomnetMessage.setText(_warningMessage);
					}
					else
					{
						_waitAMomnetMessage.setText(UjTools.GetStringResource("Waiting"));
					}
				}
			}
		});
	}

	/**
	 * lacency is in milliseconds; the task later calls DismissProgress from the timer thread.
	 */
	public void DelayDismissProgress(long lacency)
	{
		DismissProgressTask task = new DismissProgressTask();
		_timer.schedule(task, lacency);
	}

	public void DismissProgress()
	{	
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{	
				MarsMain.Instance().GetActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
		});
		// The dialog is dismissed on the calling thread, which is the timer thread for delayed
		// dismissals, while the touch flag is cleared in a UI-thread post.
		_dialog.dismiss();
	}

	private class DismissProgressTask extends TimerTask {
		@Override
		public void run() {
			// Instance() returns the existing singleton, which is the object that scheduled this
			// task.
			WaitProgress.Instance().DismissProgress();
		}
	}
}
