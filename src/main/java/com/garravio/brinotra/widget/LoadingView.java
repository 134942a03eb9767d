/*
 * A vertically stacked, centred panel inflated from loading_view that shows either a progress view
 * or a line of text. setShowLoading and setMessage both make the panel visible and switch which
 * child shows. One retry listener sits on both the text and the whole panel, and it forwards a
 * click to the listener set with setOnLoadFailClickListener only while the progress view is not
 * visible.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

/**
 * 加载中 / 加载失败(点击重试) / 提示文字(点击重试)
 */
public class LoadingView extends LinearLayout {

    /**
     * The visibility of this view is the panel's only state: retry clicks are ignored while it is
     * VISIBLE.
     */
    private View progress;
    private TextView text;
    /**
     * This stays null until set, and a retry click with no listener set does nothing.
     */
    private View.OnClickListener loadFailListener;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Passing true attaches the layout's children to this panel, so the lookups below can find
        // them; they must come after this call.
        LayoutInflater.from(context).inflate(R.layout.loading_view, this, true);
        progress = findViewById(R.id.loading_view_progress);
        text = (TextView) findViewById(R.id.loading_view_text);

        // 不在加载中(显示失败或提示文字)时，点击文字或整个区域都重试
        View.OnClickListener retry = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read at click time, so a listener set after construction still
                // takes effect.
                if (progress.getVisibility() != View.VISIBLE && loadFailListener != null) {
                    loadFailListener.onClick(v);
                }
            }
        };
        text.setOnClickListener(retry);
        setOnClickListener(retry);
    }

    /** true 显示进度，false 显示加载失败 */
    public void setShowLoading(boolean isLoading) {
        // The whole panel is shown again even if a caller had hidden it with setVisibility(GONE).
        setVisibility(View.VISIBLE);
        progress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        text.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        // The failure text is set even while loading, when the text is hidden, so it is already in
        // place once loading fails.
        text.setText("加载失败，点击重试");
    }

    public void setOnLoadFailClickListener(View.OnClickListener listener) {
        loadFailListener = listener;
    }

    /** 显示提示文字, 点击重试 */
    public void setMessage(String message) {
        setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        text.setVisibility(View.VISIBLE);
        text.setText(message);
    }
}
