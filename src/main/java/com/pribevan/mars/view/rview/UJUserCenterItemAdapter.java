/*
 * Adapter for user-center rows that registers UserCenterItemDelegate in its constructor, so the
 * base class picks view types, layouts and binding through its delegate manager.
 */
package com.pribevan.mars.view.rview;

import android.content.Context;

import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.delegate.UserCenterItemDelegate;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import java.util.List;

public class UJUserCenterItemAdapter extends UJRViewAdapterBase<SingleUserCenterItem> {
    public UJUserCenterItemAdapter(Context context, List<SingleUserCenterItem> datas) {
        super(context, datas);

        this.addItemViewDelegate(new UserCenterItemDelegate());
    }
}
