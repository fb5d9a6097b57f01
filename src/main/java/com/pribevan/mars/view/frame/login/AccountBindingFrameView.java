/*
 * Builds the account-binding screen. The header shows the app icon, the player ID with a copy
 * button, and whether the player is a guest or bound. Below it is a scrollable list of the enabled
 * platforms, which the player can link or unlink. The constructor builds the list once, wires the
 * adapter and the scroll arrow, and calls DoVisible. DoAfterVisible and DoUpdate both run
 * FrameUpdate, which refreshes the header from LoginMgr and redraws the rows. Tapping a row goes
 * through LoginMgr to bind, or to unbind after a confirmation dialog. When there is no successful
 * login yet, the action is queued with SetActionAfterLogin and LoginByHashAccountId is called
 * first.
 */
package com.pribevan.mars.view.frame.login;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;
import com.pribevan.mars.view.rview.UJAccountBindingItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDivider;
import com.pribevan.mars.view.rview.delegate.AccountBindingItemDelegate;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

import java.util.ArrayList;
import java.util.List;

public class AccountBindingFrameView  extends LoginFrameViewBase {
    private ImageView				_imgUser;
    private TextView 				_textUserName;
    private TextView 				_textWarningBar;
    private ImageView				_imgDown;
    /**
     * Set in the constructor. FrameUpdate uses it to redraw rows, and the click listener uses it
     * to map a tapped position back to its platform.
     */
    private UJAccountBindingItemAdapter _myAccountBindingItemAdapter = null;

