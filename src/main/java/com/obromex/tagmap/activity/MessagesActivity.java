/*
 * Lists the user's conversations from the local database and filters them to recent, friend or
 * favourite rows with a radio group. Tapping a message row opens the chat with the other party,
 * and a long press offers to delete the chat or to block or unblock that user. Pulling the list
 * down, accepting or rejecting a request, deleting or blocking each run one MessagesAsyncTask,
 * which posts to the web service off the UI thread. The task then updates local tables and
 * re-reads the list. Broadcasts received while the screen is resumed also reload the list from the
 * database.
 */
package com.obromex.tagmap.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obromex.tagmap.adapter.MessageListAdapter;
import com.obromex.tagmap.bean.MessageBean;
import com.obromex.tagmap.bean.SyncDateBean;
import com.obromex.tagmap.database.ChatTable;
import com.obromex.tagmap.database.ContactTable;
import com.obromex.tagmap.database.MessageTable;
import com.obromex.tagmap.net.URLNameValuePairBuilder;
import com.obromex.tagmap.parser.MessageDataSyncParser;
import com.obromex.tagmap.utils.TMCommonUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tagmap.me.BaseActivity;
import tagmap.me.R;
import tagmap.me.TagMapApp;

/**
 * Acts as the pull-to-refresh listener, which starts a server sync, and as the radio group
 * listener, which changes the filter.
 */
