/*
 * Binds one platform entry into a login menu row, filling only the name and icon from the item's
 * lookups. Unlike the account-binding delegate, it shows no binding status. The layout is resolved
 * by name, and every item is accepted.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.ViewGroup;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

/**
 * 登入平台選單的 Item Delegate
 */

public class PlatformItemDelegate implements UJRViewItemDelegateBase<SinglePlatformItem>
{

    @Override
    public int getItemViewLayoutId()
    {
        // getIdentifier returns 0 when no layout of this name exists in the app package.
        return MarsMain.Instance().GetContext().getResources().getIdentifier("view_login_main_menu_item", "layout", MarsMain.Instance().GetContext().getPackageName());
    }

    @Override
    public boolean isForViewType(SinglePlatformItem sinPlatformItem, int i)
    {
        // Accepts every item at any position, so this delegate applies no filtering by item or
        // type.
        return true;
    }

    @Override
    public void fillItem(UJRViewHolder ujrViewHolder, SinglePlatformItem sinPlatformItem, int i)
    {
        ujrViewHolder.setText("textItemName", sinPlatformItem.getPlatformName())               // 設定名稱
                     .setImageResource("imgIcon", UjTools.GetResourceId("drawable", sinPlatformItem.getPlatformIconName()));  // 設定Icon
    }

    @Override
    public void onViewHolderCreated(ViewGroup viewGroup, UJRViewHolder ujrViewHolder, int i)
    {

    }
}
