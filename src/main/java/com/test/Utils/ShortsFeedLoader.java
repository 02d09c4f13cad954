/*
 * Loads the first 30 shorts from the post feed unless a stored "ShortsFragment" group is under an
 * hour old. On a "700" reply with blocks, the blocks are turned into records in the background.
 * Those records and their group are then written to Realm on the main thread. The callback hears
 * onSuccess after the commit or a cached hit, and onFailure otherwise.
 */
package com.test.Utils;

import android.os.AsyncTask;

import com.test.database.RealmHolder;
import com.test.model.JsonRecord;
import com.test.model.RecordGroup;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortsFeedLoader {

	/**
	 * Returns the managed group whose name matches pageId, or null if there is none.
	 */
	public static RecordGroup findPage(String pageId) {
		Realm realm = RealmHolder.getInstance().getRealm();
		realm.beginTransaction();
		RecordGroup group = (RecordGroup) realm.where(RecordGroup.class).equalTo("name", pageId).findFirst();
		realm.commitTransaction();
		return group;
	}

	public static void loadShorts(final ActionCallback callback) {
		final String url = ApiEndpoints.postFeedUrl + "?bpstart=0&bpcount=" + 30;
		RecordGroup recordGroup = findPage("ShortsFragment");
		// 60*60*1000 is 3,600,000 ms; a group created 30 minutes ago is reused without a network
		// call.
		if(null != recordGroup && (System.currentTimeMillis() - recordGroup.getCreatedAt()) <= 60*60*1000){
			if(callback != null) callback.onSuccess();
			return;
		}

		ApiClient.getAsync(url, new ApiClient.ResponseCallback() {
			@Override
			public void onSuccess(int id, String response) {
				if(null != response){
					try {
						JSONObject json = new JSONObject(response);
						String msc = json.optString("msc", "");
						if(msc.equals("700")) {
							JSONArray blocks = json.optJSONArray("blocks");
							if (null != blocks && blocks.length() > 0) {
                                // url.equals(url) is true, so the existing group's records are
                                // replaced rather than appended.
                                saveBlocks(json, "ShortsFragment", url, url.equals(url), true, callback);
								return;
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}else if(callback == null){
					// A null response with no callback ends quietly; any other failed case falls
					// through to onFailure.
					return;
				}
				if(callback != null) callback.onFailure();
			}

			@Override
			public void onError(int id, Exception e) {
				AppUtils.showLongToast("Network call failure...");
				if(callback != null) callback.onFailure();
			}
		});
	}

	public static void saveBlocks(final JSONObject json, final String pageId, final String type, final boolean updateExisting, final boolean forceSave, final ActionCallback callback) {
		StringAsyncTask saveBlockAsync = new StringAsyncTask() {
			final RealmList<JsonRecord> records = new RealmList<>();
			String nextPage;
			long time = System.currentTimeMillis();

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackgroundStrings(String... params) {
				JSONArray blocksJson = json.optJSONArray("blocks");
				nextPage = json.optString("next", null);
				for (int i = 0; i < blocksJson.length(); i++) {
					JSONObject recordJson = blocksJson.optJSONObject(i);
					// A block without an id gets a random one. The pageId prefix keeps keys from
					// different pages apart.
					String blockId = recordJson.optString("id", "" + new Random().nextInt());
					String id = pageId + "__" + blockId;
					JsonRecord record = new JsonRecord(recordJson, id, pageId, time);
					records.add(record);
				}

				return super.doInBackgroundStrings(params);
			}

			// Runs after the background step. It upserts the records, then creates the group,
			// replaces its records or appends to them. Source and sort key are set before the
			// commit.
			protected void persist(Void aVoid) {
				super.onPostExecute(aVoid);

				Realm realm = RealmHolder.getInstance().getRealm();
				realm.beginTransaction();
				realm.insertOrUpdate(records);
				RecordGroup group = (RecordGroup) realm.where(RecordGroup.class).equalTo("name", pageId).findFirst();
				if (group == null) {
					group = new RecordGroup(records, nextPage, pageId);
				} else if (updateExisting) {
					realm.where(JsonRecord.class).equalTo("key",pageId).lessThan("timestamp", time).findFirst();
					group.setRecords(records);
				} else {
					group.addRecords(records);
				}
				group.setSource(type);
				group.setSortKey(nextPage);
				realm.copyToRealmOrUpdate(group);
				realm.commitTransaction();
				if (callback != null) callback.onSuccess();
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return doInBackgroundStrings((String[]) params);
			}

			@Override
			protected void onPostExecute(Object result) {
				persist((Void) result);
			}
		};
		// Runs on the shared thread pool with no string parameters.
		saveBlockAsync.executeOnExecutor(
			AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}
}
