/*
 * Runs one background fetch of admin tags when the service is created: the request carries the
 * stored tag sync time, a non-empty reply is handed to TagDataSyncParser, and the service then
 * stops itself. No repeat is scheduled and binding is refused.
 */
package com.obromex.tagmap.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.obromex.tagmap.net.URLNameValuePairBuilder;
import com.obromex.tagmap.parser.TagDataSyncParser;
import com.obromex.tagmap.utils.StringUtility;

import tagmap.me.TagMapApp;

public class AdminTagSyncService extends Service {

    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        // not supporting binding
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // The post runs on a worker thread, while parsing runs on the main thread in onPostExecute
        // and needs the context assigned just above.
        new AsyncTaskTag().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        onDestroy();
    }

    private class AsyncTaskTag extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            return TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.AdminTags.functionAdminTag,
                    URLNameValuePairBuilder.AdminTags.setAdminTagsParam(TagMapApp.tmSyncDateTimePreferences.getTagSyncDateTime()));
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null or empty reply skips parsing, but the service still stops below.
            if (StringUtility.isNotNullOrEmpty(s)) {
                TagDataSyncParser tagDataSyncParser = new TagDataSyncParser(context);
                tagDataSyncParser.parseData(s);
            }
            stopSelf();
        }
    }
}
