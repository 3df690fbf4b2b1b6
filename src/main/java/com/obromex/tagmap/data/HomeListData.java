package com.obromex.tagmap.data;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obromex.tagmap.activity.HomeMapActivity;
import com.obromex.tagmap.activity.ProfileViewActivity;
import com.obromex.tagmap.activity.SponserViewActivity;
import com.obromex.tagmap.adapter.MapListAdapter;
import com.obromex.tagmap.bean.MapContactBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import tagmap.me.R;

/**
 * Drives the map list screen. It keeps contacts sorted newest first and switches between the list
 * and the no-user text.
 */
public class HomeListData {

    private ArrayList<MapContactBean> mUserList = new ArrayList<>();
    private HomeMapActivity mContext;
    private MapListAdapter mMapListAdapter;
    private ListView listView;
    private TextView textViewNoUser;

    /**
     * Constructor
     *
     * @param mContext
     */
    public HomeListData(HomeMapActivity mContext) {
        // The activity's layout must already hold map_listView and map_textViewNoUserFound, because
        // initListUI looks them up at once.
        this.mContext = mContext;
        initListUI();
    }

    /**
     * @return void
     * @method initListUI
     * @description to initialize user interface related to list
     */
    private void initListUI() {
        listView = (ListView) mContext.findViewById(R.id.map_listView);
        textViewNoUser = (TextView) mContext.findViewById(R.id.map_textViewNoUserFound);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3) {

                MapContactBean contact = (MapContactBean) adapterView.getItemAtPosition(pos);

                // Sponsors open SponserViewActivity with the whole bean as an extra. Other
                // contacts open ProfileViewActivity with only the profile id.
                if (contact.isSponser()) {
                    Intent intent = new Intent(mContext, SponserViewActivity.class);
                    intent.putExtra("sponserDetail", contact);
                    mContext.startActivity(intent);

                } else {
                    Intent intent = new Intent(mContext, ProfileViewActivity.class);
                    intent.putExtra("profileId", contact.getProfileId());
                    mContext.startActivity(intent);
                }
            }
        });

        // mUserList is handed to the adapter here and is afterwards only cleared and refilled,
        // never reassigned, so it stays that same object.
        mMapListAdapter = new MapListAdapter(mContext, mUserList);
        listView.setAdapter(mMapListAdapter);
    }

    /**
     * @param userList Collection for users
     * @return void
     * @method sortData
     * @description to replace the list data and sort it by date, newest first
     */
    private void sortData(ArrayList<MapContactBean> userList) {
        // A null list keeps the previous contents, and refreshData still notifies and rechecks
        // visibility.
        if (userList != null) {
            mUserList.clear();
            mUserList.addAll(userList);
            Collections.sort(mUserList, new CustomComparator());
        }
    }

    /**
     * @return void
     * @method checkSize
     * @description to check list is empty or not
     */
    private void checkSize() {

        // mUserList is never null here. An empty list hides the list view and shows the no-user
        // text.
        if (mUserList == null || mUserList.size() == 0) {
            textViewNoUser.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            textViewNoUser.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param userList array list for contacts
     * @return void
     * @method refreshData
     * @description to refresh list
     */
    public void refreshData(ArrayList<MapContactBean> userList) {
        sortData(userList);
        // Sorting runs before the notify so the adapter sees the final order, and checkSize then
        // sets visibility.
        mMapListAdapter.notifyDataSetChanged();
        checkSize();
    }

    private class CustomComparator implements Comparator<MapContactBean> {
        @Override
        public int compare(MapContactBean o1, MapContactBean o2) {
            // The arguments are reversed to sort in descending order, so the later date time comes
            // first.
            return o2.getDateTime().compareTo(o1.getDateTime());
        }
    }
}
