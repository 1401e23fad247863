// Stand-in for SmartRefreshLayout 1.1.x (not served by any registry): only the members this app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds one content view, with the header above it and the footer below it (out of sight).
 * Pulling the content down past its top (or up past its end) by the header's (footer's) height
 * and releasing starts a refresh (load more); the content stays shifted until finishRefresh
 * (finishLoadMore). No animation: the views jump.
 * Refresh needs a refresh listener, load more a load-more listener.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    /** Makes the header of every SmartRefreshLayout created afterwards. */
    public static void setDefaultRefreshHeaderCreator(@NonNull DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    /** Makes the footer of every SmartRefreshLayout created afterwards. */
    public static void setDefaultRefreshFooterCreator(@NonNull DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mEnablePureScrollMode = false;
    private boolean mEnableAutoLoadMore = true;
    private boolean mNoMoreData = false;

    private boolean mRefreshing;
    private boolean mLoading;

    private final int mTouchSlop;
    private final int mDefaultThreshold;
    private float mDownX, mDownY, mDragStartY;
    private boolean mDragging;
    private int mOffset;

    private final ViewTreeObserver.OnScrollChangedListener mScrollListener = this::checkAutoLoadMore;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDefaultThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        // With no header creator set, this layout gets no header, and with no footer creator no
        // footer; the library instead falls back to its own default header and footer.
        if (sHeaderCreator != null) {
            mHeader = sHeaderCreator.createRefreshHeader(context, this);
            addEdge(mHeader.getView());
        }
        if (sFooterCreator != null) {
            mFooter = sFooterCreator.createRefreshFooter(context, this);
            addEdge(mFooter.getView());
        }
    }

    private void addEdge(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int height = params == null ? LayoutParams.WRAP_CONTENT : params.height;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    @Nullable
    private static View viewOf(@Nullable RefreshInternal internal) {
        return internal == null ? null : internal.getView();
    }

    /** The first child that is neither the header nor the footer. */
    @Nullable
    private View content() {
        // Every child declared in the layout is a content candidate here, so a RefreshHeader or
        // RefreshFooter placed in the XML becomes content. The library instead takes such a child
        // as the header or footer.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != viewOf(mHeader) && child != viewOf(mFooter)) return child;
        }
        return null;
    }

    // ---- measure and layout: the content fills the layout; header and footer sit outside it ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = content();
        int width = 0, height = 0;
        MarginLayoutParams lp = null;
        if (content != null && content.getVisibility() != GONE) {
            lp = (MarginLayoutParams) content.getLayoutParams();
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            width = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        if (lp != null) {
            content.measure(
                    exactly(getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin),
                    exactly(getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - lp.topMargin - lp.bottomMargin));
        }
        for (View edge : new View[]{viewOf(mHeader), viewOf(mFooter)}) {
            if (edge == null) continue;
            int edgeHeight = edge.getLayoutParams().height;
            edge.measure(exactly(getMeasuredWidth()), edgeHeight >= 0 ? exactly(edgeHeight)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(Math.max(size, 0), MeasureSpec.EXACTLY);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View content = content();
        if (content != null && content.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int l = getPaddingLeft() + lp.leftMargin, t = getPaddingTop() + lp.topMargin;
            content.layout(l, t, l + content.getMeasuredWidth(), t + content.getMeasuredHeight());
        }
        View header = viewOf(mHeader);
        if (header != null) header.layout(0, -header.getMeasuredHeight(), header.getMeasuredWidth(), 0);
        View footer = viewOf(mFooter);
        int height = bottom - top;
        if (footer != null) footer.layout(0, height, footer.getMeasuredWidth(), height + footer.getMeasuredHeight());
    }

    // ---- state ----

    private boolean canRefresh() {
        return mEnableRefresh && !mEnablePureScrollMode && mRefreshListener != null;
    }

    private boolean canLoadMore() {
        return mEnableLoadMore && !mEnablePureScrollMode && !mNoMoreData && mLoadMoreListener != null;
    }

    private int headerThreshold() {
        View header = viewOf(mHeader);
        return header != null && header.getMeasuredHeight() > 0 ? header.getMeasuredHeight() : mDefaultThreshold;
    }

    private int footerThreshold() {
        View footer = viewOf(mFooter);
        return footer != null && footer.getMeasuredHeight() > 0 ? footer.getMeasuredHeight() : mDefaultThreshold;
    }

    /** Shifts everything by offset: > 0 shows the header, < 0 the footer. */
    private void moveSpinner(int offset) {
        mOffset = offset;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setTranslationY(offset);
        if (mHeader != null && offset >= 0) {
            int height = headerThreshold();
            mHeader.onMoving(mDragging, offset / (float) height, offset, height, getHeight());
        }
        if (mFooter != null && offset <= 0) {
            int height = footerThreshold();
            mFooter.onMoving(mDragging, -offset / (float) height, -offset, height, getHeight());
        }
    }

    private void startRefresh() {
        mRefreshing = true;
        int height = headerThreshold();
        moveSpinner(height);
        if (mHeader != null) mHeader.onStartAnimator(this, height, getHeight());
        if (mRefreshListener != null) mRefreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        mLoading = true;
        int height = footerThreshold();
        moveSpinner(-height);
        if (mFooter != null) mFooter.onStartAnimator(this, height, getHeight());
        if (mLoadMoreListener != null) mLoadMoreListener.onLoadMore(this);
    }

    // ---- touch: drag down at the top to refresh, up at the end to load more ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (!mDragging) {
                    if (mRefreshing || mLoading || Math.abs(dy) <= mTouchSlop
                            || Math.abs(dy) < Math.abs(ev.getX() - mDownX)) break;
                    View content = content();
                    int direction = dy > 0 ? -1 : 1;
                    if (!(dy > 0 ? canRefresh() : canLoadMore())) break;
                    if (content != null && canScroll(content, direction, mDownX, mDownY)) break;
                    mDragging = true;
                    mDragStartY = ev.getY();
                }
                // The pull moves the views half the finger distance, with no upper limit. The
                // library instead damps the pull along a curve and caps it at a multiple of the
                // header or footer height.
                int offset = (int) ((ev.getY() - mDragStartY) / 2);
                moveSpinner(mDownY < mDragStartY ? Math.max(offset, 0) : Math.min(offset, 0));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mOffset > 0 && mOffset >= headerThreshold()) startRefresh();
                    else if (mOffset < 0 && -mOffset >= footerThreshold()) startLoadMore();
                    else moveSpinner(0);
                }
                break;
        }
        return mDragging;
    }

    /** Whether view, or a descendant under (x, y) (in view's parent's coordinates), can scroll that way. */
    private static boolean canScroll(View view, int direction, float x, float y) {
        if (view.getVisibility() != VISIBLE || x < view.getLeft() || x >= view.getRight()
                || y < view.getTop() || y >= view.getBottom()) return false;
        if (view.canScrollVertically(direction)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float childX = x - view.getLeft() + view.getScrollX();
            float childY = y - view.getTop() + view.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                if (canScroll(group.getChildAt(i), direction, childX, childY)) return true;
            }
        }
        return false;
    }

    // ---- auto load more when the content is scrolled to its end ----

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        super.onDetachedFromWindow();
    }

    private void checkAutoLoadMore() {
        View content = content();
        if (mEnableAutoLoadMore && canLoadMore() && !mRefreshing && !mLoading && !mDragging && content != null
                && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
            startLoadMore();
        }
    }

    // ---- RefreshLayout ----

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnablePureScrollMode(boolean enabled) {
        mEnablePureScrollMode = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        if (mFooter != null) mFooter.setNoMoreData(noMoreData);
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (!mEnableRefresh || mEnablePureScrollMode) return false;
        post(() -> {
            if (canRefresh() && !mRefreshing && !mLoading) startRefresh();
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (mRefreshing) {
            mRefreshing = false;
            if (mHeader != null) mHeader.onFinish(this, success);
            moveSpinner(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore(0, success, false);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData) {
        if (delayed > 0) {
            postDelayed(() -> finishLoadMore(0, success, noMoreData), delayed);
            return this;
        }
        if (mLoading) {
            mLoading = false;
            if (mFooter != null) mFooter.onFinish(this, success);
            moveSpinner(0);
        }
        if (noMoreData) setNoMoreData(true);
        return this;
    }
}
