/*
 * Title bar with a back view and a TabWidget, both from the tab_header layout; it only forwards
 * calls to them.
 */
package com.garravio.brinotra.widget.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.TabWidget;

/**
 * 带标签的标题栏：返回键(tab_header_back) + TabWidget
 */
public class TabHeader extends LinearLayout {

    private View backView;
    private TabWidget tabWidget;

    public TabHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.white));
        LayoutInflater.from(context).inflate(R.layout.tab_header, this, true);
        // The back view's id is tab_header_back, not new_back, so a shared click handler must
        // compare against that id.
        backView = findViewById(R.id.tab_header_back);
        tabWidget = (TabWidget) findViewById(R.id.tab_header_tab);
    }

    public void setLeftVisibility(int visibility) {
        backView.setVisibility(visibility);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void initTab(String[] tabNames, TabWidget.IOnItemClickListener listener) {
        // Delegates fully, so the first tab is selected and reported during this call.
        tabWidget.initTab(tabNames, listener);
    }
}
