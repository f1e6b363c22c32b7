/*
 * A vertical LinearLayout holding a header, whose height is 0 when idle, above a ListView created
 * here. onInterceptTouchEvent watches drags; once a downward drag starts with the list at its top,
 * it takes the gesture, and onTouchEvent resizes the header. Releasing at mRefreshHeight or beyond
 * calls startRefresh. Load-more goes through fetchMore, from a footer click or from the scroll
 * callbacks when auto-fetch is on. mIsRefreshing, mIsLoadingMore and mHasMore gate both paths, and
 * only the notifyDid* methods reset them, so the listener must report back after each onRefresh or
 * onLoadMore.
 */
package com.pridavan.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridavan.R;

/**
 * 下拉刷新、上拉加载更多的列表容器。列表在顶部时向下拖动拉出刷新头, 拉够高度松手即刷新
 * (OnPullDownListener.onRefresh); 列表底部的"更多"可点击, 开启自动加载后滚动到接近末尾时
 * 自动加载 (onLoadMore)。数据返回后调用 notifyDid* 结束相应状态, 参数为 true 表示没有更多数据,
 * 此时隐藏"更多"。
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {

	public interface OnPullDownListener {
		/** 下拉刷新 */
		public void onRefresh();

		/** 加载更多 */
		public void onLoadMore();
	}

	/** 刷新头松手即刷新的高度 (dp) */
	private static final int REFRESH_HEIGHT_DP = 60;

	private OnPullDownListener mListener;
	private ListView mListView;

	private View mHeader;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;

	private View mFooterContent;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;

	/**
	 * 60 dp in pixels, e.g. 120 px at density 2.
	 */
	private int mRefreshHeight;
	private int mTouchSlop;
	private float mDownX;
	/**
	 * Moved to where the pull actually began, so the header height is measured from there.
	 */
	private float mDownY;
	/** 正在拖出刷新头 */
	private boolean mIsPulling;
	private boolean mIsRefreshing;
	private boolean mIsLoadingMore;
	/** 还有更多数据 ("更多"可见) */
	private boolean mHasMore;

	private boolean mEnableAutoFetchMore;
	/** 最后可见项距列表末尾不超过此数时自动加载 */
	private int mAutoFetchIndex;
	/**
	 * Lets onScroll tell a user scroll apart from a layout-driven scroll callback.
	 */
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	public PullDownView(Context context) {
		super(context);
		initViews(context);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		setOrientation(VERTICAL);
		mRefreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = inflater.inflate(R.layout.pull_down_header, this, false);
		mHeaderText = (TextView) mHeader.findViewById(R.id.tv_pull_down_text);
		mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.pb_pull_down);
		// Added with height 0, so the header takes no space until it is pulled.
		addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

		mListView = new ListView(context);
		View footer = inflater.inflate(R.layout.pull_down_footer, mListView, false);
		mFooterContent = footer.findViewById(R.id.layout_pull_down_more);
		mFooterText = (TextView) footer.findViewById(R.id.tv_pull_down_more);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.pb_pull_down_more);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMore();
			}
		});
		mFooterContent.setVisibility(View.GONE);
		// 页脚在 setAdapter 之前加入
		mListView.addFooterView(footer, null, false);
		// The list reports its scrolling here; replacing this listener stops auto-fetch.
		mListView.setOnScrollListener(this);
		addView(mListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public ListView getListView() {
		return mListView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	/**
	 * @param index
	 *            最后可见项距列表末尾不超过 index 项时自动加载更多
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mEnableAutoFetchMore = enable;
		mAutoFetchIndex = index;
	}

	/** 数据加载完成 */
	public void notifyDidDataLoad(boolean isNoMore) {
		// Unlike the other notifyDid* methods, it leaves the refreshing and loading flags as they
		// are.
		setHasMore(!isNoMore);
	}

	/** 刷新完成: 收起刷新头 */
	public void notifyDidRefresh(boolean isNoMore) {
		mIsRefreshing = false;
		setHeaderHeight(0);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_down_to_refresh);
		setHasMore(!isNoMore);
	}

	/** 加载更多完成 */
	public void notifyDidLoadMore(boolean isNoMore) {
		mIsLoadingMore = false;
		setHasMore(!isNoMore);
	}

	/**
	 * The label and spinner follow mIsLoadingMore, so callers clear that flag first, as
	 * notifyDidLoadMore does, to get the idle label.
	 */
	private void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
		mFooterText.setText(mIsLoadingMore ? R.string.pull_down_loading_more : R.string.pull_down_load_more);
		mFooterProgress.setVisibility(mIsLoadingMore ? View.VISIBLE : View.GONE);
		mFooterContent.setVisibility(hasMore ? View.VISIBLE : View.GONE);
	}

	private void fetchMore() {
		// Blocks a second onLoadMore while one is running, during a refresh, when there is no more
		// data, or with no listener.
		if (mListener == null || mIsLoadingMore || mIsRefreshing || !mHasMore) {
			return;
		}
		mIsLoadingMore = true;
		mFooterText.setText(R.string.pull_down_loading_more);
		mFooterProgress.setVisibility(View.VISIBLE);
		mListener.onLoadMore();
	}

	private void startRefresh() {
		mIsRefreshing = true;
		// During the refresh the header is held open at exactly the refresh height.
		setHeaderHeight(mRefreshHeight);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.pull_down_refreshing);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = mHeader.getLayoutParams();
		params.height = height;
		mHeader.setLayoutParams(params);
	}

	/** 列表是否已在最顶部 */
	private boolean isListAtTop() {
		// An empty list counts as being at the top, so pulling works with no rows.
		if (mListView.getChildCount() == 0) {
			return true;
		}
		// True only when the first row is fully in view; a partly scrolled-off first row gives
		// false.
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mIsPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// dy keeps its sign, so only downward drags qualify, while dx is compared as a
			// magnitude.
			float dy = ev.getY() - mDownY;
			float dx = Math.abs(ev.getX() - mDownX);
			// 列表在顶部向下拖动时接管触摸, 拉出刷新头
			if (!mIsRefreshing && dy > mTouchSlop && dy > dx && isListAtTop()) {
				mIsPulling = true;
				// Resetting the start point makes the header grow from 0 instead of jumping by the
				// slop distance; returning true sends the rest of the gesture to onTouchEvent.
				mDownY = ev.getY();
				mHeaderProgress.setVisibility(View.GONE);
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsPulling) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// 刷新头高度为拖动距离的一半, 最多两倍刷新高度
			int height = (int) ((ev.getY() - mDownY) / 2);
			// With mRefreshHeight at 120 px, a 300 px drag gives 150, which shows the release
			// text; a 600 px drag gives 300, clamped to 240; dragging back above the start gives
			// 0.
			if (height < 0) {
				height = 0;
			} else if (height > mRefreshHeight * 2) {
				height = mRefreshHeight * 2;
			}
			setHeaderHeight(height);
			mHeaderText.setText(height >= mRefreshHeight ? R.string.pull_down_release : R.string.pull_down_to_refresh);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsPulling = false;
			// Only UP with the header at the refresh height or more triggers a refresh; CANCEL
			// always collapses the header.
			if (ev.getAction() == MotionEvent.ACTION_UP && mHeader.getLayoutParams().height >= mRefreshHeight) {
				startRefresh();
			} else {
				setHeaderHeight(0);
				mHeaderText.setText(R.string.pull_down_to_refresh);
			}
			break;
		}
		// Every event of a pull is consumed, so the list does not scroll during it.
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		// The idle check also catches a fling that comes to rest near the end of the list.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			checkAutoFetchMore(view);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 只在用户滚动时自动加载, 数据刚显示时不触发
		if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			checkAutoFetchMore(view);
		}
	}

	private void checkAutoFetchMore(AbsListView view) {
		// getCount includes the footer row: with a count of 50 and an index of 3, loading starts
		// once the last visible position reaches 47.
		if (mEnableAutoFetchMore && view.getCount() > 0
				&& view.getLastVisiblePosition() >= view.getCount() - mAutoFetchIndex) {
			fetchMore();
		}
	}
}
