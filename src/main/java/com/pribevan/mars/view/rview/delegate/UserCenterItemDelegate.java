/*
 * Binds one user-center menu entry into a row, with the title and icon taken from the item. When
 * the item enables link status, a right-hand label shows bound or unbound text, and the row is
 * disabled once bound. The label's colour and size are derived from the title text so that it
 * matches the row. Rows without link status hide the label.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.View;
import android.view.ViewGroup;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

public class UserCenterItemDelegate implements UJRViewItemDelegateBase<SingleUserCenterItem>
{
    @Override
    public int getItemViewLayoutId()
    {
        return MarsMain.Instance().GetContext().getResources().getIdentifier("view_user_center_menu_item", "layout", MarsMain.Instance().GetContext().getPackageName());
    }

    @Override
    public boolean isForViewType(SingleUserCenterItem sinUserCenterItem, int i)
    {
        return true;
    }

    @Override
    public void fillItem(UJRViewHolder ujrViewHolder, SingleUserCenterItem sinUserCenterItem, int i)
    {
        ujrViewHolder.setText("textItemName", sinUserCenterItem.getMenuTitle())                // 設定名稱
                     .setImageResource("imgIcon", UjTools.GetResourceId("drawable", sinUserCenterItem.getIconName()));       // 設定Icon

        // 開啟顯示連結狀態
        if (sinUserCenterItem.enableLinkedStatus)
        {
            String sLinkStatus = UjTools.GetStringResource("user_center_unbind");
            ujrViewHolder.setItemEnabled(true);
            // The label starts in the title's colour so the unbound case matches the row; the
            // bound branch below overrides it with grey.
            ujrViewHolder.setTextColor("textRight", ujrViewHolder.getTextColor("textItemName"));

            // 判斷連結狀態
            if (sinUserCenterItem.getLinkStatus())
            {
                sLinkStatus = UjTools.GetStringResource("user_center_bind");
                ujrViewHolder.setItemEnabled(false);

                ujrViewHolder.setTextColor("textRight", UjTools.GetColorResource("msdk_grey_hint")); // 灰色
            }

            ujrViewHolder.setText("textRight", sLinkStatus)                                           // 右邊顯示
                         .setVisibility("textRight", View.VISIBLE)                          // 開啟右邊文字
                         .setTextSize("textRight", ujrViewHolder.getTextSize("textItemName") - 4.0F);    // 文字比名稱字型大小小4
        }
        else
        {
            //若不需要顯示連結狀態 那麼就把右側文字設置為隱藏
            ujrViewHolder.setItemEnabled(true);
            // INVISIBLE keeps the label's layout space, unlike GONE. The enabled state is set in
            // this branch too, so no branch leaves it as an earlier call on the same holder set
            // it.
            ujrViewHolder.setVisibility("textRight", View.INVISIBLE);
        }
    }

    @Override
    public void onViewHolderCreated(ViewGroup viewGroup, UJRViewHolder ujrViewHolder, int i)
    {

    }
}
