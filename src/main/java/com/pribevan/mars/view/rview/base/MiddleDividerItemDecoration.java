/*
 * Draws divider lines between RecyclerView children from a single drawable: below rows, to the
 * right of columns, or both. getItemOffsets reserves the drawable's intrinsic height or width for
 * each child, and onDraw paints into that reserved gap by dispatching on mOrientation to
 * drawVertical and drawHorizontal. Both draw passes share one reused Rect for child bounds. For a
 * GridLayoutManager, the row pass skips the last row and the column pass covers only the first
 * spanCount children.
 */
package com.pribevan.mars.view.rview.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pribevan.mars.core.common.utils.UjTools;

public class MiddleDividerItemDecoration extends RecyclerView.ItemDecoration {
	/**
	 * A null divider makes the decoration reserve no space and draw nothing.
	 */
	private final Drawable mDivider;
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	public static final int ALL = 2;
	/**
	 * Holds HORIZONTAL, VERTICAL or ALL; HORIZONTAL paints lines at each child's right edge, and
	 * VERTICAL paints them along each child's bottom.
	 */
	private int mOrientation = HORIZONTAL;
	/**
	 * Scratch rectangle reused for every child's decorated bounds, so no Rect is allocated per
	 * frame.
	 */
	private Rect mBounds;

	private boolean isShowLeft;
	private boolean isShowRight;
	private boolean isShowHead;
	private boolean isShowBottom;

	public MiddleDividerItemDecoration(Context context, int orientation, int style) {
		mOrientation = orientation;
		//默认样式
		mDivider = UjTools.GetImageResource("shape_line_divider");
		mBounds = new Rect();
	}

	public MiddleDividerItemDecoration(Context context, int orientation, Drawable drawable) {
		this.mDivider = drawable;
		mBounds = new Rect();
		setOrientation(orientation);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (parent.getLayoutManager() == null || mDivider == null) {
			return;
		}
		// ALL paints the row lines first, then the column lines over them.
		if (mOrientation == ALL){
			drawVertical(c, parent, state);
			drawHorizontal(c, parent, state);
			return;
		}else if (mOrientation == VERTICAL) {
			drawVertical(c, parent, state);
		} else {
			drawHorizontal(c, parent, state);
		}
	}


	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (mDivider == null) {
			outRect.set(0, 0, 0, 0);
			return;
		}
		if (mOrientation == VERTICAL) {
			// The reserved space matches what drawVertical paints, so the line fills the gap
			// instead of covering the child.
			outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
		} else if (mOrientation == HORIZONTAL) {
			outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
		}else {
			outRect.set(0, 0, mDivider.getIntrinsicWidth(), mDivider.getIntrinsicHeight());
		}
	}

	private void drawVertical(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		canvas.save();
		int left;
		int right;
		int width = parent.getWidth();
		// With clipToPadding, the lines stop at the padding and the canvas is clipped there;
		// otherwise they span the full width.
		if (parent.getClipToPadding()) {
			left = parent.getPaddingLeft();
			right = parent.getWidth() - parent.getPaddingRight();
			canvas.clipRect(left, parent.getPaddingTop(), right,
					parent.getHeight() - parent.getPaddingBottom());
		} else {
			left = 0;
			right = width;
		}

		int childCount = parent.getChildCount();

		RecyclerView.LayoutManager spn = parent.getLayoutManager();
		// The layout manager is matched by its simple class name, so a subclass with another name
		// is drawn as a list. Example: 7 children with 3 spans leave 7 % 3 = 1 in the last row, so
		// 6 children get lines; 6 children leave 0, so the whole last row of 3 is dropped and 3
		// get lines. With no children the count goes negative and nothing is drawn.
		if (spn.getClass().getSimpleName().equals("GridLayoutManager")) {  // grid: no divider below the last row
			GridLayoutManager lm = (GridLayoutManager) spn;
			int sz = childCount % lm.getSpanCount();
			childCount = childCount - (sz == 0 ? lm.getSpanCount() : sz);
		}

		for (int i = 0; i < childCount; i++) {
				final View child = parent.getChildAt(i);
				if (child == null) {
					break;
				}
				parent.getDecoratedBoundsWithMargins(child, mBounds);
			// Translation is added so the line follows a child while it animates; the line sits
			// inside the bottom of the decorated bounds, in the offset reserved by getItemOffsets.
			final int bottomPosition = mBounds.bottom + Math.round(child.getTranslationY());
				final int topPosition = bottomPosition - mDivider.getIntrinsicHeight();
				mDivider.setBounds(left, topPosition, right, bottomPosition);
				mDivider.draw(canvas);

		}
		canvas.restore();
	}



	private void drawHorizontal(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		canvas.save();
		int top = 0;
		int bottom = parent.getHeight();

		int childCount = parent.getChildCount();

		if (parent.getClipToPadding()) {
			top = parent.getPaddingTop();
			bottom = parent.getHeight() - parent.getPaddingBottom();
			canvas.clipRect(parent.getPaddingLeft(), top,
					parent.getWidth() - parent.getPaddingRight(), bottom);
		}
		RecyclerView.LayoutManager spn = parent.getLayoutManager();
		if (spn.getClass().getSimpleName().equals("GridLayoutManager")) {
			GridLayoutManager lm = (GridLayoutManager) spn;
			// Only the first spanCount children get a line on their right edge; when fewer are
			// visible, getChildAt returns null and the loop stops.
			childCount = lm.getSpanCount();
		}

		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			if (child == null) {
				break;
			}
			parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);
			final int right = mBounds.right + Math.round(child.getTranslationX());
			final int left = right - mDivider.getIntrinsicWidth();
			mDivider.setBounds(left, top, right, bottom);
			mDivider.draw(canvas);
		}
		canvas.restore();
	}



	public void setOrientation(int orientation) {
		if (orientation != HORIZONTAL && orientation != VERTICAL && orientation != ALL) {
			throw new IllegalArgumentException("invalid orientation");
		}
		mOrientation = orientation;
	}

	public void addOrientation(int orientation) {
		if (orientation != HORIZONTAL && orientation != VERTICAL) {
			throw new IllegalArgumentException("invalid orientation");
		}
		// Adding the current orientation keeps it, and adding the other one gives ALL; for
		// example, HORIZONTAL plus VERTICAL becomes ALL.
		mOrientation = orientation == mOrientation ? orientation : ALL;
	}

	/**
	 * @param orientation The layout orientation defined value item
	 */
	public void removeOrientation(int orientation) {
		if (orientation != HORIZONTAL && orientation != VERTICAL) {
			throw new IllegalArgumentException("invalid orientation");
		}
		// Clears the given value's bits from the current one. Example: VERTICAL (1) minus VERTICAL
		// gives ~1 & 1 = 0, which is HORIZONTAL.
		mOrientation = (~orientation) & mOrientation;
	}

}
