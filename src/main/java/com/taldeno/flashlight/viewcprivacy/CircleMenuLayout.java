/*
 * setMenuItemIconsAndTexts builds one ImageView per icon id and wires its click to the listener
 * with the item's index. onMeasure sizes each item to a quarter of the smaller side. onLayout then
 * places the items clockwise on a circle, starting at the top. The measure pass must come before
 * layout, because both read the size from the measured width and height.
 */
package com.taldeno.flashlight.viewcprivacy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Lays out one icon per menu item, evenly on a circle inside its bounds, the first at the top.
 */
public class CircleMenuLayout extends ViewGroup {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View view, int pos);
    }

    /**
     * The listener is read at click time, so it may be set before or after the items are built.
     * While it is null, clicks do nothing.
     */
    private OnMenuItemClickListener listener;

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void setMenuItemIconsAndTexts(int[] iconIds) {
        // Repeated calls replace the items rather than adding to them.
        removeAllViews();
        for (int i = 0; i < iconIds.length; i++) {
            final int pos = i;
            ImageView item = new ImageView(getContext());
            item.setImageResource(iconIds[i]);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMenuItemClick(v, pos);
                    }
                }
            });
            addView(item);
        }
    }

    /** Each item is a quarter of the smaller side. */
    private int itemSize() {
        // For example, a 400 by 300 layout gives 75 px items.
        return Math.min(getMeasuredWidth(), getMeasuredHeight()) / 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout's own size must be set first, because itemSize reads it to build the
        // children's spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int spec = MeasureSpec.makeMeasureSpec(itemSize(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = itemSize();
        int centerX = (r - l) / 2;
        int centerY = (b - t) / 2;
        // The radius is half the smaller side less half an item, so the items touch the edge. A
        // 400 px side with 100 px items gives 150.
        double radius = Math.min(r - l, b - t) / 2.0 - size / 2.0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Starting at -π/2 puts item 0 at the top. Screen y grows downwards, so rising angles
            // run clockwise.
            double angle = 2 * Math.PI * i / count - Math.PI / 2;
            // For 400 by 400 with four items, item 0 lands at left 200 + 0 - 50 = 150 and top 200
            // - 150 - 50 = 0. Item 1 lands at left 300, top 150.
            int x = centerX + (int) Math.round(radius * Math.cos(angle)) - size / 2;
            int y = centerY + (int) Math.round(radius * Math.sin(angle)) - size / 2;
            getChildAt(i).layout(x, y, x + size, y + size);
        }
    }
}
