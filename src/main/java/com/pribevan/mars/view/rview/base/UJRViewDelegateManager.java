/*
 * Registry of list item delegates keyed by view type. getItemViewType asks delegates in ascending
 * view-type order and returns the first that claims the item, throwing if none does. fillItem
 * repeats that lookup to bind, while onViewHolderCreated goes straight to the given type.
 */
package com.pribevan.mars.view.rview.base;

import android.util.SparseArray;
import android.view.ViewGroup;

public class UJRViewDelegateManager<T>
{
	private SparseArray<UJRViewItemDelegateBase<T>> _delegates = new SparseArray<UJRViewItemDelegateBase<T>>();

	public void addDelegate(UJRViewItemDelegateBase<T> delegate)
	{
		// The type is the current count: after types 0 and 1 it is 2, but after addDelegate(1, d)
		// alone it is 1, which throws.
		addDelegate(_delegates.size(), delegate);
	}

	public void addDelegate(int viewType, UJRViewItemDelegateBase<T> delegate)
	{
		if (_delegates.get(viewType) != null)
		{
			throw new IllegalArgumentException("A delegate is already registered for viewType " + viewType);
		}
		_delegates.put(viewType, delegate);
	}

	public int getItemViewDelegateCount()
	{
		return _delegates.size();
	}

	public int getItemViewType(T item, int position)
	{
		for (int i = 0; i < _delegates.size(); i++)
		{
			if (_delegates.valueAt(i).isForViewType(item, position))
			{
				return _delegates.keyAt(i);
			}
		}
		throw new IllegalArgumentException("No delegate matches the item at position " + position);
	}

	public UJRViewItemDelegateBase<T> getItemViewDelegate(int viewType)
	{
		return _delegates.get(viewType);
	}

	public void onViewHolderCreated(ViewGroup parent, UJRViewHolder holder, int viewType)
	{
		_delegates.get(viewType).onViewHolderCreated(parent, holder, viewType);
	}

	public void fillItem(UJRViewHolder holder, T item, int position)
	{
		_delegates.get(getItemViewType(item, position)).fillItem(holder, item, position);
	}
}
