/*
 * Builds the account-management screen. Its header has the app icon, the player ID with a copy
 * button, and the guest or bound status. Below it is a list of the management menu entries 0 to 8
 * that MarsDefines enables. DoAfterVisible and DoUpdate both run FrameUpdate, which refreshes the
 * header from LoginMgr and redraws the rows. Tapping entry 6 or 7 switches to another frame
 * through ViewMgr. If LoginMgr reports NOT_LOGIN, it instead stores a follow-up action and calls
 * LoginByHashAccountId. Entry 8 always switches frame, and every other entry does nothing on tap.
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
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;
import com.pribevan.mars.view.rview.UJUserCenterItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDivider;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import java.util.ArrayList;
import java.util.List;

public class AccountManagementFrameView extends LoginFrameViewBase {
    private ImageView				_imgUser;
    private TextView 				_textUserName;
    private TextView 				_textWarningBar;
    private ImageView				_imgDown;

    /**
     * Set in the constructor. FrameUpdate uses it to redraw the rows, and the click listener uses
     * it to turn a position back into a menu entry.
     */
    private UJUserCenterItemAdapter _myUserCenterItemAdapter = null;
    public AccountManagementFrameView(Object[] params) {
        super("view_account_management");

        SetRootTitleText(UjTools.GetStringResource("title_acc_profile"));
        _imgUser			= (ImageView) GetComponent("imgUser");
        _textUserName       = (TextView) GetComponent("textUserName");
        _textWarningBar     = (TextView) GetComponent("textWarningBar");
        _imgDown			= (ImageView) GetComponent("imgDown");
        _imgUser.setBackgroundColor(Color.TRANSPARENT);

        // If the package can't be resolved, the icon is simply left unset and the stack trace is
        // printed.
        try {
            ImageView	_imgappicon = (ImageView)GetComponent("imgAppIcon");
            _imgappicon.setImageDrawable(MarsMain.Instance().GetContext().getPackageManager().
                    getApplicationIcon(MarsMain.Instance().GetContext().getPackageName()));

            UjLog.LogInfo(MarsMain.Instance().GetContext().getPackageName() +
                    " icon: " + MarsMain.Instance().GetContext().getPackageManager().getDefaultActivityIcon().getCurrent().toString());

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Written once at construction; FrameUpdate doesn't refresh it.
        setTextViewWithString("textAccountValue",LoginMgr.Instance().GetPlayerID());
        setButtonOnClickListener("btnCopyAccount",_listenBtnCopyAccount);

        // Entries are added in index order, only when enabled. For example, with 6, 7 and 8
        // enabled the list is [6, 7, 8], and position 1 is entry 7 with its linked status shown.
        List<SingleUserCenterItem> menu_data = new ArrayList<SingleUserCenterItem>();
        for(int i = 0; i < 9; i++) {
            if(!MarsDefines.IsEnabeldManagementMenu(i))
                continue;

            SingleUserCenterItem singleUserCenterItem = new SingleUserCenterItem(i);
            // 選項 7 需顯示連結狀態
            if (i == 7)
                singleUserCenterItem.enableLinkedStatus = true;
            menu_data.add(singleUserCenterItem);
        }

        RecyclerView recyclerView = (RecyclerView) GetComponent("list_menu");
        _myUserCenterItemAdapter = new UJUserCenterItemAdapter(MarsMain.Instance().GetContext(), menu_data);
        _myUserCenterItemAdapter.setOnItemClickListener(onClickRecyclerView);
        // Orientation is checked only here. Rows get 0.3 of the height in landscape and 0.16
        // otherwise.
        if(UjTools.getOrientation() ==  Configuration.ORIENTATION_LANDSCAPE){
            _myUserCenterItemAdapter.setItemHeightPercent(0.3f);
        }else{
            _myUserCenterItemAdapter.setItemHeightPercent(0.16f);
        }

        UJRViewItemDivider decoration = new UJRViewItemDivider(MarsMain.Instance().GetContext());
        recyclerView.addItemDecoration(decoration);

        recyclerView.setAdapter(_myUserCenterItemAdapter);
        // The arrow is updated only when a scroll happens. Before that, it keeps the layout's
        // visibility.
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

        // Called only after the header, the list and its adapter are ready.
        DoVisible();
    }


    public void DoAfterVisible() {
        FrameUpdate();
    }

    protected void DoUpdate(Object[] params){
        FrameUpdate();
    }

    /**
     * Same header logic as the binding screen. A guest gets the default image and a visible
     * warning bar; a bound player gets the name and small icon of the last login platform type.
     */
    private void FrameUpdate() {
        UjLog.LogDebug(" DoUpdate");
        if (!LoginMgr.Instance().IsBindAnyPlatform()){
            _imgUser.setImageDrawable(UjTools.GetImageResource("butn_15_01"));
            _textUserName.setText(UjTools.GetStringResource("text_guest"));
            _textWarningBar.setVisibility(View.VISIBLE);
        }
        else{
            UjLog.LogDebug("lastLoginPlatformType : " + String.valueOf(LoginMgr.Instance().GetLastLoginPlatformType()));
            int lastLoginPlatformType = LoginMgr.Instance().GetLastLoginPlatformType();
            _textUserName.setText(LoginMgr.Instance().getPlatformDisplayName(lastLoginPlatformType));
            _imgUser.setImageDrawable(UjTools.GetImageResource(SinglePlatformItem.getPlatformSamllIconName(lastLoginPlatformType)));
            _textWarningBar.setVisibility(View.GONE);
        }

        // Redraws the rows so entry 7's linked status follows LoginMgr. It is skipped when the
        // list is empty.
        if(_myUserCenterItemAdapter != null && _myUserCenterItemAdapter.getItemCount() > 0)
            _myUserCenterItemAdapter.notifyDataSetChanged();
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
            // Ignores positions past the end of the current list.
            if(position >= _myUserCenterItemAdapter.getItemCount())
                return;

            SingleUserCenterItem item = _myUserCenterItemAdapter.getItem(position);

             // Only NOT_LOGIN triggers the login-first path. Any other state goes straight to
             // SwitchFrame. Before LoginByHashAccountId is called, IsUJLoginUI is set and the
             // pending action is stored.
             switch (item.menuType)
             {
                 case 6:
                     if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                         LoginMgr.Instance().SetIsUJLoginUI(true);
                         LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_MODIFY_QUICKACCOUNT_PASSWORD);
                         LoginMgr.Instance().LoginByHashAccountId();
                     } else{
                         ViewMgr.Instance().SwitchFrame(119);
                     }
                     break;
                 case 7:
                     if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                         LoginMgr.Instance().SetIsUJLoginUI(true);
                         LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_VERTIFY_MOBILE);
                         LoginMgr.Instance().LoginByHashAccountId();
                     } else{
                         ViewMgr.Instance().SwitchFrame(123);
                     }
                     break;
                 case 8:
                     ViewMgr.Instance().SwitchFrame(109);
                     break;
            }
        }
    };
}
