/*
 * Passes the background parameters, as a String array, to doInBackgroundStrings, which returns
 * null unless a subclass overrides it.
 */
package com.test.Utils;

import android.os.AsyncTask;

public class StringAsyncTask extends AsyncTask {
    @Override
    protected void onPreExecute() {

    }

    protected Void doInBackgroundStrings(String... strings) {
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackgroundStrings((String[]) params);
    }
}
