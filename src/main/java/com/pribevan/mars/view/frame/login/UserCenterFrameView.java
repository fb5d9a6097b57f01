/*
 * Builds the user center screen: the account ID with a copy button, the app icon, a header showing
 * guest or bound-platform identity, and a scrolling menu of enabled items. Menu entries are
 * filtered from types 0 to 8 at construction and handed to an adapter. Its clicks switch frames,
 * open panels or URLs, or start customer service. A click lock taken on the first menu tap blocks
 * further taps until the frame becomes visible again, and each show or update refreshes the header
 * from LoginMgr.
 */
package com.pribevan.mars.view.frame.login;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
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

public class UserCenterFrameView extends LoginFrameViewBase {
    /**
     * This flag is true from a menu tap until DoAfterVisible, which stops repeated taps from
     * opening several frames.
     */
    private boolean _buttonsLock = false;
    private UJUserCenterItemAdapter _myUserCenterItemAdapter = null;
    private ImageView   _imgUser;
    private TextView    _textUserName;
    private TextView    _textWarningBar;
    private ImageView   _imgDown;
    public UserCenterFrameView(Object[] data){
        super("view_user_center");
        SetRootTitleText(UjTools.GetStringResource("title_user_center"));

        _imgUser = (ImageView)GetComponent("imgUser");
        _textUserName=(TextView)GetComponent("textUserName");
        _textWarningBar=(TextView)GetComponent("textWarningBar");
        _imgDown=(ImageView)GetComponent("imgDown");
        /*移除icon的背景图层*/
        _imgUser.setBackgroundColor(Color.TRANSPARENT);



        /*加载APP图标*/
        PackageManager pm = MarsMain.Instance().GetContext().getPackageManager();
        Drawable icon = null;
        // If the package lookup fails, the exception is only printed and the icon view is left
        // unchanged.
        try {
            final ImageView appIcon = (ImageView) GetComponent("imgAppIcon");
            icon = pm.getApplicationIcon(MarsMain.Instance().GetContext().getPackageName());
            appIcon.setImageDrawable(icon);
            UjLog.LogInfo(MarsMain.Instance().GetContext().getPackageName()+" icon: "+pm.getDefaultActivityIcon().getCurrent().toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        setTextViewWithString("textAccountValue", LoginMgr.Instance().GetPlayerID());
        setButtonOnClickListener("btnCopyAccount", _listenBtnCopyAccount);
        List<SingleUserCenterItem> myList = new ArrayList<SingleUserCenterItem>();
        // Type indexes 0 to 8 are tested in order, so the list keeps that order and skips disabled
        // types. For example, if only 0, 3 and 5 are enabled, positions 0, 1 and 2 map to types 0,
        // 3 and 5.
        for(int i=0;i< 9;i++){
            if(MarsDefines.IsEnabeldUserMenu(i))
                myList.add(new SingleUserCenterItem(i));
        }
        _myUserCenterItemAdapter = new UJUserCenterItemAdapter(MarsMain.Instance().GetContext(), myList);
        _myUserCenterItemAdapter.setOnItemClickListener(onClickRecyclerView);
        // The fraction passed to the adapter is 0.3 in landscape and 0.16 in any other
        // orientation.
        if(UjTools.getOrientation()== Configuration.ORIENTATION_LANDSCAPE)
            _myUserCenterItemAdapter.setItemHeightPercent(0.3f);
        else
            _myUserCenterItemAdapter.setItemHeightPercent(0.16f);

        RecyclerView list = (RecyclerView) GetComponent("list_menu");
        list.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));
        list.setAdapter(_myUserCenterItemAdapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) asks whether content remains below, so the down arrow
                // shows only while more items are off-screen; it is updated on scroll events only.
                if (recyclerView.canScrollVertically(1))
                    _imgDown.setVisibility(View.VISIBLE);
                else
                    _imgDown.setVisibility(View.INVISIBLE);
            }
        });
        DoVisible();
    };

    private View.OnClickListener _listenBtnCopyAccount = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            UjTools.CopyToClipboard("",LoginMgr.Instance().GetPlayerID(),UjTools.GetStringResource("text_copy_account"));
        }
    };

    private UJRViewAdapterBase.OnItemClickListener onClickRecyclerView = new UJRViewAdapterBase.OnItemClickListener() {

        @Override
        public void onItemClick(View view, UJRViewHolder holder, int position) {
            if (_buttonsLock)
                return;
            // The lock is taken before dispatch and is released only in DoAfterVisible, not here.
            _buttonsLock = true;
            // The position indexes the filtered list, so the switch uses the item's menuType
            // rather than the position.
            SingleUserCenterItem item = _myUserCenterItemAdapter.getItem(position);
            switch (item.menuType) {
                case 0: {
                    ViewMgr.Instance().SwitchFrame(122);
                    break;
                }
                case 1: {
                    ViewMgr.Instance().SwitchFrame(121);
                    break;
                }
                case 2: {//news
                    MarsPlatform.OpenNewsPanel();
                    break;
                }
                case 3: {//FAN PAGE
                    // A fresh item of type 3 supplies the same title the menu shows for this
                    // entry.
                    MarsPlatform.OpenURL(MarsDefine.FAN_PAGE_URL, true, new SingleUserCenterItem(3).getMenuTitle());
                    break;
                }
                case 4: {//CS
                    // A player who is not logged in is logged in first, with the customer-service
                    // action queued to run after login; a logged-in player opens it directly with
                    // the displayed user name.
                    if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)){
                        LoginMgr.Instance().SetIsUJLoginUI(true);
                        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_OPEN_CUSTOM_SERVICE);
                        LoginMgr.Instance().LoginByHashAccountId();
                    }else{
                        PribevanPlatform.StartUJWeb((String) _textUserName.getText(), "", "5", "");
                    }
                    break;
                }
                case 5: {//FAQ
                    MarsPlatform.OpenFaqPanel();
                    break;
                }
                case 8: {
                    ViewMgr.Instance().SwitchFrame(109);
                    break;
                }
            }
        }
    };

    @Override
    public void DoAfterVisible() {
        // Releasing the lock here re-enables the menu once this frame is shown again, for example
        // after returning from a frame opened by a tap.
        _buttonsLock = false;
        FrameUpdate();
    }

    @Override
    protected void DoUpdate(Object[] data) {
        FrameUpdate();
    }

    @Override
    public boolean IsProtected() {
        return false;
    }

    private void FrameUpdate(){
        // An unbound player sees the guest icon and name with the warning bar. A bound player sees
        // the last login platform's name and small icon, and the bar is removed with GONE.
        if(!LoginMgr.Instance().IsBindAnyPlatform()){
            _imgUser.setImageDrawable(UjTools.GetImageResource("butn_15_01"));
            _textUserName.setText(UjTools.GetStringResource("text_guest"));
            _textWarningBar.setVisibility(View.VISIBLE);
		}else{
            UjLog.LogDebug("lastLoginPlatformType : "+String.valueOf(LoginMgr.Instance().GetLastLoginPlatformType()));
            int platformId = LoginMgr.Instance().GetLastLoginPlatformType();
            _textUserName.setText(LoginMgr.Instance().getPlatformDisplayName(platformId));
            _imgUser.setImageDrawable(UjTools.GetImageResource(SinglePlatformItem.getPlatformSamllIconName(platformId)));
            _textWarningBar.setVisibility(View.GONE);
        }

        // Notifying the adapter rebinds the rows so that visible items are redrawn; this is
        // skipped when the adapter has no items.
        if(_myUserCenterItemAdapter!=null&&_myUserCenterItemAdapter.getItemCount()>0){
            _myUserCenterItemAdapter.notifyDataSetChanged();
        }
    }
}
