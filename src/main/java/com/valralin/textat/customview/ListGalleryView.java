/*
 * A ListView of Letter rows that asks for more data as the user nears the end, and scrolls rows
 * into line after a drag or fling. initListView must run first, because it builds the backing
 * list, adapter, footer, gesture detector and listeners. onScroll raises isLoading and, through
 * scrollSelection, asks OnEdgeScrollListener for the next page; setListView appends that page and
 * clears the flag. Touches pass through onTouch to a GestureDetector. Both the fling callback and
 * the idle scroll state run scrollingHandler, which posts a smoothScrollBy computed from the first
 * child's edges.
 */
package com.valralin.textat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valralin.textat.R;
import com.valralin.textat.adapter.LetterListAdapter;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.model.Letter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ListGalleryView extends ListView 
implements 
	AbsListView.OnScrollListener, 
	View.OnTouchListener, 
	LetterListAdapter.OnLetterDeleteClickListener {
	
	private GestureDetector detector;
	protected OnEdgeScrollListener onEdgeScrollListener;
	protected OnDeleteClickListener onDeleteClickListener;

	/**
	 * Set true once the gesture detector reports a drag. The idle scroll state runs
	 * scrollingHandler only while it is true, and a fling clears it because onFling has already
	 * run the handler.
	 */
	private boolean scrolling;
	private boolean isLoading;

	private LetterListAdapter adapter;
	private LinearLayout footerLayout;

	private List<Letter> letters;
	private int deviceWidth;
	private int deviceHeight;

	/**
	 * First visible positions captured at ACTION_DOWN and ACTION_UP. Equal values tell
	 * scrollingHandler that the gesture did not bring a different row to the top.
	 */
	private int actionDownFirstVisiblePosition;
	private int actionUpFirstVisiblePosition;
	/**
	 * Last minus first visible position at ACTION_DOWN, which is one less than the number of rows
	 * on screen: rows 4 to 6 give 2. It is separate from onScroll's parameter of the same name.
	 */
	private int visibleItemCount;

	/**
	 * Size of the most recent page given to setListView, passed on with the next edge request.
	 */
	private int lastPageSize;
	/**
	 * Holds -1 until initListView resets it to 0. scrollSelection increments it before reporting,
	 * so the first request carries 1.
	 */
	private int pagingIndex = -1;
	
	public void setOnEdgeScrollListener(OnEdgeScrollListener onEdgeScrollListener) {
		this.onEdgeScrollListener = onEdgeScrollListener;
	}
	
	public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
		this.onDeleteClickListener = onDeleteClickListener;
	}

	public ListGalleryView(Context context) {
		super(context);
	}

	public ListGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListGalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public int getPageIndex() {
		return pagingIndex;
	}
	
	public void setPageIndex(int pagingIndex) {
		this.pagingIndex = pagingIndex;
	}
	
	/**
	 * Replaces the letter at position in the adapter's backing list. List.set throws
	 * IndexOutOfBoundsException for a position outside 0 to size-1.
	 */
	public void setLetterList(int position, Letter letter) {
		this.letters.set(position, letter);
		this.adapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns the same list the adapter displays, so changes made through it show only after the
	 * adapter is notified.
	 */
	public List<Letter> getLetterList() {
		return letters;
	}

	/**
	 * Uses reflection to reach the private top and bottom edge-glow objects of the class two
	 * levels above the runtime class (AbsListView for ListGalleryView itself). It sets their edge
	 * and glow drawables to a transparent color. Any exception is swallowed, which leaves the
	 * default glow in place.
	 */
	private void removeOverscrollEffect(ListView listView) {
		try {
			Class<?> baseView = listView.getClass().getSuperclass().getSuperclass();
			Field topGlow = baseView.getDeclaredField("mEdgeGlowTop");
			topGlow.setAccessible(true);

			Object glowEdge = topGlow.get(listView);
			Class<?> glowEdgeClass = glowEdge.getClass();

			Field mEdge = glowEdgeClass.getDeclaredField("mEdge");
			mEdge.setAccessible(true);
			mEdge.set(glowEdge, getResources().getDrawable(android.R.color.transparent));
			
			Field mGlow = glowEdgeClass.getDeclaredField("mGlow");
			mGlow.setAccessible(true);
			mGlow.set(glowEdge, getResources().getDrawable(android.R.color.transparent));
			
			topGlow.set(listView, glowEdge);
			
			Field bottomGlow = baseView.getDeclaredField("mEdgeGlowBottom");
			bottomGlow.setAccessible(true);
			
			glowEdge = bottomGlow.get(listView);
			glowEdgeClass = glowEdge.getClass();
			
			mEdge = glowEdgeClass.getDeclaredField("mEdge");
			mEdge.setAccessible(true);
			mEdge.set(glowEdge, getResources().getDrawable(android.R.color.transparent));
			
			mGlow = glowEdgeClass.getDeclaredField("mGlow");
			mGlow.setAccessible(true);
			mGlow.set(glowEdge, getResources().getDrawable(android.R.color.transparent));
			
			bottomGlow.set(listView, glowEdge);
		} catch (Exception e) {
		}
	}

	/**
	 * Called near the end of the list with the last page's size and the already incremented page
	 * index.
	 */
	public interface OnEdgeScrollListener {
		public void onEdgeScroll(View v, int lastPageSize, int pageIndex);
	}
	
	public interface OnDeleteClickListener {
		public void onDeleteClickListener(View v, Letter letter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires once the last visible position is three or fewer short of the total, in a list
		// longer than that. For example, with 20 items, 12 + 5 = 17 or more triggers. isLoading
		// blocks repeats until setListView clears it.
		if (visibleItemCount < totalItemCount - 3 && firstVisibleItem + visibleItemCount >= totalItemCount - 3 && !isLoading) {
			isLoading = true;
			this.scrollSelection();
		} 
	}

	@Override
	public void onScrollStateChanged(AbsListView view, final int scrollState) {
		// When a drag ends in the idle state, runs scrollingHandler with zero velocity so that it
		// derives a direction from the first child. Any exception there, such as an empty list or
		// a first child that is not a RelativeLayout, is ignored.
		switch (scrollState) {
			// No Scrolling
			case SCROLL_STATE_IDLE: {
				try {
					if (scrolling)
						scrollingHandler(0);
				} catch (Exception e) {
				}

				scrolling = false;

				break;
			}

			// Fling
			case SCROLL_STATE_FLING:
				// Clearing the flag here stops the idle state that follows from running the
				// handler a second time after onFling.
				scrolling = false;
				break;
		}
	}
	
	/**
	 * Left empty, so the superclass's over-scroll handling does not run.
	 */
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {}
	
	@Override
	public void onLetterDeleteClickListener(View v, Letter letter) {
		if (onDeleteClickListener != null)
			onDeleteClickListener.onDeleteClickListener(v, letter);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The positions captured here let scrollingHandler tell whether the gesture changed the
		// top row.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.actionDownFirstVisiblePosition = this.getFirstVisiblePosition(); 
			this.visibleItemCount = this.getLastVisiblePosition() - this.actionDownFirstVisiblePosition;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			this.actionUpFirstVisiblePosition = this.getFirstVisiblePosition();
		}

		// The detector's result is returned, so the touch counts as consumed only when the
		// detector handles it.
		return this.detector.onTouchEvent(event);
	}
	
	/**
	 * Must run before the data methods, because it creates letters and adapter. Display size is
	 * read before addFooter, which sizes the footer from it. addFooter runs before setAdapter,
	 * which older ListView versions require for footers.
	 */
	public void initListView(Context context, LinearLayout emptyLayout) {
		scrolling = true;
		isLoading = false;
		letters = new ArrayList<Letter>();
		pagingIndex = 0;
		adapter = new LetterListAdapter(context, R.layout.row_letter_list_worry, letters);
		adapter.setOnLetterDeleteClickListener(this);
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		deviceWidth = displayMetrics.widthPixels;
		deviceHeight = displayMetrics.heightPixels;

		detector = new GestureDetector(context, new ListGestureListener());

		addFooter();

		setAdapter(adapter);
		setEmptyView(emptyLayout);
		removeOverscrollEffect(this);

		setOnScrollListener(this);
		setOnTouchListener(this);
	}
	
	/**
	 * Appends a loaded page, records its size for the next edge request, and clears isLoading so
	 * onScroll may request again.
	 */
	public void setListView(List<Letter> addLetterList) {
		lastPageSize = addLetterList.size();
		letters.addAll(addLetterList);
		adapter.notifyDataSetChanged();
		isLoading = false;
	}
	
	/**
	 * Removes the first element equal to letter by equals(); if none matches, the list is
	 * unchanged.
	 */
	public void removeItem(Letter letter) {
		letters.remove(letter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The guard stops the footer from being added twice. Sizes come from deviceWidth and
	 * deviceHeight, so those must be set first: on a 2000 px tall screen the footer view gets 320
	 * px.
	 */
	private void addFooter() {
		if (footerLayout != null) {
			return;
		}

		LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerLayout = (LinearLayout) vi.inflate(R.layout.row_letter_list_sider, null, false);

		footerLayout.setVisibility(View.INVISIBLE);
		
		View footerViewLayout = footerLayout.findViewById(R.id.letter_list_footer_view);
		LayoutParamsService.resizeHeight(footerViewLayout, (int)(deviceHeight * 0.16));

		ImageView loadingImage = (ImageView) footerLayout.findViewById(R.id.letter_list_footer_loading_image);
		LayoutParamsService.resize(loadingImage, (int)(deviceWidth * 0.06), (int)(deviceHeight * 0.04));
		// The loading image starts rotating as soon as it is created, though the footer stays
		// invisible until doLoadingFooter runs.
		loadingImage.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.rotate_360));

		this.addFooterView(footerLayout);
	}

	/**
	 * Shows the footer only while the slide animation runs and hides it again when the animation
	 * ends. It needs footerLayout from initListView.
	 */
	public void doLoadingFooter() {
		Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.slide_down_for_popover);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				footerLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				footerLayout.setVisibility(View.INVISIBLE);
			}
		});
		
		footerLayout.startAnimation(animation);
	}

	/**
	 * Requests the next page only while isLoading is set and a listener exists. Without a
	 * listener, pagingIndex is left unchanged.
	 */
	public void scrollSelection() {
		if (onEdgeScrollListener != null && this.isLoading)
			onEdgeScrollListener.onEdgeScroll(this, this.lastPageSize, ++pagingIndex);
	}
	
	/**
	 * Marks drags so the idle state can line up the rows, and passes flings straight to
	 * scrollingHandler with their vertical velocity. Single taps are not consumed.
	 */
	private class ListGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			scrolling = true;
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, final float velocityY) {
			scrolling = false;
			scrollingHandler(velocityY);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return false;
		}
	}

	/**
	 * top is how far the first child reaches above the list (its absolute top) and bottom is its
	 * bottom edge. A zero velocity becomes bottom - top, which is non-negative when more of the
	 * row shows than is hidden. On a 2000 px screen the 15% offset is 300 px, and every scroll
	 * lasts 500 * 0.8 = 400 ms.
	 */
	private void scrollingHandler(float velocity) {
		RelativeLayout rl = (RelativeLayout) this.getChildAt(0);
		int top = Math.abs(rl.getTop());
		int bottom = Math.abs(rl.getBottom());
		
		if (velocity == 0)
			velocity = bottom - top;
		
		final int widthOffset1 = 2;
		final int widthOffset2 = 2;
		final float velocityOffset = velocity;
		
		this.post(new Runnable() {
			@Override
			public void run() {
				// With a negative velocity, bottom 500 and the 300 px offset, the list scrolls by
				// 200 px. When two was counted at ACTION_DOWN and the top row did not change, top
				// + bottom is added to that distance.
				if (velocityOffset < 0) {
					if (visibleItemCount == widthOffset1
							&& actionUpFirstVisiblePosition == actionDownFirstVisiblePosition)
						smoothScrollBy(top + bottom + bottom - (int) (deviceHeight * 0.15),
								(int) (500 * 0.8));
					else
						smoothScrollBy(bottom - (int) (deviceHeight * 0.15), (int) (500 * 0.8));
				} else {
					// With fewer than two counted rows nothing scrolls. When the count is two and
					// the top row is unchanged, the list scrolls by -(top + 300). Otherwise it
					// scrolls by bottom - 300, which is 200 px for bottom 500.
					if (visibleItemCount < widthOffset2) {}
					else if (visibleItemCount == widthOffset2
							&& actionUpFirstVisiblePosition == actionDownFirstVisiblePosition)
						smoothScrollBy((top + (int) (deviceHeight * 0.15)) * -1, (int) (500 * 0.8));
					else
						smoothScrollBy(((int) (deviceHeight * 0.15) - bottom) * -1, (int) (500 * 0.8));
				}
			}
		});
	}
}
