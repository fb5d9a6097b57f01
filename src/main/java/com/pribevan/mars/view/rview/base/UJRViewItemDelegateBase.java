/*
 * Describes one item kind: its layout id, whether it claims an item, holder setup and binding.
 */
package com.pribevan.mars.view.rview.base;

import android.view.ViewGroup;

public interface UJRViewItemDelegateBase<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void onViewHolderCreated(ViewGroup parent, UJRViewHolder shold, int viewType);

    void fillItem(UJRViewHolder holer, T t, int position);
}
