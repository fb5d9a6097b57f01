/*
 * Phone verification screen: the user picks an area code, requests a verification code for a
 * number, then submits the code to bind the phone. The verification state (requests left, lock,
 * waiting, expiry) is read from TelephoneVerifyPlatform by UpdateUI, which sets the message text,
 * which buttons are enabled and a seconds countdown on the request button. UpdateUI runs each time
 * the screen is shown, on status and code-ready events delivered through the static
 * TelephoneVerify.Callback set in RegisterCallback, and when a countdown ends. DoDestroy cancels
 * the timer and clears that callback.
 */
package com.pribevan.mars.view.frame.login;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UJSpannableBuilder;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

import java.util.Locale;

/**
 * 使用者輸入手機認證碼的畫面
 */

public class MobilePhoneVertifyFrameView extends LoginFrameViewBase {

    private Button _btnPhoneVerfiySend;//認證傳送
    private Button _btnGetVertifyCode;//取得認證碼
    private EditText _ipPhoneNumber;
    private EditText _ipVerifyCode;
    private TextView _textMsgTime;
    private Spinner _spinnerAreaCode;

    private final int MAX_COUNTDOWN_TIME = 600;
    private SpannableStringBuilder _countdownSpanBulder = new SpannableStringBuilder();
    private CountDownTimer _countDowntimer = null;
    private String _curAreaCodeString = "";

