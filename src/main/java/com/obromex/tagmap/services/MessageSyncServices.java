/*
 * Polls the web service for new messages and contacts every 15 seconds while the service runs, and
 * once more on each start command. Each poll sends the stored message and contact sync times as a
 * JSON array, and the background task parses a non-empty reply with MessageDataSyncParser. The
 * isAvailable flag is shared by refreshMsgContact and the task and keeps a new sync from starting
 * until the previous one finishes. onDestroy removes the pending poll.
 */
package com.obromex.tagmap.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import com.obromex.tagmap.bean.SyncDateBean;
import com.obromex.tagmap.net.URLNameValuePairBuilder;
import com.obromex.tagmap.parser.MessageDataSyncParser;
import com.obromex.tagmap.utils.TMCommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import tagmap.me.TagMapApp;

/**
 * Service to sync messages from web servers to the application.
 */
public class MessageSyncServices extends Service {

    private Context context;
    /**
     * Created while the service is constructed on the main thread, so the polling runnable runs on
     * the main looper, as refreshMsgContact does from onStartCommand.
     */
    private final Handler handler = new Handler();
    private static String TAG = "MessageSyncServices";

    public static final String BROADCAST_INTENT_MESSAGE = "com.obromex.tagmap.BROADCAST_INTENT_MESSAGE";
    public static final String BROADCAST_INTENT_CONTACT = "com.obromex.tagmap.BROADCAST_INTENT_CONTACT";

    private boolean isAvailable = true;

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Removing any pending copy first keeps only one poll queued.
            handler.removeCallbacks(runnable);
            refreshMsgContact();
            // Reschedules itself, so polling continues every UPDATE_INTERVAL until onDestroy
            // removes the callback.
            handler.postDelayed(runnable, UPDATE_INTERVAL);
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        // not supporting binding
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        TMCommonUtility.printStatement(TAG, "MessageSyncServices is Running.");
        // The first timed poll waits a full interval. onStartCommand supplies the immediate one.
        handler.postDelayed(runnable, UPDATE_INTERVAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        refreshMsgContact();
        return START_STICKY;
    }

    public void refreshMsgContact() {
        // Skips the request while a sync task is in flight. The flag is cleared as the task starts
        // and set again in onPostExecute.
        if (isAvailable) {
            try {
                // encodeSyncTimes runs before execute, so a JSONException there leaves isAvailable
                // true and the next poll tries again.
                new AsyncTaskSyncMessage(encodeSyncTimes()).execute();
                isAvailable = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        handler.removeCallbacks(runnable);
        stopSelf();

        TMCommonUtility.printStatement(TAG, "MessageSyncServices is Stopped.");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        onDestroy();
    }


    //We have used UPDATE_INTERVAL, variable because we have taken 15 seconds.
    private static final int UPDATE_INTERVAL = 15 * 1000;


    //This method is supportive for the AsyncTask.
    private String encodeSyncTimes() throws JSONException {
        ArrayList<SyncDateBean> lst = new ArrayList<SyncDateBean>();

        // Entries go in this order, Messages then Contacts, each paired with its last stored sync
        // time, and are then serialized into one JSON array string.
        lst.add(new SyncDateBean("Messages", TagMapApp.tmSyncDateTimePreferences.getMessageSyncDateTime()));

        lst.add(new SyncDateBean("Contacts", TagMapApp.tmSyncDateTimePreferences.getContactSyncDateTime()));

        JSONArray jsArray = new JSONArray();
        for (int i = 0; i < lst.size(); i++) {
            jsArray.put(lst.get(i).getJSONObject());
        }

        TMCommonUtility.printStatement(TAG, "Final Sync String = " + jsArray.toString());
        return jsArray.toString();
    }


    private class AsyncTaskSyncMessage extends AsyncTask<Void, Void, String> {

        String syncDateTimes;

        public AsyncTaskSyncMessage(String syncDateTimes) {
            this.syncDateTimes = syncDateTimes;
        }

        @Override
        protected String doInBackground(Void... voids) {
            isAvailable = false;
            String arqResponse = TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.Messages.functionSyncMessages, URLNameValuePairBuilder.Messages.setSyncMessagesParameter(TagMapApp.tmUserPreferences.getUserID(), syncDateTimes));

            // Parsed on the worker thread, so the parser has finished before onPostExecute
            // releases the flag. A null or empty reply is skipped.
            if (arqResponse != null && arqResponse.length() > 0) {
                MessageDataSyncParser messageDataSyncParser = new MessageDataSyncParser(context);
                messageDataSyncParser.parseData(arqResponse);
            }

            return arqResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Reopens the gate for refreshMsgContact on the main thread once doInBackground
            // returns, whatever the reply was.
            isAvailable = true;
        }
    }

}
