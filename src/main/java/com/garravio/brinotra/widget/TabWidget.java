/*
 * Lays out a row of equal-width text tabs and marks one as selected. initTab rebuilds the row and
 * selects the first tab. Each tab's click calls choose, which restyles every tab and then reports
 * the index to the listener.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

/**
 * 一排标签，点击时标记选中的一项并回调
 */
public class TabWidget extends LinearLayout {

    public interface IOnItemClickListener {
        void itemCilck(int index);
    }

    private IOnItemClickListener listener;

    public TabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** 生成标签，并立即选中第一个 */
    public void initTab(String[] tabNames, IOnItemClickListener listener) {
        // The listener is stored before choose(0) runs, so it hears the first selection at once.
        this.listener = listener;
        removeAllViews();
        for (int i = 0; i < tabNames.length; i++) {
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setText(tabNames[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.size_16));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(index);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (tabNames.length > 0) {
            choose(0);
        }
    }

    /**
     * Assumes every child is a TextView, which holds because initTab removes all children before
     * adding its own. Choosing the already selected tab still calls the listener.
     */
    private void choose(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            tv.setSelected(i == index);
            tv.setTextColor(getResources().getColor(i == index ? R.color.red_text : R.color.text_333333));
            tv.setBackgroundColor(i == index ? getResources().getColor(R.color.tab_chosen_bg) : Color.TRANSPARENT);
        }
        if (listener != null) {
            listener.itemCilck(index);
        }
    }
}
