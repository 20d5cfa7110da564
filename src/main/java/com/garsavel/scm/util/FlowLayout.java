/*
 * Places child views in wrapping rows. onMeasure measures every child, then runs placeChildren
 * without placing anything to get the total height and to fill rowsWidth. onLayout repeats the
 * same walk with its final width and positions each child. Both passes walk the same children with
 * the sizes measured last, so the rows they build agree as long as the layout width matches the
 * measured one.
 */
package com.garsavel.scm.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new row when the next one doesn't fit the
 * width; its height is that of its rows.
 */
public class FlowLayout extends ViewGroup {
	
	/**
	 * Written by every placeChildren call and read by onMeasure right after its call, so it only
	 * holds the latest walk's widest row.
	 */
	private int rowsWidth = 0;
	
	public FlowLayout(Context context){
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// With no width limit, every child stays on the first row.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
		for(int i=0; i<getChildCount(); i++){
			measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
		}
		int height = placeChildren(width, false);
		// resolveSize keeps each size within an AT_MOST limit and takes the given size under
		// EXACTLY.
		setMeasuredDimension(resolveSize(rowsWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		// Children are placed relative to this view, so only its width is needed.
		placeChildren(r - l, true);
	}
	
	/**
	 * Walks the children row by row, laying them out if asked; returns the rows' height and keeps
	 * the widest row's width in rowsWidth.
	 */
	private int placeChildren(int width, boolean layout){
		int x = 0, y = 0, rowHeight = 0;
		rowsWidth = 0;
		for(int i=0; i<getChildCount(); i++){
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			// The x > 0 test keeps a child wider than the whole row from leaving an empty row
			// before it. With width 100 and children of 60 and 50, the second one starts a row at
			// x 0, y 60's row height.
			if(x > 0 && x + w > width){
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			if(layout)
				child.layout(x, y, x + w, y + child.getMeasuredHeight());
			x += w;
			rowsWidth = Math.max(rowsWidth, x);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		return y + rowHeight;
	}
}
