/*
 * Screen where the user types an account ID and password and starts a password login. The
 * constructor looks up the title, both inputs and the send button, styles the inputs, masks the
 * password, can prefill the account and then shows itself. Pressing send checks both formats, then
 * either logs in at once or, when login info already exists, asks for confirmation, clears that
 * info and then logs in.
 */
package com.pribevan.mars.view.frame.login;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

/**
 * 使用者輸入帳號密碼的畫面
 */

public class InputFrameView extends LoginFrameViewBase {
    /**
     * Static, so the account passed to the last instance stays held after that instance is gone.
     */
    private static String _tempAcc = "";
    private AppCompatTextView _accTitle = null;
    private AppCompatTextView _pwdTitle = null;

    private EditText _ipAcc = null;
    private EditText _ipPwd = null;

    @Override
    public boolean IsProtected() {
        return false;
    }

    public InputFrameView(Object[] params) {
        super("view_account_login");

        SetRootTitleText(UjTools.GetStringResource("title_acc_login"));
        _accTitle = (AppCompatTextView) GetComponent("textAccountTitle");
        _pwdTitle = (AppCompatTextView) GetComponent("textPwdTitle");

        _ipAcc = (EditText) GetComponent("ipAccount");
        _ipAcc.setTypeface(Typeface.MONOSPACE);
        _ipAcc.setHintTextColor(Color.LTGRAY);
        _ipPwd = (EditText) GetComponent("ipPwd");
        _ipPwd.setTypeface(Typeface.MONOSPACE);
        _ipPwd.setHintTextColor(Color.LTGRAY);
        // Combining the text class with the password variation makes the field show masked
        // characters.
        _ipPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // An optional first parameter prefills the account field; it must be a String or the cast
        // throws ClassCastException.
        if(params != null && params.length > 0) {
            _tempAcc = (String) params[0];
            _ipAcc.setText(_tempAcc);
        }

        // The listener field is already set here because field initializers run after super(...)
        // and before the rest of the constructor body.
        setButtonOnClickListener("btnSend", _listenBtnQuickLogin);
        DoVisible();
    }

    @Override
    public void DoDestroy() {
        _ipAcc = null;
        _ipPwd = null;
    }

    @Override
    public void DoAfterVisible() {
    }

    @Override
    public void DoHide() {

    }

    @Override
    protected void DoUpdate(Object[] params) {

    }









    View.OnClickListener _listenBtnQuickLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The account is checked first and the password second; each failure toasts and stops,
            // so a bad account hides any password error.
            final String acc = _ipAcc.getText().toString();
            final String pwd = _ipPwd.getText().toString();

            if(!UjTools.CheckPlayerIdFormat(acc)) {
                UjTools.SafeToast(UjTools.GetStringResource("MailAPI_WrongAccountFormat"));
                return;
            }
            if(!UjTools.CheckPasswordFormat(pwd))
            {
                UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
                return;
            }

            // Existing login info would be replaced, so the user must confirm first; the dialog
            // text depends on whether the account is bound to any platform, and cancel changes
            // nothing.
            if(LoginMgr.Instance().HasInfoForLogin()){
                UjAlertDialog.Event callBack = new UjAlertDialog.Event() {
                    @Override
                    public void OnConfirm() {
                        // Old info is cleared before the new login is requested; acc and pwd are
                        // final so this callback can use them.
                        LoginMgr.Instance().ClearMarsInfoForLogin();
                        LoginMgr.Instance().LoginByPlayerIDWithPassword(acc, pwd);
                    }

                    @Override
                    public void OnCancel() {
                    }
                };

                if(!LoginMgr.Instance().IsBindAnyPlatform())
                    UjAlertDialog.Instance().Create(UjTools.GetStringResource("switch_account_warning_content"), callBack);
                else
                    UjAlertDialog.Instance().Create(UjTools.GetStringResource("ClearLoginInfoMessage"), callBack);
            }else {
                LoginMgr.Instance().LoginByPlayerIDWithPassword(acc, pwd);
            }

        }
    };

    private View.OnClickListener _listenBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Goes back only when login info exists; otherwise it opens the platform's account
            // login panel.
            if(LoginMgr.Instance().HasInfoForLogin()) {
                ViewMgr.Instance().BackToPreviousFrame();
            }else {
                MarsPlatform.OpenLoginAccountPanel();
            }

        }
    };

    private View.OnClickListener _listenBtnExit = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Asks the view manager to remove all frames.
            ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
        }
    };


}
