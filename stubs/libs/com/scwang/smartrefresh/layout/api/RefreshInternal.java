// Stand-in for SmartRefreshLayout 1.1.x (not served by any registry): only the members this app calls.
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * A header or footer: its view, and the hooks the layout calls as it moves, starts and finishes.
 */
public interface RefreshInternal {

    @NonNull
    View getView();

    /**
     * @param percent offset / height, 0 when closed, 1 when fully open (may exceed 1 while dragging)
     */
    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** @return how long the finish should stay visible, in ms (ignored here) */
    int onFinish(@NonNull RefreshLayout refreshLayout, boolean success);

    boolean isSupportHorizontalDrag();
}
