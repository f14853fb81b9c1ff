/*
 * Adds pull-to-refresh to ListView through a header view that sits hidden above the first row.
 * onScroll records the first visible position. onTouchEvent tracks a drag only while that position
 * is 0 and turns the drag distance into a state and a header padding. changeHeaderViewByState
 * updates the header for each state. A release past the threshold calls the listener and keeps the
 * header open until onRefreshComplete.
 */
package com.jaldevia.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldevia.yundali.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表：构造时加入头部list_head（位置0），列表在顶端时下拉超过头部高度再松开即刷新
 */
public class sListView extends ListView implements AbsListView.OnScrollListener {
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	// 手指移动距离与头部下移距离之比
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private int headContentHeight;
	private int startY;
	private boolean isRecorded;
	/**
	 * A drag starts being tracked only when this is 0.
	 */
	private int firstItemIndex;
	private int state = DONE;
	private OnRefreshListener refreshListener;

	public sListView(Context context) {
		super(context);
		init(context);
	}

	public sListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.list_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.lvHeaderArrowIv);
		progressBar = (ProgressBar) headView.findViewById(R.id.lvHeaderProgressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.lvHeaderTipsTv);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.lvHeaderLastUpdatedTv);
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		// A top padding of minus the full height moves the header content above the list edge, so
		// it takes no space.
		headView.setPadding(0, -headContentHeight, 0, 0);
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstItemIndex == 0 && !isRecorded) {
				isRecorded = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// A drag that began lower in the list starts tracking once it reaches the top and is
			// measured from that point.
			if (!isRecorded && firstItemIndex == 0) {
				isRecorded = true;
				startY = tempY;
			}
			if (state != REFRESHING && isRecorded) {
				// With a 60 px header, a 240 px move gives 80, which is at least 60, so the state
				// is RELEASE_TO_REFRESH; a 90 px move gives 30, so the state is PULL_TO_REFRESH.
				int distance = (tempY - startY) / RATIO;
				if (distance <= 0) {
					state = DONE;
				} else if (distance < headContentHeight) {
					state = PULL_TO_REFRESH;
				} else {
					state = RELEASE_TO_REFRESH;
				}
				changeHeaderViewByState();
				if (state != DONE) {
					// A padding of distance minus height slides the header down with the finger: a
					// distance of 80 with a 60 px header gives +20.
					headView.setPadding(0, distance - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Without a listener, a release past the threshold collapses like a short pull.
			if (state == RELEASE_TO_REFRESH && refreshListener != null) {
				state = REFRESHING;
				changeHeaderViewByState();
				refreshListener.onRefresh();
			} else if (state != REFRESHING) {
				state = DONE;
				changeHeaderViewByState();
			}
			isRecorded = false;
			break;
		}
		// Every event still reaches ListView, so scrolling and clicks keep working during a pull.
		return super.onTouchEvent(event);
	}

	// 按状态更新头部
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			tipsTextview.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("下拉刷新");
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText("正在刷新...");
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("下拉刷新");
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	// 刷新完成，收起头部
	public void onRefreshComplete() {
		// Only this call leaves REFRESHING, because drags and releases ignore that state, so the
		// owner must call it even when its refresh fails.
		state = DONE;
		lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderViewByState();
	}

	// 计算头部高度
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is UNSPECIFIED, so the header content picks its own height before the
		// header has a parent.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
