/*
 * Adapter for SinglePlatformItem lists that adds no item delegates of its own, so its rendering
 * depends on delegates registered later through addItemViewDelegate.
 */
package com.pribevan.mars.view.rview;

import android.content.Context;

import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

import java.util.List;

public class UJAccountBindingItemAdapter extends UJRViewAdapterBase<SinglePlatformItem> {
    public UJAccountBindingItemAdapter(Context context, List<SinglePlatformItem> datas) {
        super(context, datas);
    }
}
