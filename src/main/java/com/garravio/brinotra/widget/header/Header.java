/*
 * Title bar inflated from the header layout, with a back view, a left image, a title, right-side
 * text and a bottom line; the setters only change those views.
 */
package com.garravio.brinotra.widget.header;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

/**
 * 标题栏：返回、标题、右侧文字、底线
 */
public class Header extends LinearLayout {

    private View backView;
    private ImageView leftImg;
    private TextView headerText;
    private TextView rightText;
    private View line;

    public Header(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.header, this, true);
        // The back view has id new_back, which is why click handlers that share one listener
        // compare against R.id.new_back.
        backView = findViewById(R.id.new_back);
        leftImg = (ImageView) findViewById(R.id.header_left_img);
        headerText = (TextView) findViewById(R.id.header_text);
        rightText = (TextView) findViewById(R.id.header_right_text);
        line = findViewById(R.id.header_line);
    }

    public void setHeaderText(String text) {
        headerText.setText(text);
    }

    /** 点击事件设在返回键(new_back)上 */
    public void setLeftClickListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void setLeftVisibility(int visibility) {
        backView.setVisibility(visibility);
    }

    /**
     * Changes only the left image; clicks and visibility are set on the back view.
     */
    public void setLeftDrawable(Drawable drawable) {
        leftImg.setImageDrawable(drawable);
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }

    public void setRightVisibility(int visibility) {
        rightText.setVisibility(visibility);
    }

    /**
     * The right text is the only clickable view on that side, so save-style actions hook here.
     */
    public void setRightClickListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    public void setLineGone() {
        line.setVisibility(View.GONE);
    }
}
