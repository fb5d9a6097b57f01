/*
 * Main login screen: one quick-login button plus a scrollable list of the other enabled login
 * platforms. The constructor picks the quick-login platform (3 if enabled, otherwise 9), builds
 * the list from the remaining enabled IDs, sizes items by orientation and wires scroll arrows that
 * show whether more items lie past each edge. The quick button and the list items both go through
 * requestPlatformLogin, which asks for confirmation when login info already exists and then
 * dispatches to the matching LoginMgr call in doPlatformLogin.
 */
package com.pribevan.mars.view.frame.login;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;
import com.pribevan.mars.view.rview.UJAccountBindingItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.delegate.PlatformItemDelegate;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

import java.util.ArrayList;
import java.util.List;

public class MainFrameView extends LoginFrameViewBase {



    @Override
    public boolean IsProtected() {
        return false;
    }

    public MainFrameView(Object[] params) {
        super("view_login_main");

        // These fields are declared further down, but their initializers, including the
        // GetComponent call for _list_user_menu, run after super(...) and before this body, so
        // these assignments stick and the list view is ready when the adapter is attached.
        _textLoginQuick = (AppCompatTextView) GetComponent("textQuickLogin");
        _btnLoginQuick = (Button) GetComponent("btnQuickLogin");

        // 9 is chosen whenever 3 is disabled, without checking whether 9 is enabled;
        // setQuickLoginType must come after the quick-login views are fetched because it writes to
        // them.
        int defPlatform = 3;

        if(!MarsDefines.IsEnabeldPlatformList(3)) {
            defPlatform = 9;
        }
        setQuickLoginType(defPlatform);

        _btnSwitchAccount = (Button) GetComponent("btnSwitchAccount");
        _btnSwitchAccount.setOnClickListener(_listenBtnSwitchAccount);
        // OR-ing in the underline flag keeps the paint's existing flags and underlines the text.
        _btnSwitchAccount.setPaintFlags(_btnSwitchAccount.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        SetRootTitleText(UjTools.GetStringResource("main_title"));

        List<SinglePlatformItem> singleDataList = new ArrayList<SinglePlatformItem>();

        // platform 9 (one-click login) is always listed first
        if(MarsDefines.IsEnabeldPlatformList(9)
                && _curQuickLoginType != 9) {
            // When 9 is already the quick-login choice it is left out here, and the loop below
            // skips 9, so it never appears twice.
            SinglePlatformItem oneClickSPI = new SinglePlatformItem(9);
            singleDataList.add(oneClickSPI);
        }

        // Scans platform IDs 0 to 21 in ascending order, skipping the quick-login ID, disabled IDs
        // and 9. Example: with 1, 3 and 9 enabled and 3 as quick choice, the list becomes 9 then
        // 1.
        for(int nCount = 0; nCount < 22; nCount ++) {
            if(nCount == _curQuickLoginType)
                continue;
            if(!MarsDefines.IsEnabeldPlatformList(nCount))
                continue;
            if(nCount == 9)
                continue;

            SinglePlatformItem item = new SinglePlatformItem(nCount);
            singleDataList.add(item);
        }

        _myAccountBindingItemAdapter = new UJAccountBindingItemAdapter(MarsMain.Instance().GetContext(), singleDataList);
        _myAccountBindingItemAdapter.addItemViewDelegate(new PlatformItemDelegate());

        // Landscape sizes items by width and fetches left and right arrows; portrait sizes by
        // height and fetches one down arrow. onScrolled checks orientation the same way, so it
        // only touches the arrows fetched here.
        if(UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            _myAccountBindingItemAdapter.setItemWidthPercent(0.22f);

            _imgLeft = (ImageView) GetComponent("imgLeft");
            _imgRight = (ImageView) GetComponent("imgRight");
        }else {
            _myAccountBindingItemAdapter.setItemHeightPercent(0.6f);

            _imgDown = (ImageView) GetComponent("imgDown");
        }

        _myAccountBindingItemAdapter.setOnItemClickListener(onClickRecyclerView);

        _list_user_menu.setAdapter(_myAccountBindingItemAdapter);

        _list_user_menu.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    // Direction 1 asks whether the list can still scroll right, -1 whether it can
                    // scroll left; each arrow shows only while content remains past its edge.
                    _imgRight.setVisibility(recyclerView.canScrollHorizontally(1) ? View.VISIBLE : View.INVISIBLE);
                    _imgLeft.setVisibility(recyclerView.canScrollHorizontally(-1) ? View.VISIBLE : View.INVISIBLE);
                }else {
                    // Shown only while the list can still scroll down.
                    _imgDown.setVisibility(recyclerView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });

        DoVisible();
    }


    @Override
    public void DoDestroy() {

    }

