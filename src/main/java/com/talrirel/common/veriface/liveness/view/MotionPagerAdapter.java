/*
 * Supplies one page per action code to a ViewPager, each showing the action's title and a running
 * frame animation. Codes follow the 0 blink, 1 mouth, 2 yaw, 3 nod scheme, and the page object
 * handed back to the pager is the inflated view itself.
 */
package com.talrirel.common.veriface.liveness.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrirel.common.veriface.R;

import java.util.Arrays;

public class MotionPagerAdapter extends PagerAdapter {

    private int[] mMotions;

    public MotionPagerAdapter(int[] motions) {
        // Copying keeps later changes to the caller's array from altering the pages the pager has
        // already counted.
        this.mMotions = Arrays.copyOf(motions, motions.length);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        // Inflated without a parent so the view can be added to the container explicitly below.
        View view = View.inflate(context, R.layout.common_view_motion,null);
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
        ImageView imgImage = (ImageView) view.findViewById(R.id.img_image);
        // 0: blink, 1: mouth, 2: yaw, 3: nod
        switch (mMotions[position]) {
            case 0:
                txtTitle.setText(context.getString(R.string.common_blink));
                imgImage.setImageResource(R.drawable.common_img_blink);
                break;
            case 1:
                txtTitle.setText(context.getString(R.string.common_mouth));
                imgImage.setImageResource(R.drawable.common_img_mouth);
                break;
            case 2:
                txtTitle.setText(context.getString(R.string.common_yaw));
                imgImage.setImageResource(R.drawable.common_img_yaw);
                break;
            case 3:
                txtTitle.setText(context.getString(R.string.common_nod));
                imgImage.setImageResource(R.drawable.common_img_nod);
                break;
        }
        // The cast expects the image set above to be an animation-list drawable; starting it makes
        // the picture play as soon as the page is created.
        AnimationDrawable animationDrawable =(AnimationDrawable) imgImage.getDrawable();
        animationDrawable.start();
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return mMotions == null ? 0 : mMotions.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the very view it added to the
        // container.
        return view == object;
    }

}