    public MobilePhoneVertifyFrameView(Object[] params) {
        super("view_mobile_phone_vertify");
        SetRootTitleText(UjTools.GetStringResource("title_phone_vertify"));
        _btnPhoneVerfiySend = (Button) GetComponent("btnPhoneVerfiySend");
        _btnPhoneVerfiySend.setOnClickListener(_listenBtnSend);
        // Submitting starts disabled and requesting enabled; UpdateUI later sets both from the
        // platform state.
        _btnPhoneVerfiySend.setEnabled(false);

        _btnGetVertifyCode = (Button) GetComponent("btnGetVertifyCode");
        _btnGetVertifyCode.setOnClickListener(_listenBtnGetVertifyCode);
        _btnGetVertifyCode.setEnabled(true);

        _ipPhoneNumber = (EditText) GetComponent("ipPhoneNumber");
        _ipPhoneNumber.setHintTextColor(Color.LTGRAY);

        _ipVerifyCode = (EditText) GetComponent("ipVerifyCode");
        _ipVerifyCode.setHintTextColor(Color.LTGRAY);

        _textMsgTime = (TextView) GetComponent("textMsgTime");
        SpannableStringBuilder ssbTime = new SpannableStringBuilder();
        // The constructor shows the request message followed by the remaining request count;
        // DoAfterVisible then replaces it with text matching the current state.
        ssbTime.append(UJSpannableBuilder.appendText(UjTools.GetStringResource("verify_code_request_msg"), false, Color.parseColor("#bbbbbb")));
        ssbTime.append(UJSpannableBuilder.appendText(String.valueOf(TelephoneVerifyPlatform.Instance().GetBindCodeRemainingCount()), true, UjTools.GetColorResource("msdk_yo")));
        _textMsgTime.setText(ssbTime);


        _spinnerAreaCode = (Spinner) GetComponent("spinner_Areacode");
        // Plain adapter over the area_code string array; getDropDownView restyles each dropdown
        // row black and centered, and isEnabled returns true so every entry is selectable.
        ArrayAdapter adapter = new ArrayAdapter<String>(MarsMain.Instance().GetContext(), android.R.layout.simple_spinner_item, UjTools.GetStringArrayResource("area_code"))
        {
            //用來調整字體顏色和置中
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.BLACK);
                tv.setGravity(Gravity.CENTER);
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                return true;
            }

        };

        _spinnerAreaCode.setAdapter(adapter);

        _spinnerAreaCode.setOnItemSelectedListener(_spinnerSelectListener);

        // Makes this screen the single receiver of verification events, replacing any earlier
        // callback, until DoDestroy clears it.
        RegisterCallback();

        DoVisible();
    }

    @Override
    public boolean IsProtected() {
        return false;
    }

    @Override
    public void DoAfterVisible() {
        // Both inputs are emptied each time the screen is shown, before the buttons and text are
        // refreshed.
        _ipVerifyCode.setText("");
        _ipPhoneNumber.setText("");

        UpdateUI();
    }

    @Override
    public void DoDestroy() {
        if(_countDowntimer != null)
            _countDowntimer.cancel();
        // Clearing the static callback keeps later events from reaching this destroyed screen's
        // views.
        TelephoneVerify.Callback = null;
    }

    private void UpdateUI() {
        // No requests left overrides every other state: both buttons are disabled and the method
        // returns before the waiting check, so no countdown starts.
        if (TelephoneVerifyPlatform.Instance().GetBindCodeRemainingCount() <= 0) {
            _textMsgTime.setText(UJSpannableBuilder.appendText(UjTools.GetStringResource("phone_verify_day_locked"), false, Color.parseColor("#bbbbbb")));
            _btnGetVertifyCode.setEnabled(false);
            _btnPhoneVerfiySend.setEnabled(false);
            return;
        }

        // Locked shows the lock message; otherwise the request message is followed by the
        // remaining count, for example a count of 3 appends "3".
        if (TelephoneVerifyPlatform.Instance().IsLocked()) {
            _textMsgTime.setText(UJSpannableBuilder.appendText(UjTools.GetStringResource("phone_verify_locked"), false, UjTools.GetColorResource("msdk_yo")));
        } else {
            SpannableStringBuilder ssbTime = new SpannableStringBuilder();
            ssbTime.append(UJSpannableBuilder.appendText(UjTools.GetStringResource("verify_code_request_msg"), false, Color.parseColor("#bbbbbb")));
            ssbTime.append(UJSpannableBuilder.appendText(String.valueOf(TelephoneVerifyPlatform.Instance().GetBindCodeRemainingCount()), true, UjTools.GetColorResource("msdk_yo")));
            _textMsgTime.setText(ssbTime);
        }

        long remainingTime = TelephoneVerifyPlatform.Instance().GetVerifyCodeExpiryTime();
        // While a code is awaited, requesting is disabled and submitting enabled; with time left
        // the request button shows the seconds, e.g. 45 as "45s". With no time left the label is
        // not changed and no timer starts.
        if (TelephoneVerifyPlatform.Instance().IsWaitToVerify()) {
            _btnGetVertifyCode.setEnabled(false);
            _btnPhoneVerfiySend.setEnabled(true);
            if (remainingTime > 0) {
                _btnGetVertifyCode.setText(String.format(Locale.getDefault(), "%ds", remainingTime));
                _btnGetVertifyCode.setEnabled(false);


                // Cancelling the previous timer first keeps two timers from writing the label at
                // once.
                if (_countDowntimer != null)
                    _countDowntimer.cancel();
                // Runs for remainingTime seconds plus half a second, ticking each second: 60 gives
                // 60500 ms, so onFinish comes half a second after the 60 seconds pass.
                _countDowntimer = new CountDownTimer(remainingTime * 1000 + 500, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick rereads the platform's expiry time rather than using
                        // millisUntilFinished, so the label follows the platform's value.
                        _btnGetVertifyCode.setText(String.format(Locale.getDefault(), "%ds", TelephoneVerifyPlatform.Instance().GetVerifyCodeExpiryTime()));
                    }

                    @Override
                    public void onFinish() {
                        _btnGetVertifyCode.setText(String.format(Locale.getDefault(), "%ds", TelephoneVerifyPlatform.Instance().GetVerifyCodeExpiryTime()));
                        // Re-running UpdateUI re-checks the state: still waiting with time left
                        // starts a fresh timer, otherwise requesting is enabled again.
                        UpdateUI();
                    }
                };
                _countDowntimer.start();
            }
        } else {
            // Not waiting: submitting is disabled, requesting enabled and the button's normal
            // label restored.
            _btnPhoneVerfiySend.setEnabled(false);
            _btnGetVertifyCode.setEnabled(true);
            _btnGetVertifyCode.setText(UjTools.GetStringResource("phone_vertify_code"));//取得認證碼(字串)
        }
    }

    private void RegisterCallback() {
        // Status-updated and code-ready events both refresh through UpdateUI; the others only
        // toast, except bind success, which also leaves the screen.
        TelephoneVerify.Callback = new TelephoneVerify.MessageProcess() {
            @Override
            public void doTVEventStatusUpdated() {
                UpdateUI();
            }

            @Override
            public void doTVEventPhoneNumberRepeat() {
                UjTools.SafeToast(UjTools.GetStringResource("phone_verify_number_repeat_prompt"));
            }

            @Override
            public void doTVEventRequestVerifyCodeFailed() {
                UjTools.SafeToast(UjTools.GetStringResource("phone_verify_send_message_failed_prompt"));
            }

            @Override
            public void doTVEventVerifyCodeReady() {
                UpdateUI();
            }

            @Override
            public void doTVEventEventBindSucceeded() {
                UjTools.SafeToast(UjTools.GetStringResource("phone_verify_success"));
                // Goes back when a previous frame exists, otherwise asks the view manager to
                // remove all frames.
                if (ViewMgr.Instance().ContainsPreviousFrames())
                    ViewMgr.Instance().BackToPreviousFrame();
                else
                    ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
            }

            @Override
            public void doTVEventBindFailed() {
                UjTools.SafeToast(UjTools.GetStringResource("phone_verify_check_failed_prompt"));
            }
        };
    }

    private View.OnClickListener _listenBtnSend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String verifyNumber = _ipVerifyCode.getText().toString();
            // An empty code is ignored with no toast.
            if (verifyNumber.equals(""))
                return;

            // Only the timeout status gets a toast here; the bind succeeded and failed callbacks
            // set in RegisterCallback show their own messages.
            int result = TelephoneVerifyPlatform.Instance().DoTelephoneBind(verifyNumber);
            if(result == TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_CODE_TIMEOUT){
                UjTools.SafeToast(UjTools.GetStringResource("phone_verify_code_time_expired"));
            }
        }
    };

    private View.OnClickListener _listenBtnGetVertifyCode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Keeps only digits, commas and plus signs from the spinner text, e.g. "Area (+12)"
            // becomes "+12", which is then joined to the typed number with no separator.
            String areaCode = _curAreaCodeString.replaceAll("[^0-9,+]", "");
            final String phoneNumber = _ipPhoneNumber.getText().toString();
            // Checked before calling the platform, so a new request is refused while a code is
            // awaited.
            if(TelephoneVerifyPlatform.Instance().IsWaitToVerify()) {
                UjTools.SafeToast(UjTools.GetStringResource("phone_verify_code_is_running"));
                return;
            }

            UjLog.LogDebug("StartTelephoneBind : " + areaCode + phoneNumber);
            int errorCode = TelephoneVerifyPlatform.Instance().StartTelephoneBind(areaCode + phoneNumber);
            // Each listed status maps to a toast; any other returned value shows nothing here.
            switch (errorCode) {
                case TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_HAS_BINDED:
                    UjTools.SafeToast(UjTools.GetStringResource("phone_verify_number_repeat_prompt"));
                    break;
                case TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_LOCKED:
                    UjTools.SafeToast(UjTools.GetStringResource("phone_verify_locked"));
                    break;
                case TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_FORMAT_ERROR:
                    UjTools.SafeToast(UjTools.GetStringResource("phone_verify_format_prompt"));
                    break;
                case TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_CODE_TIMEOUT:
                    UjTools.SafeToast(UjTools.GetStringResource("phone_verify_code_time_expired"));
                    break;
                case TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_RUNING:
                    UjTools.SafeToast(UjTools.GetStringResource("phone_verify_code_is_running"));
                    break;
            }
        }
    };

    private AdapterView.OnItemSelectedListener _spinnerSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ((TextView) view).setTextColor(Color.BLACK);
            // Stores the raw selected entry; it is stripped to digits only when a code is
            // requested.
            _curAreaCodeString = (String)parent.getItemAtPosition(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
}