    @Override
    public void DoAfterVisible() {
        // The back button shows only with stored login info and a previous frame to return to;
        // requestPlatformLogin hides it again once that info is cleared.
        SetRootBtnBackVisibility(
                LoginMgr.Instance().HasInfoForLogin() && ViewMgr.Instance().ContainsPreviousFrames() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void DoHide() {

    }

    @Override
    protected void DoUpdate(Object[] params) {

    }

    private UJRViewAdapterBase.OnItemClickListener onClickRecyclerView  = new UJRViewAdapterBase.OnItemClickListener(){

        @Override
        public void onItemClick(View view, UJRViewHolder holder, int position) {
            // Maps the tapped row to its platform ID and starts the same login path as the quick
            // button.
            SinglePlatformItem item = _myAccountBindingItemAdapter.getItem(position);
            int iPlatformID = item.platformID;

            requestPlatformLogin(iPlatformID);
        }
    };

    /**
     * Holds 3 only until the constructor's setQuickLoginType call replaces it.
     */
    private int _curQuickLoginType = 3;

    private Button _btnLoginQuick = null;
    private Button _btnSwitchAccount = null;
    private AppCompatTextView _textLoginQuick = null;

    /**
     * Sets the quick-login label's icon and text for the given platform and rebinds the quick
     * button; platformType is a final copy, so the listener uses the ID passed here even if
     * _curQuickLoginType changes later.
     */
    private void setQuickLoginType(int switchType) {
        _curQuickLoginType = switchType;
        final int platformType = switchType;
        SinglePlatformItem oneClickItem = new SinglePlatformItem(switchType);
        _textLoginQuick.setCompoundDrawablesRelativeWithIntrinsicBounds(UjTools.GetImageResource(oneClickItem.getPlatformSamllIconName())
                , null, null, null);
        if(UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            // A negative drawable padding pulls the label text toward its icon, by more in
            // portrait.
            _textLoginQuick.setCompoundDrawablePadding(-10);
        }else {
            _textLoginQuick.setCompoundDrawablePadding(-20);
        }
        _textLoginQuick.setText(oneClickItem.getPlatformName());
        _btnLoginQuick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPlatformLogin(platformType);
            }
        });
    }

    View.OnClickListener _listenBtnOneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts platform 9 directly, ignoring the quick-login choice, through the same
            // confirmation path.
            requestPlatformLogin(9);
        }
    };

    View.OnClickListener _listenBtnSwitchAccount = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewMgr.Instance().SwitchFrame(114);
        }
    };

    private RecyclerView _list_user_menu = (RecyclerView) GetComponent("list_menu");
    private UJAccountBindingItemAdapter _myAccountBindingItemAdapter = null;

    ImageView _imgLeft;
    ImageView _imgRight;
    ImageView _imgDown;

    private void requestPlatformLogin(final int platformType) {
        // With no stored login info the login starts at once; otherwise a dialog asks first,
        // worded by whether the account is bound to any platform. Confirm clears the stored info,
        // hides the back button since DoAfterVisible's condition no longer holds, then logs in;
        // cancel does nothing.
        if (!LoginMgr.Instance().HasInfoForLogin()) {
            doPlatformLogin(platformType);
        }else {
            UjAlertDialog.Event callBack = new UjAlertDialog.Event() {
                @Override
                public void OnConfirm() {
                    LoginMgr.Instance().ClearMarsInfoForLogin();
                    SetRootBtnBackVisibility(View.INVISIBLE);

                    doPlatformLogin(platformType);
                }
                @Override
                public void OnCancel() {
                }
            };

            if(!LoginMgr.Instance().IsBindAnyPlatform())
                UjAlertDialog.Instance().Create(UjTools.GetStringResource("switch_account_warning_content"), callBack);
            else
                UjAlertDialog.Instance().Create(UjTools.GetStringResource("ClearLoginInfoMessage"), callBack);
        }
    }

    // 1: Facebook, 3: Google Play, 9: one-click login
    private void  doPlatformLogin(int curID) {
        // Platforms 1, 3 and 9 set the wait message before starting their login; any other ID does
        // nothing. Platform 1 picks between two LoginMgr calls by the
        // MarsDefine.USE_PRIBEVAN_FACEBOOK switch.
        switch (curID) {
            case 1:
                WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("GetingUserData"));
                if(MarsDefine.USE_PRIBEVAN_FACEBOOK)
                    LoginMgr.Instance().LoginByPribevanFacebook();
                else
                    LoginMgr.Instance().LoginByFacebook();

                break;
            case 3:
                WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("GetingUserData"));
                LoginMgr.Instance().LoginByGooglePlay();
                break;
            case 6:
                break;
            case 9:
                WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("GetingUserData"));
                LoginMgr.Instance().LoginByOneClickV2(109);
                break;
            default:
                break;
        }
    }
}
