/*
 * Adds pull-to-refresh and load-more to a ListView. dispatchTouchEvent watches each gesture: a
 * downward drag longer than threshold while the list is at its top arms a refresh, and lifting the
 * finger calls OnRefreshListener. refreshing then stays set until finishRefresh. Load-more goes
 * through loadMore(), triggered by a footer tap or by scrolling that stops on the last position.
 * It is blocked while loading, after setLoadComplete, or while disabled. Both features start
 * disabled and need setOnRefresh(true) or setOnLoad(true).
 */
package com.nortetor.ip360.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header (one header view, so item positions are one ahead) and
 * a load-more footer that loads on a tap or when the list is scrolled to its end.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoadMore();
    }

    private final TextView headerText;
    private final TextView footer;
    /**
     * Pull distance in pixels, 60 dp; for example 180 px at density 3.
     */
    private final float threshold;
    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;
    /**
     * refreshing and loading stay true until finishRefresh or finishLoad, so the caller must call
     * these after each fetch or no further refresh or load starts.
     */
    private boolean refreshEnabled, loadEnabled, refreshing, loading, loadComplete, pulled;
    private float downY;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        threshold = 60 * getResources().getDisplayMetrics().density;
        // The header is an empty frame (no height) until its text is shown.
        FrameLayout header = new FrameLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setPadding(pad, pad, pad, pad);
        headerText.setVisibility(GONE);
        header.addView(headerText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Added with no data and not selectable, so it is not treated as a list item.
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(pad, pad, pad, pad);
        footer.setText("查看更多");
        footer.setOnClickListener(v -> loadMore());
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    public void setOnRefresh(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setOnLoad(boolean enabled) {
        loadEnabled = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void finishRefresh() {
        refreshing = false;
        headerText.setVisibility(GONE);
    }

    public boolean isLoading() {
        return loading;
    }

    public void finishLoad() {
        loading = false;
    }

    /**
     * Clears the complete flag so that loadMore may run again.
     */
    public void setLoadStart(String text) {
        loadComplete = false;
        footer.setText(text);
    }

    public void setLoadComplete(String text) {
        loadComplete = true;
        footer.setText(text);
    }

    public void setFooterViewPadding(int padding) {
        footer.setPadding(footer.getPaddingLeft(), footer.getPaddingTop(), footer.getPaddingRight(), padding);
    }

    private void loadMore() {
        if (loadEnabled && !loading && !loadComplete && loadListener != null) {
            loading = true;
            loadListener.onLoadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Position 0 is the header, so the pull arms only at the top of the list. downY
                // comes from ACTION_DOWN: a drag from y=100 to y=290 at density 3 moves 190 px and
                // passes the 180 px threshold.
                if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0 && ev.getY() - downY > threshold) {
                    pulled = true;
                    headerText.setText("松开刷新");
                    headerText.setVisibility(VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL both end the gesture, so an armed pull triggers the refresh even
                // when the gesture is cancelled.
                if (pulled && refreshListener != null) {
                    refreshing = true;
                    headerText.setText("正在刷新...");
                    refreshListener.onRefresh();
                } else if (!refreshing) {
                    headerText.setVisibility(GONE);
                }
                pulled = false;
                break;
        }
        // Every event still goes to the ListView, so ordinary scrolling works alongside the pull
        // handling.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and the footer, so this holds when the footer is the last
        // visible row; with an empty adapter the count is 2 and it holds whenever the footer
        // shows.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
