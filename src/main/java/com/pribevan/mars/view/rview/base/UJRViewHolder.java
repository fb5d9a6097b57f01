/*
 * Holder for one inflated RecyclerView item, offering chainable setters and getters for the views
 * inside it. Views are found either by resource id or by id name; name lookups resolve the id
 * through the resources of MarsMain's context. Both paths share a SparseArray cache keyed by id,
 * so findViewById runs for a child view only until that view has been found once.
 */
package com.pribevan.mars.view.rview.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.pribevan.mars.core.MarsMain;

public class UJRViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Cache of child views by id, filled by both getView and getComponent.
     */
    private SparseArray<View> mViewList;
    private View mItemView;
    private int mPosition;

    public UJRViewHolder(Context context, View itemView, ViewGroup parent, int position)
    {
        super(itemView);
        mPosition = position;
        mViewList = new SparseArray<View>();
        mItemView = itemView;
        // The tag lets code that holds only the item view get this holder back.
        mItemView.setTag(this);
    }


    public static UJRViewHolder create(Context context, ViewGroup parent, int layoutId){
        // Uses position 0.
        return create(context, parent, layoutId, 0);
    }
    public static UJRViewHolder create(Context context, ViewGroup parent, int layoutId, int position)
    {
        // attachToRoot is false, so the parent's layout params are applied while RecyclerView
        // attaches the view itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new UJRViewHolder(context, itemView, parent, position);
    }

    public View getItemView() { return mItemView; }

    public void setItemEnabled(boolean enabled)
    {
        mItemView.setEnabled(enabled);
    }

    private <T extends View> T getComponent(String name)
    {
        // The name is turned into an id on every call, against the app's package; only the view
        // found is cached. An unknown name gives id 0 from getIdentifier.
        int viewId = MarsMain.Instance().GetContext().getResources().getIdentifier(name, "id", MarsMain.Instance().GetContext().getPackageName());
        // The cast is unchecked, so a name that refers to a view of another type fails with a
        // ClassCastException in the calling setter.
        T view = (T) mViewList.get(viewId);
        // A null result is stored too, but this check sends the next call back to findViewById.
        if (view == null)
        {
            view = (T) mItemView.findViewById(viewId);
            mViewList.put(viewId, view);
        }
        return view;
    }

    private <T extends View> T getView(int viewId)
    {
        T view = (T) mViewList.get(viewId);
        if (view == null)
        {
            view = (T) mItemView.findViewById(viewId);
            mViewList.put(viewId, view);
        }
        return view;
    }

    public UJRViewHolder setText(int viewId, String text)
    {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public UJRViewHolder setImageResource(int viewId, int resId)
    {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public UJRViewHolder setImageDrawable(int viewId, Drawable drawable)
    {
        ImageView view = getView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public UJRViewHolder setButtonOnClicklistener(int viewId, View.OnClickListener listener)
    {
        Button view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }
    
    public UJRViewHolder setText(String name, String text)
    {
        TextView view = getComponent(name);
        view.setText(text);
        return this;
    }

    public UJRViewHolder setTextColor(String name, int color)
    {
        TextView view = getComponent(name);
        view.setTextColor(color);
        return this;
    }


    public UJRViewHolder setTextSize(String name, float size)
    {
        TextView view = getComponent(name);
        view.setTextSize(size);
        return this;
    }

    /**
     * Returns pixels, while setTextSize(String, float) takes scaled sp units, so passing this
     * value back enlarges the text on screens with a density above one.
     */
    public float getTextSize(String name)
    {
        TextView view = getComponent(name);
        return view.getTextSize();
    }

    public int getTextColor(String name)
    {
        TextView view = getComponent(name);
        return view.getCurrentTextColor();
    }

    public UJRViewHolder setImageResource(String name, int resId)
    {
        ImageView view = getComponent(name);
        view.setImageResource(resId);
        return this;
    }

    public UJRViewHolder setImageDrawable(String name, Drawable drawable)
    {
        ImageView view = getComponent(name);
        view.setImageDrawable(drawable);
        return this;
    }

    public UJRViewHolder setButtonOnClicklistener(String name, View.OnClickListener listener)
    {
        Button view = getComponent(name);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public UJRViewHolder setVisibility(String name, int visiable)
    {
        View view = getComponent(name);
        view.setVisibility(visiable);
        return this;
    }

    public UJRViewHolder setSwitchChecked(String name, boolean bChecked)
    {
        Switch view = getComponent(name);
        view.setChecked(bChecked);
        return this;
    }
    public boolean getSwitchChecked(String name)
    {
        Switch view = getComponent(name);
        return view.isChecked();
    }


}
