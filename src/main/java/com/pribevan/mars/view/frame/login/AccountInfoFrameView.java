/*
 * Shows the player's account and password and lets the player save them as a screenshot. Start
 * Game sends the login credentials to the game and closes all frames. The constructor takes an
 * optional replacement password from params, fills both text views, hides the back and close
 * buttons, and calls DoVisible. Screenshot requests run on the UI thread and take the shot
 * directly when below Android 6.0 or when storage permissions are already granted. Otherwise an
 * explanation dialog leads to a runtime request, and a denial offers to open the permission
 * settings. Each path that takes a shot then disables the button.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

public class AccountInfoFrameView extends LoginFrameViewBase
{
    private TextView		_acc		= null;
    private TextView		_pwd		= null;
    private Button 			_btnScreenShot = null;
    /**
     * Filled from params[0] when present. While it is null, the one-click password from LoginMgr
     * is shown instead.
     */
    String _modifiedPassword		= null;

    //	事件定義
    View.OnClickListener _listenBtnStartGame = new View.OnClickListener() {
        // Sends the access token, login session and pass key, in that order, to
        // PLATFORM_MARS_AGENT as a success message. It then shows a toast and asks ViewMgr to
        // delete every frame, this one included.
        public void onClick(View v) {
            //登入憑證送給游戏方
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[] {
                    LoginMgr.Instance().GetAccessToken(),
                    LoginMgr.Instance().GetLoginSession(),
                    LoginMgr.Instance().GetPassKey()
            });
            UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));

            ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
        }
    };

    View.OnClickListener _listenBtnTakeScreenshot = new View.OnClickListener() {
        public void onClick(View v) {
            // Both the read and write storage permissions are requested together.
            String[] req_permission =
                    {
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };

            // 先要求 SD 卡的權限
            RequestPermission(req_permission);
        }
    };

    //	建構元
    public AccountInfoFrameView(Object[] params)
    {
        super("view_account_info");

        // When params is non-empty, its first element is turned into text with toString, so it
        // must not be null.
        if (params != null && params.length > 0)
            _modifiedPassword = params[0].toString();

        _acc		= (TextView) GetComponent("textAccountValue");
        _pwd		= (TextView) GetComponent("textPwdValue");

        setButtonOnClickListener("btnStartGame",_listenBtnStartGame);

        _btnScreenShot = (Button) GetComponent("btnScreenshot");
        _btnScreenShot.setOnClickListener(_listenBtnTakeScreenshot);
        // Starts enabled. Every path that takes a screenshot disables it, so each instance of this
        // frame allows one successful shot.
        _btnScreenShot.setEnabled(true);

        _acc.setText(LoginMgr.Instance().GetPlayerID());

        _pwd.setText(_modifiedPassword != null ? _modifiedPassword : LoginMgr.Instance().GetOneClickPassword());

        // Back and close are hidden, leaving Start Game as the visible action on this frame.
        SetRootBtnBackVisibility(View.INVISIBLE);
        SetRootBtnCloseVisibility(View.INVISIBLE);
        SetRootTitleText(UjTools.GetStringResource("main_quick_login"));

        DoVisible();
    }
    /**
     * The content is set only in the constructor, so updates change nothing here.
     */
    protected void DoUpdate(Object[] params)
    {
    }

    /**
     * Clears the view and password references when the frame is destroyed.
     */
    public void DoDestroy()
    {
        _acc		= null;
        _pwd		= null;
        _modifiedPassword = null;
    }

    public void DoAfterVisible()
    {
        // Clears LoginMgr's static ShowSuccessFrame flag once this frame has become visible.
        LoginMgr.ShowSuccessFrame = false;
    }

    public void RequestPermission(final String[] req_permission) {
        // Everything here touches the button, toasts and dialogs, so it runs on the activity's UI
        // thread.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //在android 6.0之前不需要動態要求權限，直接截圖
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    UjTools.Screenshot("", false);
                    _btnScreenShot.setEnabled(false);
                    // Every successful shot follows the same sequence: take the screenshot,
                    // disable the button, then show the warning_msg toast.
                    UjTools.SafeToast(UjTools.GetStringResource("warning_msg"));
                    return;
                }
                // 如果 *全部要求* 的權限都已允許的話就可以截圖
                if (PermissionManager.Instance().CheckPermissions(req_permission)) {
                    UjTools.Screenshot("", false);
                    _btnScreenShot.setEnabled(false);
                    UjTools.SafeToast(UjTools.GetStringResource("warning_msg"));
                    return;
                }

                // On denial, a dialog offers the permission settings page. On confirmation, the
                // shot is taken the same way as above. On cancel, the request is only logged and
                // the button stays enabled, so the player can try again.
                PermissionManager.PermissionRequestCallbacks callbacks = new PermissionManager.PermissionRequestCallbacks() {
                    @Override
                    public void OnDenied(String[] deniedPermissions) {
                        UjAlertDialog.Event deniedEvent = new UjAlertDialog.Event() {
                            @Override
                            public void OnConfirm() {
                                // 到管理權限的頁面
                                PermissionManager.Instance().OpenPermissionSetting();
                            }

                            @Override
                            public void OnCancel() {

                            }
                        };
                        UjAlertDialog.Instance().Create(UjTools.GetStringResource("gotopermissionsetting"), deniedEvent);
                    }

                    @Override
                    public void OnConfirm(String[] allowedPermissions) {
                        UjLog.LogInfo("permission request OnConfirm");
                        UjTools.Screenshot("", false);
                        _btnScreenShot.setEnabled(false);
                        UjTools.SafeToast(UjTools.GetStringResource("warning_msg"));
                    }

                    @Override
                    public void OnCancel(String[] cancelPermissions) {
                        UjLog.LogInfo("permission request OnCancel");
                    }
                };

                // 權限未允許時先跳 "說明" 視窗，確認後再請求權限
                if (!PermissionManager.Instance().CheckPermissions(req_permission)) {
                    UjAlertDialog.Event event = new UjAlertDialog.Event() {
                        @Override
                        public void OnConfirm() {
                            // 請求權限
                            PermissionManager.Instance().RequestPermissions(req_permission, callbacks, true);
                        }

                        @Override
                        public void OnCancel() {

                        }
                    };
                    UjAlertDialog.Instance().Create(UjTools.GetStringResource("needpermission"), event);
                } else {
                    UjTools.Screenshot("", false);
                    _btnScreenShot.setEnabled(false);
                    UjTools.SafeToast(UjTools.GetStringResource("warning_msg"));
                }
            }
        });
    }

    /**
     * Returns false.
     */
    public boolean IsProtected()	{	return false;	}
    public void DoHide()			{					}
}
