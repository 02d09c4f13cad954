/*
 * Turns the feed list into a pager: outside edit mode each constructor attaches a PagerSnapHelper
 * so scrolling settles on one item. setOnPageChangeListener treats the first completely visible
 * item as the current page and reports it to the listener only when a scroll changes it.
 */
package com.test.Views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.util.AttributeSet;

public class PagerRecyclerView extends UniversalRecyclerView {
	public interface OnPageChangeListener {
		public void onPageChanged(int prevPage, int newPage);
	}

	/**
	 * -1 means no listener has been registered yet; the first registration replaces it with a real
	 * position.
	 */
	private int currentPage = -1;

	public PagerRecyclerView(Context context) {
		super(context);
		
		if (!isInEditMode())
			attachSnapHelper();
	}

	public PagerRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode())
			attachSnapHelper();
	}

	public PagerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (!isInEditMode())
			attachSnapHelper();
	}

	private void attachSnapHelper() {
		PagerSnapHelper snapHelper = new PagerSnapHelper();
		snapHelper.attachToRecyclerView(this);
	}

	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		if (listener == null)
			return;

		// Only the first non-null listener installs a scroll listener; later calls find
		// currentPage already set and do nothing.
		if (currentPage == -1) {
			// If current page is currently unset, then set it.

			currentPage = ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
			if (currentPage == RecyclerView.NO_POSITION)
				currentPage = 0;

			// Don't do this more than once.

			addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);

					int oldPage = currentPage;

					LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
					int newPage = layoutManager.findFirstCompletelyVisibleItemPosition();

					// Mid-swipe no item may be fully visible, so the last page is kept; going 2,
					// then no position, then 3 gives one callback (2, 3).
					if (newPage != RecyclerView.NO_POSITION)
						currentPage = newPage;
					
					if (currentPage != oldPage)
						listener.onPageChanged(oldPage, currentPage);
				}
			});
		}
	}
}