    public AccountBindingFrameView(Object[] params) {
        super("view_account_binding");
        SetRootTitleText(UjTools.GetStringResource("title_bind_account"));

        _imgUser			= (ImageView) GetComponent("imgUser");
        _textUserName       = (TextView) GetComponent("textUserName");
        _textWarningBar		= (TextView) GetComponent("textWarningBar");
        _imgDown			= (ImageView) GetComponent("imgDown");
        // The background is made transparent so only the drawable that FrameUpdate sets is
        // visible.
        _imgUser.setBackgroundColor(Color.TRANSPARENT);

        // getApplicationIcon throws NameNotFoundException when the package can't be resolved. The
        // catch only prints it, so the screen still builds, just without the app icon.
        try {
            ImageView	_imgappicon = (ImageView)GetComponent("imgAppIcon");
            _imgappicon.setImageDrawable(MarsMain.Instance().GetContext().getPackageManager().
                    getApplicationIcon(MarsMain.Instance().GetContext().getPackageName()));

            UjLog.LogInfo(MarsMain.Instance().GetContext().getPackageName() +
                    " icon: " + MarsMain.Instance().GetContext().getPackageManager().getDefaultActivityIcon().getCurrent().toString());

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The player ID is written once here. FrameUpdate doesn't touch it, so it is not refreshed
        // on later updates.
        setTextViewWithString("textAccountValue",LoginMgr.Instance().GetPlayerID());
        setButtonOnClickListener("btnCopyAccount",_listenBtnCopyAccount);

        // Candidate IDs 0 to 21 are scanned in order, skipping 9 and any ID that MarsDefines
        // doesn't enable. For example, if only 1 and 3 are enabled, the list is [1, 3] and
        // position 0 maps to platform 1.
        List<SinglePlatformItem> menu_data = new ArrayList<SinglePlatformItem>();
        for(int i = 0; i < 22; i++) {
            if ( i == 9)
                continue;

            if(!MarsDefines.IsEnabeldPlatformList(i))
                continue;

            menu_data.add(new SinglePlatformItem(i));
        }

        RecyclerView recyclerView = (RecyclerView) GetComponent("list_menu");
        _myAccountBindingItemAdapter = new UJAccountBindingItemAdapter(MarsMain.Instance().GetContext(), menu_data);
        _myAccountBindingItemAdapter.addItemViewDelegate(new AccountBindingItemDelegate());
        _myAccountBindingItemAdapter.setOnItemClickListener(onClickRecyclerView);
        _myAccountBindingItemAdapter.setRecyclerView(recyclerView);
        // Orientation is read only here. Rows get 0.30 of the height in landscape and 0.16
        // otherwise.
        if(UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE){
            _myAccountBindingItemAdapter.setItemHeightPercent(0.30f);
        }else{
            _myAccountBindingItemAdapter.setItemHeightPercent(0.16f);
        }
        UJRViewItemDivider decoration = new UJRViewItemDivider(MarsMain.Instance().GetContext());
        recyclerView.addItemDecoration(decoration);

        recyclerView.setAdapter(_myAccountBindingItemAdapter);
        // The down arrow is updated only from onScrolled. Until the first scroll event it keeps
        // whatever visibility the layout gave it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 還能向下捲動時才顯示向下箭頭
                _imgDown.setVisibility(recyclerView.canScrollVertically(1)? View.VISIBLE : View.INVISIBLE);
            }
        });

        // Called only after every field, the list and its adapter have been set up.
        DoVisible();
    }

    public void DoAfterVisible() {
        FrameUpdate();
    }

    protected void DoUpdate(Object[] params){
        FrameUpdate();
    }

    /**
     * A guest gets the default image, the guest label and a visible warning bar. Otherwise the
     * name and small icon come from the last login platform type, and the bar is set to GONE so it
     * frees its space.
     */
    private void FrameUpdate() {
        UjLog.LogDebug(" DoUpdate");

        if (!LoginMgr.Instance().IsBindAnyPlatform()){
            _imgUser.setImageDrawable(UjTools.GetImageResource("butn_15_01"));
            _textUserName.setText(UjTools.GetStringResource("text_guest"));
            _textWarningBar.setVisibility(View.VISIBLE);
        }
        else{
            int lastLoginPlatformType = LoginMgr.Instance().GetLastLoginPlatformType();
            _textUserName.setText(LoginMgr.Instance().getPlatformDisplayName(lastLoginPlatformType));
            _imgUser.setImageDrawable(UjTools.GetImageResource(SinglePlatformItem.getPlatformSamllIconName(lastLoginPlatformType)));
            _textWarningBar.setVisibility(View.GONE);
        }

        // Redrawing makes each row re-read its bind state from LoginMgr after a bind or unbind. An
        // empty list is left alone.
        if(_myAccountBindingItemAdapter != null && _myAccountBindingItemAdapter.getItemCount() > 0){
            _myAccountBindingItemAdapter.notifyDataSetChanged();
        }
    }

    //	事件定義
    View.OnClickListener _listenBtnCopyAccount = new View.OnClickListener() {
        public void onClick(View v) {
            UjTools.CopyToClipboard("", LoginMgr.Instance().GetPlayerID(),UjTools.GetStringResource("text_copy_account"));
        }
    };

    private UJRViewAdapterBase.OnItemClickListener onClickRecyclerView = new UJRViewAdapterBase.OnItemClickListener() {

        @Override
        public void onItemClick(View view, UJRViewHolder viewHolder, int position) {
            // Ignores positions beyond the current list size.
            if(position >= _myAccountBindingItemAdapter.getItemCount())
                return;

            SinglePlatformItem item = _myAccountBindingItemAdapter.getItem(position);
            int platformID = item.platformID;
            // An unbound platform is bound at once. A bound one first shows a confirmation dialog,
            // and only OnConfirm unbinds it; cancelling leaves the binding as it is.
            if(!LoginMgr.Instance().IsBindPlatform(platformID))
                doBindPlatform(platformID);
            else{
                UjAlertDialog.Event EV = new UjAlertDialog.Event()
                {
                    public void OnConfirm()
                    {
                        doUnBindPlatform(platformID);
                    }
                    public void OnCancel()
                    {

                    }
                };
                UjAlertDialog.Instance().Create(UjTools.GetStringResource("user_center_already_linked_msg"), EV);
            }
        }
    };

    /**
     * Only platform types 1 and 3 are handled; any other type is just logged. In every handled
     * case IsUJLoginUI is set to true first. With LOGIN_SUCCESS the bind call runs directly; in
     * any other state, the matching pending action is stored before LoginByHashAccountId is
     * called.
     */
    private void doBindPlatform(int platformType){
        UjLog.LogDebug("doBindPlatform : " + platformType);
        switch (platformType) {
            case 3: // Google Play
                if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().BindByGooglePlay();
                } else{
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDGOOGLE);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            case 1: // Facebook
                if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().BindByFacebook();
                }else{
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDFACEBOOK);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
        }
    }

    /**
     * Mirrors doBindPlatform with the unbind calls and the unbind pending actions, using the same
     * state check.
     */
    private void doUnBindPlatform(int platformType){
        UjLog.LogDebug("doUnBindPlatform : " + platformType);
        switch (platformType) {
            case 3: // Google Play
                if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().UnBindGooglePlay();
                } else{
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDGOOGLE);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            case 1: // Facebook
                if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().UnBindFacebook();
                }else{
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDFACEBOOK);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
        }
    }
}
