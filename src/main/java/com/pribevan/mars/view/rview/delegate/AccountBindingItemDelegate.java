/*
 * Binds one platform entry into an account-binding row. The row layout is looked up by name, and
 * the name and icon come from the item's lookups. A status label is then picked from the account's
 * current binding state. Every item is accepted, and nothing extra is set up when a holder is
 * created.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.ViewGroup;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

/**
 * 平台綁定狀態的 Item Delegate
 */

public class AccountBindingItemDelegate implements UJRViewItemDelegateBase<SinglePlatformItem>
{

    @Override
    public int getItemViewLayoutId()
    {
        // The layout is resolved by name at run time through the app context, so a missing layout
        // yields 0 rather than a build error.
        return MarsMain.Instance().GetContext().getResources().getIdentifier("view_account_binding_menu_item", "layout", MarsMain.Instance().GetContext().getPackageName());
    }

    @Override
    public boolean isForViewType(SinglePlatformItem sinPlatformItem, int i)
    {
        return true;
    }

    @Override
    public void fillItem(UJRViewHolder ujrViewHolder, SinglePlatformItem sinPlatformItem, int i)
    {
        ujrViewHolder.setText("textItemName", sinPlatformItem.getPlatformName())               // 設定名稱
                     .setImageResource("imgIcon", UjTools.GetResourceId("drawable", sinPlatformItem.getPlatformIconName()));  // 設定Icon

        // 綁定狀態
        if (sinPlatformItem.isLinked())
        {
            // 已綁定
            ujrViewHolder.setText("textBindingStatus", UjTools.GetStringResource("user_center_bind"));
            // A bound platform gets a grey label and an unbound one gets red. Both branches set
            // the text and the colour, so neither depends on what the holder showed before.
            ujrViewHolder.setTextColor("textBindingStatus", UjTools.GetColorResource("msdk_grey_hint"));
        }
        else
        {
            // 未綁定
            ujrViewHolder.setText("textBindingStatus", UjTools.GetStringResource("user_center_unbind"));
            ujrViewHolder.setTextColor("textBindingStatus", UjTools.GetColorResource("msdk_red"));
        }
    }

    @Override
    public void onViewHolderCreated(ViewGroup viewGroup, UJRViewHolder ujrViewHolder, int i)
    {

    }
}
