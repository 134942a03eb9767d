/*
 * Horizontal, scrollable row of second-level filters for a promotion list. initFilter rebuilds the
 * row with a 全部 entry followed by each entry of sl whose cid matches, then selects 全部. A tap calls
 * choose, which restyles the row and reports the chosen entry to the listener.
 */
package com.garravio.brinotra.widget.header;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 二级筛选：“全部” + 当前一级分类(cid)下的二级分类
 */
public class PromotionFilterV2 extends HorizontalScrollView {

    public interface IOnItemClickListener {
        void onItemClick(JSONObject jsonObject, boolean isSecondFilter);
    }

    private LinearLayout itemLin;
    /**
     * Parallel to itemLin's children: the entry at i belongs to the tab at i, with null for 全部.
     */
    private ArrayList<JSONObject> items = new ArrayList<JSONObject>();
    private IOnItemClickListener listener;

    public PromotionFilterV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        itemLin = new LinearLayout(context);
        itemLin.setOrientation(LinearLayout.HORIZONTAL);
        addView(itemLin);
    }

    /** 重建筛选项，并立即选中“全部” */
    public void initFilter(int cid, JSONArray sl, IOnItemClickListener listener) {
        this.listener = listener;
        itemLin.removeAllViews();
        items.clear();
        // 全部 always exists, so items is never empty and choose(0) below is always valid.
        addItem("全部", null);
        if (sl != null) {
            for (int i = 0; i < sl.length(); i++) {
                JSONObject jo = sl.optJSONObject(i);
                // Entries that are not objects or that belong to another cid are skipped; for
                // example, cid 3 keeps only entries with cid 3.
                if (jo != null && jo.optInt("cid") == cid) {
                    addItem(jo.optString("val"), jo);
                }
            }
        }
        choose(0);
    }

    private void addItem(String name, JSONObject jo) {
        final int index = items.size();
        items.add(jo);
        TextView tv = new TextView(getContext());
        tv.setText(name);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.size_14));
        // Padding scales with density: 10dp vertically and 15dp sideways, in integer pixels; at
        // density 2 that is 20 and 30 pixels.
        int pad = (int) (getResources().getDisplayMetrics().density * 10);
        tv.setPadding(pad + pad / 2, pad, pad + pad / 2, pad);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(index);
            }
        });
        itemLin.addView(tv);
    }

    private void choose(int index) {
        for (int i = 0; i < itemLin.getChildCount(); i++) {
            TextView tv = (TextView) itemLin.getChildAt(i);
            tv.setSelected(i == index);
            tv.setTextColor(getResources().getColor(i == index ? R.color.red_text : R.color.text_666666));
            tv.setBackgroundColor(i == index ? getResources().getColor(R.color.tab_chosen_bg) : Color.TRANSPARENT);
        }
        JSONObject jo = items.get(index);
        if (listener != null) {
            // 全部 reports null with false; any other entry reports its object with true.
            listener.onItemClick(jo, jo != null);
        }
    }
}
