/*
 * Generic RecyclerView adapter that keeps a caller-owned item list and hands layout choice, holder
 * setup and binding to registered item delegates through a UJRViewDelegateManager.
 * onCreateViewHolder inflates the delegate's layout, lets the delegates prepare the holder,
 * attaches the click listener and can resize the item to a share of the parent. onBindViewHolder
 * passes the item to fillItem, which forwards it to the delegate manager. The sizing setters only
 * affect holders created after they are called.
 */
package com.pribevan.mars.view.rview.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class UJRViewAdapterBase<T> extends RecyclerView.Adapter<UJRViewHolder> {
    private Context mContext;
    /**
     * The list is held by reference and getDatas returns the same list, so changes to it need the
     * usual notify calls before RecyclerView shows them.
     */
    private List<T> mItemDataList;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener ;
    private UJRViewDelegateManager mDelegateManager;
    /**
     * Zero means unused; a positive value is the fraction of the parent's measured size given to
     * each item.
     */
    private float mItemHeightPercent = 0f;
    private float mItemWidthPercent = 0f;
    /**
     * Number of rows or columns that should fill the parent; zero means unused, and these take
     * effect only after setRecyclerView.
     */
    private int mItemRowSize = 0;
    private int mItemCloumnSize = 0;
    private RecyclerView mRecyclerView;


    public UJRViewAdapterBase(Context context, List<T> datas)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mItemDataList = datas;
        mDelegateManager = new UJRViewDelegateManager();
    }

    @Override
    public UJRViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The view type from getItemViewType selects the delegate, and that delegate's layout is
        // inflated here.
        int layoutId = mDelegateManager.getItemViewDelegate(viewType).getItemViewLayoutId();

        UJRViewHolder holder = UJRViewHolder.create(mContext, parent, layoutId);
        onViewHolderCreated(parent,holder,viewType);
        setListener(parent, holder, viewType);

        // Width percent wins over height percent. Example: a parent 1000 px wide with 0.25 gives
        // items 250 px wide. This relies on the parent being measured already; before that its
        // measured size is 0.
        if (mItemWidthPercent > 0f) {
            //按一行几个显示
            int itemWidth = (int) (parent.getMeasuredWidth() * mItemWidthPercent);
            holder.getItemView().getLayoutParams().width = itemWidth;
        } else if (mItemHeightPercent > 0f) {
            int itemHeight = (int) (parent.getMeasuredHeight() * mItemHeightPercent);
            //按一列几个显示
            holder.getItemView().getLayoutParams().height = itemHeight;
        }

        // These run after the percent sizing, so a row size replaces a height and a column size
        // replaces a width set above. Example: a parent 900 px high with 3 rows gives each item
        // 300 px.
        if (mRecyclerView != null) {
            if (mItemRowSize > 0) {
                holder.getItemView().getLayoutParams().height = parent.getMeasuredHeight() / mItemRowSize;
            }
            if (mItemCloumnSize > 0) {
                holder.getItemView().getLayoutParams().width = parent.getMeasuredWidth() / mItemCloumnSize;
            }

            RecyclerView.LayoutManager spn = mRecyclerView.getLayoutManager();
            if (spn.getClass().getSimpleName().equals("GridLayoutManager")) {
                GridLayoutManager lm = (GridLayoutManager) spn;
                int sx = lm.getSpanCount();
                int scc = lm.getOrientation();
                if (spn.getClass().getSimpleName().equals("GridLayoutManager")) {
                    GridLayoutManager lmc = (GridLayoutManager) spn;
                    int cc = lmc.getOrientation();
                }
            }
        }

        return holder;
    }

    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder holder, int viewType) {
        mDelegateManager.onViewHolderCreated(parent, holder, viewType);
    }

    @Override
    public void onBindViewHolder(UJRViewHolder holder, int position)
    {
        T t = mItemDataList.get(position);
        fillItem(holder, t);
    }

    @Override public int getItemViewType(int position)
    {
        // With no delegates, every item gets the default type from RecyclerView.Adapter.
        if (!useItemViewDelegateManager()) return super.getItemViewType(position);
        return mDelegateManager.getItemViewType(mItemDataList.get(position), position);
    }

    @Override
    public int getItemCount()
    {
        return mItemDataList.size();
    }

    public T getItem(int position)
    {
        return mItemDataList.get(position);
    }

    public void fillItem(UJRViewHolder holder, T t)
    {
        // Uses the holder's current adapter position, not the position given to onBindViewHolder.
        mDelegateManager.fillItem(holder, t, holder.getAdapterPosition());
    }

    @Override
    public long getItemId(int position)
    {
        // Ids equal positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }


    public List<T> getDatas() {
        return mItemDataList;
    }


    //设置一行几个view的比例
    public void setItemWidthPercent(float item_width_percent) {
        mItemWidthPercent = item_width_percent;
    }

    //设置一列几个view的比例
    public void setItemHeightPercent(float item_height_percent) {
        mItemHeightPercent = item_height_percent;
    }

    public void setRowSize(int size) {
        this.mItemRowSize = size;
    }

    public void setCloumnSize(int size) {
        this.mItemCloumnSize = size;
    }


    public void setRecyclerView(RecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;


    }


    /**
     * Subclasses return false for a view type to leave its items without the click listener.
     */
    protected boolean isEnabled(int viewType)
    {
        return true;
    }


    public interface OnItemClickListener
    {
        void onItemClick(View view ,UJRViewHolder holder, int position);
    }


    protected void setListener(final ViewGroup parent, final UJRViewHolder viewHolder, int viewType)
    {
        if (!isEnabled(viewType)) return;
        // The listener field and the position are both read at click time, so
        // setOnItemClickListener also works for holders created earlier, and the position reflects
        // later moves; it can be RecyclerView.NO_POSITION while the item is being removed.
        viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (mOnItemClickListener != null)
                {
                    int position = viewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v, viewHolder, position);
                }
            }
        });

    }


    /**
     * Returns the adapter so calls can be chained.
     */
    public UJRViewAdapterBase addItemViewDelegate(UJRViewItemDelegateBase<T> itemViewDelegate)
    {
        mDelegateManager.addDelegate(itemViewDelegate);
        return this;
    }

    /**
     * Variant that passes an explicit viewType to the manager along with the delegate.
     */
    public UJRViewAdapterBase addItemViewDelegate(int viewType, UJRViewItemDelegateBase<T> itemViewDelegate)
    {
        mDelegateManager.addDelegate(viewType, itemViewDelegate);
        return this;
    }

    protected boolean useItemViewDelegateManager()
    {
        return mDelegateManager.getItemViewDelegateCount() > 0;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.mOnItemClickListener = onItemClickListener;
    }

}
