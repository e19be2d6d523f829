// Stand-in for the FlipTabs library (com.jem.fliptabs): two tabs side by side, the left one selected at
// start; a tap on the other tab selects it, a tap on the selected one reselects it. A layout may give the tab texts
// (leftTabText, rightTabText: declared in the app's res/values/attrs.xml).
package com.jem.fliptabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvivel.updater.R;

/**
 * Reads only the two tab texts from the layout and ignores the FlipTabs library's other styling
 * attributes.
 */
public class FlipTab extends LinearLayout {
    private final TextView leftTab;
    private final TextView rightTab;
    private boolean leftSelected = true;
    private TabSelectedListener tabSelectedListener;

    public FlipTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        leftTab = addTab(context, true);
        rightTab = addTab(context, false);
        TypedArray texts = context.obtainStyledAttributes(attrs, R.styleable.FlipTab);
        leftTab.setText(texts.getString(R.styleable.FlipTab_leftTabText));
        rightTab.setText(texts.getString(R.styleable.FlipTab_rightTabText));
        texts.recycle();
        showSelection();
    }

    private TextView addTab(Context context, boolean isLeftTab) {
        TextView tab = new TextView(context);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(16, 16, 16, 16);
        tab.setOnClickListener(v -> onTabClicked(isLeftTab));
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return tab;
    }

    private void onTabClicked(boolean isLeftTab) {
        String text = (isLeftTab ? leftTab : rightTab).getText().toString();
        if (isLeftTab == leftSelected) {
            if (tabSelectedListener != null)
                tabSelectedListener.onTabReselected(isLeftTab, text);
            return;
        }
        leftSelected = isLeftTab;
        showSelection();
        if (tabSelectedListener != null)
            tabSelectedListener.onTabSelected(isLeftTab, text);
    }

    private void showSelection() {
        leftTab.setSelected(leftSelected);
        rightTab.setSelected(!leftSelected);
        // Selection shows only as a fixed light gray background, switched at once, whereas the
        // FlipTabs library animates a flip between the tabs.
        leftTab.setBackgroundColor(leftSelected ? Color.LTGRAY : Color.TRANSPARENT);
        rightTab.setBackgroundColor(leftSelected ? Color.TRANSPARENT : Color.LTGRAY);
    }

    public void setLeftTabText(String text) {
        leftTab.setText(text);
    }

    public void setRightTabText(String text) {
        rightTab.setText(text);
    }

    public void setTabSelectedListener(TabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    public interface TabSelectedListener {
        void onTabSelected(boolean isLeftTab, String text);

        void onTabReselected(boolean isLeftTab, String text);
    }
}
