/*
 * Vertical list backed by a FeedAdapter it creates itself; outside edit mode each constructor
 * installs a LinearLayoutManager and that adapter. loadPage, loadPageData and setItems all funnel
 * into loadPageWithCallback, which hands page id, items and callback to adapter.startLoad.
 */
package com.test.Views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.test.Utils.EventCallback;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.ResultCallback;
import com.test.feed.FeedAdapter;

import java.util.List;

import org.json.JSONObject;

public class UniversalRecyclerView extends RecyclerView {
	/**
	 * Set only by setPageId; the load methods pass their own id to the adapter without updating
	 * this field.
	 */
	private String pageId;
	private FeedAdapter adapter;

	public UniversalRecyclerView(Context context) {
		super(context);

		if (!isInEditMode())
			setupLayout(context);
	}

	public UniversalRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode())
			setupLayout(context);
	}

	public UniversalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (!isInEditMode())
			setupLayout(context);
	}

	private void setupLayout(Context context) {
		// Built from FragmentNavigator's context, not the constructor's context argument.
		setLayoutManager(new LinearLayoutManager(FragmentNavigator.getContext(), LinearLayoutManager.VERTICAL, false));

		adapter = new FeedAdapter(this);
		setAdapter(adapter);
	}

	public void loadPageData(String pageId, List<JSONObject> items) {
		loadPageWithCallback(pageId, items, null);
	}

	public void loadPageWithCallback(String pageId, List<JSONObject> items, final ResultCallback callback) {
		adapter.startLoad(pageId, items, callback);
	}

	public void setItems(List<JSONObject> items) {
		// Loads the given items with an empty page id and no callback.
		loadPageWithCallback("", items, null);
	}

	public void addItem(JSONObject json) {
		adapter.appendItem(json);
		// Scrolls to the appended item: with five items after appending, position 4.
		smoothScrollToPosition(adapter.getItemCount() - 1);
	}

	public void loadPage(String pageId) {
		loadPageData(pageId, null);
	}

	/**
	 * Lays the items out in a grid with the given number of columns.
	 */
	public void setColumnCount(int columnCount) {
		// Replaces the vertical list layout; GridLayoutManager extends LinearLayoutManager, so
		// PagerRecyclerView's cast still holds.
		setLayoutManager(new GridLayoutManager(FragmentNavigator.getContext(), columnCount));
	}

	@Override
	public RecyclerView.Adapter getAdapter() {
		return adapter;
	}

	public String getPageId() {
		return pageId;
	}

	public void setFirstResponseCallback(final EventCallback callback) {
		adapter.setResultListener(callback);
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
}
