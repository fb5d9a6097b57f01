/*
 * Base for login frames that installs a back-key listener and a touch listener on the frame's
 * view. Touching anywhere hides the soft keyboard. Pressing back either navigates back or closes
 * all frames, or it asks for confirmation before closing them. DoVisible applies SwitchUILanguage
 * to the root layout and then calls the subclass's DoAfterVisible.
 */
package com.pribevan.mars.view.frame.base;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.view.SwitchUILanguage;
import com.pribevan.mars.view.ViewMgr;

public abstract class LoginFrameViewBase extends FrameViewBase {

	String _layoutName;
	private boolean enabledBackKeyEvent = true;
	/**
	 * Static and not attached here, so subclasses can attach it to text fields. Non-down events
	 * are consumed by returning true. On back, focus moves to the root view but false is returned,
	 * so the key still reaches other handlers.
	 */
	protected static View.OnKeyListener DefaultEditorTextkeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			UjLog.LogErr("Key down:" + keyCode);

			if (event.getAction() != KeyEvent.ACTION_DOWN)
				return true;

			if (keyCode == KeyEvent.KEYCODE_BACK) {

				v.getRootView().requestFocus();
				return false;
			}
			return false;
		}

	};


	/**
	 * Every key-down path returns false, so the event still propagates after this handling.
	 */
	private View.OnKeyListener _defaultKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			if (event.getAction() != KeyEvent.ACTION_DOWN)
				return true;

			// Lets subclasses turn off back handling through setEnabledBackKeyEvent while still
			// returning false.
			if (!enabledBackKeyEvent) {
				UjLog.LogDebug("enabledBackKeyEvent:" + enabledBackKeyEvent);
				return false;
			}

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// When this flag is set, back goes to the previous frame if there is one,
				// otherwise all frames are deleted, with no dialog.
				if(MarsDefine.ENABLE_ANOTHER_PROMO_REVIEW_RULE)
				{
					//給過審核用的邏輯
					if(ViewMgr.Instance().ContainsPreviousFrames()) {
						UjLog.LogDebug("switch prev frame:");
						ViewMgr.Instance().PrintCurrentPreviousFrames();
						ViewMgr.Instance().BackToPreviousFrame();
					}
					else {
						UjLog.LogDebug("close frame:");
						ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
					}
					return false;
				}

				// Confirm deletes all frames and cancel does nothing; the dialog text comes from
				// the "closeLoginFrame" string resource.
				UjAlertDialog.Event dialogEvent = new UjAlertDialog.Event() {

					@Override
					public void OnConfirm() {
						// call view to close
						ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
					}

					@Override
					public void OnCancel() {

					}
				};

				UjAlertDialog.Instance().Create(
						UjTools.GetStringResource("closeLoginFrame"), dialogEvent);
				return false;
			}

			return false;
		}
	};
	/**
	 * Returning false lets the touch continue to the touched view's normal handling after the
	 * keyboard is hidden.
	 */
	View.OnTouchListener _touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			HideSoftKeyboard(v);
			return false;
		}
	};
	FrameLayout RootView;

	public LoginFrameViewBase(String prefabName) {
		super(prefabName);
		// The prefab name doubles as the component id of the root FrameLayout, which DoVisible
		// passes to the language switcher.
		RootView = (FrameLayout)GetComponent(prefabName);
		_layoutName = prefabName;
		SetOnKeyListener(_defaultKeyListener);
		SetOnTouchListener(_touchListener);
	}

	@Override
	protected void DoVisible() {
		SwitchUILanguage.Instance().LanguageSwitcher(RootView, UjTools.GetSDKCompany(), _layoutName);
		DoAfterVisible();
	}

	@Override
	protected void DoHide() {

	}

	@Override
	protected void DoUpdate(Object[] args) {

	}


	/**
	 * A null listener is ignored, so the current one stays in place.
	 */
	public void SetOnKeyListener(View.OnKeyListener listener) {
		if (listener != null) {
			_view.setOnKeyListener(listener);
		}
	}

	protected void setEnabledBackKeyEvent(boolean value) {
		enabledBackKeyEvent = value;
	}

	private void HideSoftKeyboard(View v) {

		InputMethodManager inputMethodManager = (InputMethodManager) MarsMain
				.Instance().GetActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		// Gives focus to the touched view so that focus leaves any text field that had it.
		v.requestFocus();
	}

	private void SetOnTouchListener(View.OnTouchListener listener) {
		if (listener != null) {
			_view.setOnTouchListener(listener);
		}
	}

	@Override
	protected void DoDestroy() {

	}

	@Override
	public boolean IsProtected() {
		return false;
	}

	/**
	 * Called at the end of DoVisible, after the language switch has been applied to RootView.
	 */
	protected abstract void DoAfterVisible();

}
