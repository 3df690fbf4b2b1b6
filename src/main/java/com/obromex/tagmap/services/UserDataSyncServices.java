/*
 * Makes a single request at creation that sends the stored profile and tag sync times as a JSON
 * array. When the reply is not "-1" or "-2" and its "success" value is "1", the reply is stored
 * through LoginDataParser. The service stops itself once the reply has been handled, so each
 * creation performs one sync.
 */
package com.obromex.tagmap.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.obromex.tagmap.bean.SyncDateBean;
import com.obromex.tagmap.net.URLNameValuePairBuilder;
import com.obromex.tagmap.parser.LoginDataParser;
import com.obromex.tagmap.utils.TMCommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tagmap.me.TagMapApp;

/*Class uses to sync the user profile and tag details.*/
public class UserDataSyncServices extends Service {


    private static String TAG = "UserDataSyncServices";

    @Override
    public IBinder onBind(Intent intent) {
        // not supporting binding
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A JSONException while encoding is printed, and no request is made.
            new AsyncTaskSyncUserData(encodeSyncTimes()).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        stopSelf();
    }


    //This method is supportive for the AsyncTask.
    private String encodeSyncTimes() throws JSONException {
        ArrayList<SyncDateBean> lst = new ArrayList<SyncDateBean>();

        // Entries go in this order, Profile then Tags, each paired with its stored sync time. The
        // tag time is the same value AdminTagSyncService sends.
        lst.add(new SyncDateBean("Profile", TagMapApp.tmSyncDateTimePreferences.getUserDataSyncDateTime()));

        lst.add(new SyncDateBean("Tags", TagMapApp.tmSyncDateTimePreferences.getTagSyncDateTime()));

        JSONArray jsArray = new JSONArray();

        for (int i = 0; i < lst.size(); i++) {
            jsArray.put(lst.get(i).getJSONObject());
        }

        TMCommonUtility.printStatement(TAG, "Final Sync String = " + jsArray.toString());
        return jsArray.toString();
    }


    private class AsyncTaskSyncUserData extends AsyncTask<Void, Void, String> {

        String syncDateTimes;

        public AsyncTaskSyncUserData(String syncDateTimes) {
            this.syncDateTimes = syncDateTimes;
        }

        @Override
        protected String doInBackground(Void... voids) {

            return TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.UpdateUser.functionSyncUserData, URLNameValuePairBuilder.UpdateUser.setSyncUserDataParameter(TagMapApp.tmUserPreferences.getUserID(), syncDateTimes));
        }


        @Override
        protected void onPostExecute(String arqResponse) {
            super.onPostExecute(arqResponse);

            // The replies "-1" and "-2" skip parsing. Any other reply goes to getProfileData,
            // which parses it as JSON.
            if (!arqResponse.equals("-1") && !arqResponse.equals("-2")) {
                getProfileData(arqResponse);
            }

            // Stops after the reply is handled, whether or not it was stored.
            stopSelf();

        }

        private void getProfileData(String arqResponse) {
            try {
                JSONObject jsOverallObject = new JSONObject(arqResponse);
                // A successful answer is stored as the profile's pull to refresh stores it. Parse
                // errors, including a missing "success" key, are caught and printed.
                if (jsOverallObject.getString("success").equalsIgnoreCase("1")) {
                    new LoginDataParser(null).getParsedUserRefreshResult(arqResponse);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
