/*
 * Shows the change-password screen for the current player and sends a new password to LoginMgr
 * once it passes two checks. The constructor inflates the layout, masks both input fields and
 * wires the send button. The click handler checks the format before comparing the two entries, so
 * a badly formed password is reported even when the confirmation also differs. Both fields are
 * emptied each time the frame becomes visible.
 */
package com.pribevan.mars.view.frame.login;

import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

public class ModifyQuickAccountFrameView extends LoginFrameViewBase {
	
	private static String _passTemp;
	private EditText _editTextNewPW = null;
	private EditText _editTextConfirm = null;

	public ModifyQuickAccountFrameView(Object[] data){
		super("view_change_pwd");
		SetRootTitleText(UjTools.GetStringResource("title_change_pwd"));
		
		// Only the first element of data is kept, and the field is static, so a null or empty
		// array leaves whatever value an earlier instance stored.
		if(data != null && data.length > 0)
			_passTemp = data[0].toString();
		
		_editTextNewPW = (EditText) GetComponent("ipNewPwd");
		// Monospace plus the password variation shows the entry as masked characters in a
		// fixed-width font.
		_editTextNewPW.setTypeface(Typeface.MONOSPACE);
		_editTextNewPW.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		_editTextConfirm = (EditText) GetComponent("ipNewPwdConfirm");
		_editTextConfirm.setTypeface(Typeface.MONOSPACE);
		_editTextConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		setButtonOnClickListener("btnSend",_listenBtnOk);
		setTextViewWithString("textAccountValue",LoginMgr.Instance().GetPlayerID());
		DoVisible();
	}
	View.OnClickListener _listenBtnOk = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			if(UjTools.CheckPasswordFormat(_editTextNewPW.getText().toString()))
			{	
				// A mismatch is both logged and shown as a toast, while a format error is only
				// toasted.
				if(_editTextNewPW.getText().toString().equals(_editTextConfirm.getText().toString()))
				{
					LoginMgr.Instance().ModifyMarsPassword(_editTextNewPW.getText().toString(), _editTextConfirm.getText().toString());
				}
				else  //confirm error
				{
					UjLog.LogErr(UjTools.GetStringResource("PasswordConfirmError"));
					UjTools.SafeToast(UjTools.GetStringResource("PasswordConfirmError"));
				}
			}else{
				
				//format wrong
				UjTools.SafeToast(UjTools.GetStringResource("NewPasswordFormatError"));
			}
		}
	};

	@Override
	protected void DoUpdate(Object[] data) {

	}

	@Override
	protected void DoAfterVisible() {
		// Clearing here means a reopened frame never shows a password typed earlier.
		_editTextNewPW.setText("");
		_editTextConfirm.setText("");
	}

	@Override
	public void DoHide() {

	}

	@Override
	public boolean IsProtected() {
		return false;
	}

	@Override
	public void DoDestroy() {

	}
}