public class MessagesActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
                                                              RadioGroup.OnCheckedChangeListener {
    private static String TAG = MessagesActivity.class.getSimpleName();

    /**
     * Compared with MessageBean.getMessageType(); only rows of TYPE_MESSAGE react to a tap or a
     * long press here.
     */
    public static final int TYPE_MESSAGE = 0;
    public static final int TYPE_REQUEST = 1;

    /**
     * Each key picks the progress text, the web call and the result handler inside
     * MessagesAsyncTask, always compared with equalsIgnoreCase.
     */
    private final String PROCESS_REFRESH_MESSAGE = "refresh_message";
    private final String PROCESS_REQUEST_REJECT = "request_reject";
    private final String PROCESS_REQUEST_ACCEPT = "request_accept";
    private final String PROCESS_DELETE_CONVERSATION = "delete_conversation";
    private final String PROCESS_ADD_BLOCK = "add_block";
    private final String PROCESS_DELETE_BLOCK = "delete_block";
    /**
     * Filter codes kept in CURRENT_VISIBLE, which is static and so shared by every instance of
     * this activity; setupView resets it to RECENT_VISIBLE on each create.
     */
    private static final int RECENT_VISIBLE         = 0;
    private static final int FRIEND_VISIBLE         = 1;
    private static final int FAVORITES_VISIBLE      = 2;
    private static int       CURRENT_VISIBLE        = 0;
    /**
     * Shared database handle, read by showMessageList and written by the task's result handlers.
     */
    private SQLiteDatabase db;

    private Activity context;

    private PullToRefreshListView listViewMessage;
    private MessageListAdapter messageAdapter;
    /**
     * Replaced by a fresh list from MessageTable on every showMessageList call.
     */
    private ArrayList<MessageBean> messageList = new ArrayList<MessageBean>();

    private RadioGroup  rgType;

    private TextView    tvNoMessage;
    private ViewFlipper viewFlipper;

    /**
     * requestWindowFeature must run before setContentView, and setFeatureInt after it, for the
     * custom title bar to apply.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);

        context = this;
        db = TagMapApp.getDatabase();

        setContentView(R.layout.activity_messages);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title_bar);
        ((TextView) findViewById(R.id.title_bar_textViewTitle)).setText("Messages");

        // Views must be looked up in setupView before setupData attaches listeners to them.
        setupView(savedInstanceState);
        setupData();
    }

    private void setupView(Bundle savedInstanceState) {
        rgType = (RadioGroup) findViewById(R.id.messages_radioGroupContactType);
        TMCommonUtility.setTextureBackground(rgType);

        viewFlipper = (ViewFlipper) findViewById(R.id.message_ViewFlipper);
        listViewMessage = (PullToRefreshListView) findViewById(R.id.messages_listView);
        tvNoMessage = (TextView) findViewById(R.id.message_textViewNoMessage);

        CURRENT_VISIBLE = RECENT_VISIBLE;
    }

    private void setupData() {
        listViewMessage.setOnRefreshListener(this);
        rgType.setOnCheckedChangeListener(this);

        // A tap opens ChatActivity only for message rows; request rows ignore the tap.
        listViewMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View v, int pos, long arg3) {
                MessageBean message = (MessageBean) adapterView.getItemAtPosition(pos);
                if(message.getMessageType() == TYPE_MESSAGE) {
                    int remoteId;
                    // The remote party is whichever side is not the current user.
                    if (message.getFromId() == TagMapApp.tmUserPreferences.getUserID()) {
                        remoteId = message.getToId();
                    } else {
                        remoteId = message.getFromId();
                    }
                    Intent intent = new Intent(context, ChatActivity.class);
                    // The "fromId" extra carries the remote party's id even when the current user
                    // sent the last message.
                    intent.putExtra("fromId", remoteId);
                    startActivity(intent);
                }

            }
        });

        // Registered on the inner ListView from getRefreshableView rather than on the
        // pull-to-refresh wrapper.
        listViewMessage.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long l) {
                MessageBean message = (MessageBean) adapterView.getItemAtPosition(pos);
                // Same rule as for a tap: if the current user sent the message, the remote party
                // is the recipient.
                int remoteId;
                if(message.getFromId() == TagMapApp.tmUserPreferences.getUserID()) {
                    remoteId = message.getToId();
                } else {
                    remoteId = message.getFromId();
                }
                // Request rows get no options menu, and their long press is not consumed.
                if(message.getMessageType() == TYPE_MESSAGE) {
                    showMessageOptions(remoteId, message.getBlockedStatus());
                }
                // A message row's long press is consumed, so no tap opens the chat as well.
                return message.getMessageType() == TYPE_MESSAGE;
            }
        });
    }

    /**
     * Each known button sets the filter and reloads from the database; any other checked id leaves
     * both unchanged.
     */
    @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId == R.id.messages_radioButtonContactRecent) {
            CURRENT_VISIBLE = RECENT_VISIBLE;
            showMessageList();
        }else if(checkedId == R.id.messages_radioButtonContactFriend) {
            CURRENT_VISIBLE = FRIEND_VISIBLE;
            showMessageList();
        }else if(checkedId == R.id.messages_radioButtonContactFavorites) {
            CURRENT_VISIBLE = FAVORITES_VISIBLE;
            showMessageList();
        }
    }

    @Override protected void onResume() {
        super.onResume();

        // Both actions trigger the same reload, so the receiver accepts either one.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obromex.tagmap.BROADCAST_INTENT_MESSAGE");
        filter.addAction("com.obromex.tagmap.BROADCAST_INTENT_CONTACT");

        // Broadcasts sent while paused are missed, which is why the list is also reloaded on
        // every resume.
        registerReceiver(myBroadcastReceiver, filter);

        showMessageList();
    }

    /**
     * Unregistering here balances the registration in onResume, so the receiver is only active
     * while the screen is resumed.
     */
    @Override public void onPause() {
        super.onPause();

        unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * The sync string is built before the task starts; if encoding throws, the stack trace is
     * printed and no task runs.
     */
    @Override public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        try {
            new MessagesAsyncTask(PROCESS_REFRESH_MESSAGE, encodeSyncTimes()).execute();
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rechecks the action against the two registered in onResume and reloads the list for either.
     */
    BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("com.obromex.tagmap.BROADCAST_INTENT_MESSAGE")
               || intent.getAction().equalsIgnoreCase("com.obromex.tagmap.BROADCAST_INTENT_CONTACT")) {
                showMessageList();
            }
        }
    };

    /**
     * Unlike a rejection, an acceptance starts immediately without a confirmation dialog.
     */
    public void acceptFriendRequest(int fromId) {
        new MessagesAsyncTask(PROCESS_REQUEST_ACCEPT, fromId).execute();
    }

    // reject friend request:
    public void rejectFriendRequest(final int fromId) {
        // The reject task starts only on YES; NO just cancels the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Reject Request");
        builder.setMessage("Are you sure to reject this friend request ?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new MessagesAsyncTask(PROCESS_REQUEST_REJECT, fromId).execute();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    // Show profile view of other user:
    public void showOtherUserProfile(int fromId) {
        Intent intent = new Intent(context, ProfileViewActivity.class);
        // ProfileViewActivity receives the other user's id under the "profileId" extra.
        intent.putExtra("profileId", fromId);
        startActivity(intent);
    }

    /**
     * Re-reads all grouped conversations for the current user, then shows all of them, or only
     * those passing the current filter. With three rows whose friend status is 1, 0 and 1, the
     * Friend tab shows two rows. An empty result switches the flipper to child 1 and sets the
     * matching "not found" text. A new adapter is built on each call.
     */
    private void showMessageList() {
        if(messageList != null) {
            messageList.clear();
        }
        // The cursor is fully consumed by createMessageList and closed straight after, so beans,
        // not the cursor, back the adapter.
        Cursor cursor = MessageTable.getAllGroupedMessageForAll(db, TagMapApp.tmUserPreferences.getUserID());
        messageList = MessageTable.createMessageList(cursor);
        cursor.close();

        // Recent shows every grouped conversation unfiltered.
        if(CURRENT_VISIBLE == RECENT_VISIBLE){
            if(messageList != null && messageList.size() > 0) {
                viewFlipper.setDisplayedChild(0);
                messageAdapter = new MessageListAdapter(this, messageList);
                listViewMessage.setAdapter(messageAdapter);
                messageAdapter.notifyDataSetChanged();
            }else {
                viewFlipper.setDisplayedChild(1);
                tvNoMessage.setText("No Recent's Message Found");
            }

        } else if(CURRENT_VISIBLE == FRIEND_VISIBLE) {
            // Keeps only rows whose friend status is exactly 1, so 0 or the -1 written after a
            // rejection drop out.
            ArrayList<MessageBean> friendList = new ArrayList<MessageBean>();
            for(int i = 0; i < messageList.size(); i++) {
                if(messageList.get(i).getFriendStatus() == 1) {
                    friendList.add(messageList.get(i));
                }
            }
            if(friendList != null && friendList.size() > 0) {
                viewFlipper.setDisplayedChild(0);
                messageAdapter = new MessageListAdapter(this, friendList);
                listViewMessage.setAdapter(messageAdapter);
                messageAdapter.notifyDataSetChanged();
            }else {
                viewFlipper.setDisplayedChild(1);
                tvNoMessage.setText("No Friend's Message Found");
            }
        } else if(CURRENT_VISIBLE == FAVORITES_VISIBLE) {
            // Keeps only rows whose favourite status is exactly 1.
            ArrayList<MessageBean> favoriteList = new ArrayList<MessageBean>();
            for(int i = 0; i < messageList.size(); i++) {
                if(messageList.get(i).getFavoriteStatus() == 1) {
                    favoriteList.add(messageList.get(i));
                }
            }
            if(favoriteList != null && favoriteList.size() > 0) {
                viewFlipper.setDisplayedChild(0);
                messageAdapter = new MessageListAdapter(this, favoriteList);
                listViewMessage.setAdapter(messageAdapter);
            }else {
                viewFlipper.setDisplayedChild(1);
                tvNoMessage.setText("No Favorite's Message Found");
            }
        }
    }

    /**
     * Builds the option list at run time: index 0 is always "Delete chat", index 1 is "Unblock
     * user" or "Block user", and index 2 is "Cancel". No branch handles index 2, so choosing it
     * sends nothing.
     */
    private void showMessageOptions(final int fromID, final int isBlock) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select options");

        List<String> listOptions = new ArrayList<String>();
        listOptions.add("Delete chat");
        // A status above zero counts as blocked; 0 or the -1 written after unblocking shows "Block
        // user" instead.
        if(isBlock > 0){
        listOptions.add("Unblock user");}
        else {
        listOptions.add("Block user");}
        listOptions.add("Cancel");

        builder.setItems(listOptions.toArray(new String[listOptions.size()]),
                         new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int pos) {
                                 if(pos == 0) {
                                    showDeleteAlert(fromID);
                                 } else if(pos == 1) {
                                    try {
                                        if(isBlock > 0) {
                                            // The last argument, -1 or 1, is blockStatus, which
                                            // handleBlockResult uses to decide which status to
                                            // write locally. The server value is picked by the
                                            // process name.
                                            new MessagesAsyncTask(PROCESS_DELETE_BLOCK, fromID, encodeSyncTimes(), -1).execute();
                                        } else {
                                            new MessagesAsyncTask(PROCESS_ADD_BLOCK, fromID, encodeSyncTimes(), 1).execute();
                                        }
                                    } catch(JSONException e) {}
                                 }
                             }
                         });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Deletion is confirmed first; NO does nothing and the dialog closes.
     */
    private void showDeleteAlert(final int fromID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete Messages");
        builder.setMessage("Are you sure to delete this conversation ?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The current sync times travel with the delete request, as
                    // setDeleteConversationParameter takes them.
                    new MessagesAsyncTask(PROCESS_DELETE_CONVERSATION, fromID, encodeSyncTimes()).execute();
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {/*Do nothing*/}
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds a JSON array with two entries, Messages first and Contacts second. Each entry comes
     * from SyncDateBean.getJSONObject with the stored last-sync time. The string is logged and
     * returned, and throws JSONException if a bean cannot be encoded.
     */
    private String encodeSyncTimes() throws JSONException {
        ArrayList<SyncDateBean> list = new ArrayList<SyncDateBean>();
        list.add(new SyncDateBean("Messages",TagMapApp.tmSyncDateTimePreferences.getMessageSyncDateTime()));
        list.add(new SyncDateBean("Contacts",TagMapApp.tmSyncDateTimePreferences.getContactSyncDateTime()));
        JSONArray jsArray = new JSONArray();
        for(int i = 0; i < list.size(); i++) {
            jsArray.put(list.get(i).getJSONObject());
        }
        TMCommonUtility.printStatement(TAG, "Final Sync String = " + jsArray.toString());
        return jsArray.toString();
    }

    /**
     * Runs one server action per instance, chosen by ProcessName. Each constructor sets only the
     * fields its actions need, and the rest keep Java defaults (0 or null). Refresh uses
     * syncDateTimes. Accept and reject use FromId, delete uses FromId and syncDateTimes, and block
     * actions use all four fields.
     */
    private class MessagesAsyncTask extends AsyncTask<Void, Void, String> {
        String ProcessName;
        int FromId;
        String syncDateTimes;
        int    blockStatus;
        ProgressDialog pleaseWaitDialog;

        public MessagesAsyncTask(String _processName, int _fromId) {
            ProcessName = _processName;
            FromId = _fromId;
        }
        public MessagesAsyncTask(String _processName, String _syncDateTimes) {
            ProcessName = _processName;
            syncDateTimes = _syncDateTimes;
        }
        public MessagesAsyncTask(String _processName, int _fromId, String _syncDateTimes) {
            ProcessName = _processName;
            FromId = _fromId;
            syncDateTimes = _syncDateTimes;
        }
        public MessagesAsyncTask(String _processName, int _fromId, String _syncDateTimes, int _blockStatus) {
            ProcessName= _processName;
            FromId = _fromId;
            syncDateTimes = _syncDateTimes;
            blockStatus = _blockStatus;
        }

        /**
         * A progress dialog is created for every action but shown only for non-refresh actions; a
         * refresh relies on the pull indicator. Cancelling the shown dialog calls cancel(true),
         * which leads to onCancelled instead of onPostExecute.
         */
        @Override protected void onPreExecute() {
            super.onPreExecute();
            pleaseWaitDialog = new ProgressDialog(context);
            pleaseWaitDialog.setCanceledOnTouchOutside(false);
            pleaseWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override public void onCancel(DialogInterface dialog) {
                    MessagesAsyncTask.this.cancel(true);
                }
            });

            if(!ProcessName.equalsIgnoreCase(PROCESS_REFRESH_MESSAGE)) {
                if(ProcessName.equalsIgnoreCase(PROCESS_REQUEST_ACCEPT)) {
                    pleaseWaitDialog.setMessage("Accepting Request...");
                    pleaseWaitDialog.show();
                } else if(ProcessName.equalsIgnoreCase(PROCESS_REQUEST_REJECT)) {
                    pleaseWaitDialog.setMessage("Rejecting Request...");
                    pleaseWaitDialog.show();
                } else if(ProcessName.equalsIgnoreCase(PROCESS_DELETE_CONVERSATION)) {
                    pleaseWaitDialog.setMessage("Deleting Conversation...");
                    pleaseWaitDialog.show();
                } else if(ProcessName.equalsIgnoreCase(PROCESS_ADD_BLOCK)) {
                    pleaseWaitDialog.setMessage("Adding Block...");
                    pleaseWaitDialog.show();
                } else if(ProcessName.equalsIgnoreCase(PROCESS_DELETE_BLOCK)){
                    pleaseWaitDialog.setMessage("Deleting Block...");
                    pleaseWaitDialog.show();
                }
            }
        }
        /**
         * Runs off the UI thread and calls postData with the function and parameters for the
         * action. The empty string is returned only when no process name matches.
         */
        @Override protected String doInBackground(Void... params) {
            String response = "";
            if(ProcessName.equalsIgnoreCase(PROCESS_REFRESH_MESSAGE)) {
                response = TagMapApp.getInstanceWebService()
                    .postData(URLNameValuePairBuilder.Messages.functionSyncMessages,URLNameValuePairBuilder.Messages.setSyncMessagesParameter(TagMapApp.tmUserPreferences.getUserID(), syncDateTimes));
            } else if(ProcessName.equalsIgnoreCase(PROCESS_REQUEST_ACCEPT)) {
                response = TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.Contacts.functionAcceptFriendRequestData,
                    URLNameValuePairBuilder.Contacts.setAcceptFriendRequestDataParameter(TagMapApp.tmUserPreferences.getUserID(), FromId, TagMapApp.tmSyncDateTimePreferences.getContactSyncDateTime()));
            } else if(ProcessName.equalsIgnoreCase(PROCESS_REQUEST_REJECT)) {
                response = TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.Contacts.functionRejectFriendRequestData,
                    URLNameValuePairBuilder.Contacts.setRejectFriendRequestDataParameter(TagMapApp.tmUserPreferences.getUserID(), FromId, TagMapApp.tmSyncDateTimePreferences.getContactSyncDateTime()));
            } else if(ProcessName.equalsIgnoreCase(PROCESS_DELETE_CONVERSATION)){
                response = TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.Messages.functionDeleteConversation,
                    URLNameValuePairBuilder.Messages.setDeleteConversationParameter(TagMapApp.tmUserPreferences.getUserID(), FromId, syncDateTimes));
            } else if(ProcessName.equalsIgnoreCase(PROCESS_ADD_BLOCK)) {
                // The block value sent to the server is fixed per process, "1" to add and "-1" to
                // remove, regardless of blockStatus.
                response = TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.Contacts.functionSetUnsetBlock,
                    URLNameValuePairBuilder.Contacts.setUnsetBlockParameter(TagMapApp.tmUserPreferences.getUserID(), FromId, "1", TagMapApp.tmSyncDateTimePreferences.getContactSyncDateTime()));
            } else if(ProcessName.equalsIgnoreCase(PROCESS_DELETE_BLOCK)){
                response = TagMapApp.getInstanceWebService().postData(URLNameValuePairBuilder.Contacts.functionSetUnsetBlock,
                    URLNameValuePairBuilder.Contacts.setUnsetBlockParameter(TagMapApp.tmUserPreferences.getUserID(), FromId, "-1", TagMapApp.tmSyncDateTimePreferences.getContactSyncDateTime()));
            }
            return response;
        }
        /**
         * After a cancel AsyncTask skips onPostExecute, so the progress dialog must be dismissed
         * here.
         */
        @Override protected void onCancelled() {
            super.onCancelled();
            pleaseWaitDialog.dismiss();
        }
        /**
         * A result of "-1" is reported as a busy server and "-2" as a connection problem. Both end
         * the pull indicator when the action was a refresh. Any other result goes to the handler
         * for the current action. Calling dismiss on the dialog is harmless when it was never
         * shown.
         */
        @Override protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result.equals("-1")) { pleaseWaitDialog.dismiss();
                if(ProcessName.equalsIgnoreCase(PROCESS_REFRESH_MESSAGE)) listViewMessage.onRefreshComplete();
                TMCommonUtility.showToast(context, "Server is busy. Please Try Again.");
            } else if(result.equals("-2")) { pleaseWaitDialog.dismiss();
                if(ProcessName.equalsIgnoreCase(PROCESS_REFRESH_MESSAGE)) listViewMessage.onRefreshComplete();
                TMCommonUtility.showToast(context, "Check your Internet Connection.");
            } else if(ProcessName.equalsIgnoreCase(PROCESS_REFRESH_MESSAGE)) {
                // The parser gets the raw reply and the activity context; the list is re-read from
                // the database afterwards.
                new MessageDataSyncParser(MessagesActivity.this.context).parseData(result);
                listViewMessage.onRefreshComplete();
                showMessageList();
            } else if(ProcessName.equalsIgnoreCase(PROCESS_REQUEST_ACCEPT)) {
                handleAcceptResult(result);
                pleaseWaitDialog.dismiss();
            } else if(ProcessName.equalsIgnoreCase(PROCESS_REQUEST_REJECT)) {
                handleRejectResult(result);
                pleaseWaitDialog.dismiss();
            } else if(ProcessName.equalsIgnoreCase(PROCESS_DELETE_CONVERSATION)) {
                handleDeleteConversationResult(result);
                pleaseWaitDialog.dismiss();
                // The list is reloaded whether or not the server reported success.
                showMessageList();
            } else if(ProcessName.equalsIgnoreCase(PROCESS_ADD_BLOCK)) {
                pleaseWaitDialog.dismiss();
                handleBlockResult(result);
            } else if(ProcessName.equalsIgnoreCase(PROCESS_DELETE_BLOCK)) {
                pleaseWaitDialog.dismiss();
                handleBlockResult(result);
            }
        }

        /**
         * Reads an integer "success" from the reply. On 1 the contact's friend status becomes 1
         * locally and the list is reloaded. Otherwise the trimmed "error" text is shown as a
         * toast. A reply that is not valid JSON, or lacks these keys, only prints a stack trace.
         */
        private void handleAcceptResult(String result) {
            try {
                JSONObject mainJsonObject = new JSONObject(result);
                int success = mainJsonObject.getInt("success");
                if (success == 1) {
                    ContactTable.updateFriendStatus(db, FromId, 1);
                    TMCommonUtility.showToast(context, "Accepted successfully.");
                    showMessageList();

                } else {
                    String error = mainJsonObject.getString("error").trim();
                    TMCommonUtility.showToast(context, error);
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Same reply format as an acceptance. On success the friend status becomes -1, which
         * removes the row from the Friend filter after the reload.
         */
        private void handleRejectResult(String result) {
            try {
                JSONObject mainJsonObject = new JSONObject(result);
                int success = mainJsonObject.getInt("success");
                if (success == 1) {
                    ContactTable.updateFriendStatus(db, FromId, -1);
                    TMCommonUtility.showToast(context, "Rejected successfully.");
                    showMessageList();

                } else {
                    String error = mainJsonObject.getString("error").trim();
                    TMCommonUtility.showToast(context, error);
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * On success it removes both the stored messages and the chat rows for the remote id. The
         * reload happens in onPostExecute after this returns.
         */
        private void handleDeleteConversationResult(String result) {
            try {
                JSONObject mainJsonObject = new JSONObject(result);
                int success = mainJsonObject.getInt("success");
                if (success == 1) {
                    MessageTable.deleteAllConversationByFromId(db, FromId);
                    ChatTable.deleteChatByRemoteId(db, FromId);

                } else {
                    String error = mainJsonObject.getString("error").trim();
                    TMCommonUtility.showToast(context, error);
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Unlike the other handlers, it reads "success" as a string, trimmed and compared
         * case-insensitively with "1". On success it writes the block status and reloads the list.
         * Otherwise the "error" text is shown as a toast.
         */
        private void handleBlockResult(String result) {
            try {
                JSONObject mainJsonObject = new JSONObject(result);
                if (mainJsonObject.getString("success").trim().equalsIgnoreCase("1")) {
                    // blockStatus comes from the constructor: 1 stores the user as blocked and -1
                    // as unblocked, matching the isBlock > 0 test in showMessageOptions.
                    if(blockStatus > 0) {
                        ContactTable.updateBlockStatus(db, FromId, 1);
                        TMCommonUtility.showToast(context, "User Blocked.");
                    } else {
                        ContactTable.updateBlockStatus(db, FromId, -1);
                        TMCommonUtility.showToast(context, "Block removed.");
                    }
                    showMessageList();
                } else {
                    String error = mainJsonObject.getString("error").trim();
                    TMCommonUtility.showToast(context, error);
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
