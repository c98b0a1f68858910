/*
 * Turns drag steps into header stretch, footer stretch or ordinary scrolling, and turns a release
 * into a refresh, a load or a reset. onDrag chooses where each step goes and onRelease acts on the
 * stretch left when the finger lifts; both override hooks of PLA_AbsListView. The header's stretch
 * is its row height, set through its layout params, and the footer's stretch is extra bottom
 * padding; refreshRow places either row again. mRefreshing and mLoading are set here and cleared
 * only by stopRefresh, stopLoadMore or setPullLoadEnable.
 */
package com.evnevia.xindong.widget.waterfall;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import me.dalrovex.tools.R;

/**
 * A PLA_AbsListView with a pull-down refresh header (always header row 0) and a load-more
 * footer (the last row). Pulling the header past its height and letting go calls
 * OnXlistRefresh until stopRefresh; pulling up at the end of the list, or tapping the footer,
 * calls onXlistLoadMore until stopLoadMore. Both are on unless turned off.
 */
public class XListView extends PLA_AbsListView {

	/**
	 * After each callback the caller should call stopRefresh or stopLoadMore; until then a second
	 * refresh or load does not start.
	 */
	public interface IXListViewListener {
		void OnXlistRefresh();

		void onXlistLoadMore();
	}

	/**
	 * These states choose the arrow, progress and hint shown in the header or footer.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/** Finger travel for each pixel the header or footer stretches. */
	private static final float PULL_RESISTANCE = 1.8f;

	private IXListViewListener mListener;

	private View mHeaderView;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * While refreshing the header is held open at this height; a release above it starts a
	 * refresh.
	 */
	private int mHeaderContentHeight;
	/**
	 * Current header row height, mirrored into its layout params.
	 */
	private int mHeaderHeight;
	private boolean mPullRefresh = true;
	private boolean mRefreshing;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	/** Footer stretch past which letting go loads more. */
	private int mFooterReady;
	/**
	 * Current extra bottom padding of the footer.
	 */
	private int mFooterPull;
	private boolean mPullLoad = true;
	private boolean mLoading;

	public XListView(Context context) {
		this(context, null, 0);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Read as a pixel height, so the layout must give the content a fixed size; MATCH_PARENT
		// or WRAP_CONTENT would read as -1 or -2.
		mHeaderContentHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		// Added in the constructor before any caller can add one, so it is header row 0.
		addHeaderView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// 50 dp in pixels, e.g. 150 at density 3.
		mFooterReady = (int) (50 * getResources().getDisplayMetrics().density);
		// Footers are placed after every item, so this row follows the data.
		addFooterView(mFooterView);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		// Turning loading on or off also drops a load in progress, so a later stopLoadMore does
		// nothing.
		mLoading = false;
		setFooterState(STATE_NORMAL);
		// With the content GONE the footer is only its padding; refreshRow places the row at its
		// new height.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		refreshRow(mFooterView);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			// Shows the hour and minute of the last refresh.
			mHeaderTime.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
			setHeaderState(STATE_NORMAL);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	@Override
	protected void onDrag(int dy) {
		// While refreshing the header does not shrink below its content height.
		int rest = mRefreshing ? mHeaderContentHeight : 0;
		// Example: an 18 px finger move stretches by 10 px.
		int pull = Math.round(dy / PULL_RESISTANCE);
		// Example: content 60, header 50, a 15 px pull gives 65 > 60, so the header shows ready.
		if (mPullRefresh && isAtTop() && (dy > 0 || mHeaderHeight > rest)) {
			setHeaderHeight(Math.max(rest, mHeaderHeight + pull));
			if (!mRefreshing) {
				setHeaderState(mHeaderHeight > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
			}
		} else if (mPullLoad && !mLoading && isAtEnd() && (dy < 0 || mFooterPull > 0)) {
			// A finger moving up gives a negative pull, so the footer grows, e.g. dy -36 adds 20.
			setFooterPull(Math.max(0, mFooterPull - pull));
			setFooterState(mFooterPull > mFooterReady ? STATE_READY : STATE_NORMAL);
		} else {
			// Neither end is being stretched: the list scrolls.
			scrollContent(-dy);
		}
	}

	@Override
	protected boolean onRelease() {
		boolean held = false;
		int rest = mRefreshing ? mHeaderContentHeight : 0;
		if (mHeaderHeight > rest) {
			if (!mRefreshing && mHeaderHeight > mHeaderContentHeight) {
				mRefreshing = true;
				setHeaderState(STATE_LOADING);
				// The header snaps to its content height and stays there until stopRefresh.
				setHeaderHeight(mHeaderContentHeight);
				if (mListener != null) {
					mListener.OnXlistRefresh();
				}
			} else {
				// Not pulled far enough, or already refreshing: back to the rest height.
				setHeaderHeight(rest);
			}
			held = true;
		}
		if (mFooterPull > 0) {
			// Decided before setFooterPull(0) clears the stretch.
			boolean load = mFooterPull > mFooterReady;
			setFooterPull(0);
			setFooterState(STATE_NORMAL);
			if (load) {
				startLoadMore();
			}
			held = true;
		}
		// True stops the base class from starting a fling.
		return held;
	}

	private void startLoadMore() {
		// Footer taps come here too, and are ignored while loading is off or running.
		if (!mPullLoad || mLoading) {
			return;
		}
		mLoading = true;
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onXlistLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		mHeaderHeight = height;
		// measureRow measures a row with a non-negative layout height exactly, so 0 collapses the
		// header.
		mHeaderView.getLayoutParams().height = height;
		refreshRow(mHeaderView);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// The arrow flips while a release would refresh.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(state == STATE_NORMAL ? R.string.xlistview_header_hint_normal
				: state == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_loading);
	}

	/**
	 * Stretches the footer below its content and keeps the list scrolled to its end: a longer
	 * footer scrolls with it; a shorter one is already held at the end when its row is placed anew.
	 */
	private void setFooterPull(int pull) {
		int d = pull - mFooterPull;
		mFooterPull = pull;
		mFooterView.setPadding(0, 0, 0, pull);
		refreshRow(mFooterView);
		// Only growth scrolls the list down with the footer.
		if (d > 0) {
			scrollContent(d);
		}
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// The loading state hides the hint, so only ready needs its own text.
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}
}
