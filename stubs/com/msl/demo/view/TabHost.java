// Stand-in for the unpublished tab-strip UI library (com.msl.demo.view.TabHost): a row of text
// tabs; a click reports the tab's index and text, and the selected tab is marked.
package com.msl.demo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabHost extends LinearLayout {

    public interface OnTabClickListener {
        void onTabClick(int index, String text);
    }

    private static final int SELECTED_COLOR = 0xFFFF9800;
    private OnTabClickListener listener;

    public TabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addTab(final String text) {
        final TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setTextColor(Color.WHITE);
        tab.setSingleLine(true);
        final int index = getChildCount();
        tab.setOnClickListener(v -> {
            if (listener != null) listener.onTabClick(index, text);
        });
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setTabSelected(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == index);
            tab.setTextColor(i == index ? SELECTED_COLOR : Color.WHITE);
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }
}
