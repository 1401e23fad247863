/*
 * Stacks a ViewPager and a row of dot indicators in one FrameLayout and keeps the checked dot in
 * step with the selected page. setAdapter rebuilds the dots from the adapter's count at that call,
 * and the page listener set in the constructor checks a dot on each page change. The dots are
 * plain RadioButtons inside a RadioGroup, drawn by state-list ovals instead of the radio circle.
 */
package com.lijieandroid.corelib.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melvitia.smartyc.corelib.R;

/**
 * A ViewPager (id view_pager) with a row of dots (RadioGroup, id radio_group) at the bottom:
 * one dot per page, the current page's dot checked.
 */
public class IndicatorsViewPager extends FrameLayout {

    private final ViewPager viewPager;
    private final RadioGroup radioGroup;

    public IndicatorsViewPager(@NonNull Context context) {
        this(context, null);
    }

    public IndicatorsViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorsViewPager(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        // An id lets the pager save and restore its state, since views without one are skipped.
        viewPager.setId(R.id.view_pager);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        radioGroup = new RadioGroup(context);
        radioGroup.setId(R.id.radio_group);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dp(8);
        // Added after the pager, so FrameLayout draws the dots over the pages.
        addView(radioGroup, params);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                checkDot(position);
            }
        });
    }

    @Nullable
    public PagerAdapter getAdapter() {
        return viewPager.getAdapter();
    }

    public void setAdapter(@Nullable PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        // The old dots are removed first so the row matches the new adapter. A null adapter leaves
        // the row empty.
        radioGroup.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            RadioButton dot = new RadioButton(getContext());
            // The transparent button drawable hides the radio circle, so the background oval is
            // the dot.
            dot.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            dot.setBackground(dotDrawable());
            // Not clickable, so a touch cannot check a dot without a page change.
            dot.setClickable(false);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(dp(6), dp(6));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            radioGroup.addView(dot, params);
        }
        // New dots start unchecked, so the current page's dot is checked here.
        checkDot(viewPager.getCurrentItem());
    }

    /**
     * RadioGroup unchecks the previously checked dot when this one is checked. Positions with no
     * dot, as with a null or empty adapter, are ignored.
     */
    private void checkDot(int position) {
        if (position >= 0 && position < radioGroup.getChildCount()) {
            ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
        }
    }

    private Drawable dotDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first matching entry, so the checked oval must come before
        // the empty-state entry, which matches every state. Unchecked dots are half-transparent
        // white.
        drawable.addState(new int[]{android.R.attr.state_checked}, oval(Color.WHITE));
        drawable.addState(new int[]{}, oval(0x80FFFFFF));
        return drawable;
    }

    /**
     * No size is set, so the oval fills the dot's 6dp by 6dp bounds.
     */
    private GradientDrawable oval(int color) {
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(color);
        return oval;
    }

    /**
     * The cast truncates: at density 1.5, dp(6) is 9 px and dp(3) is 4 px (4.5 cut down).
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
