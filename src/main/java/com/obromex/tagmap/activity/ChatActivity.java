/*
 * Shows one conversation with the contact whose id arrives as the "fromId" extra, reads its
 * messages from the local database, and sends text or uploaded pictures to the web service. Every
 * database read and network post runs through ChatAsyncTask, which picks its work from one of five
 * process-name strings and writes loaded rows back into chatList on the UI thread. While the
 * screen is in front, a broadcast receiver reloads the list on message or contact broadcasts, and
 * a handler loop posts the read status every fifteen seconds. The shared isAvailable flag keeps
 * that loop from starting a post while any task is running. Sending a picture is a chain: option
 * dialog, image chooser, onActivityResult, onImageChosen, upload, then sendPicture.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.beanie.imagechooser.api.ChosenImage;
import com.beanie.imagechooser.api.ImageChooserListener;
import com.beanie.imagechooser.api.ImageChooserManager;
import com.obromex.tagmap.adapter.ChatAdapter;
import com.obromex.tagmap.bean.ChatBean;
import com.obromex.tagmap.bean.MapContactBean;
import com.obromex.tagmap.bean.SyncDateBean;
import com.obromex.tagmap.database.ChatTable;
import com.obromex.tagmap.database.ContactTable;
import com.obromex.tagmap.database.MessageTable;
import com.obromex.tagmap.net.URLNameValuePairBuilder;
import com.obromex.tagmap.services.MessageSyncServices;
import com.obromex.tagmap.ui.SquaredImageView;
import com.obromex.tagmap.utils.CallBackHander;
import com.obromex.tagmap.utils.MapUtility;
import com.obromex.tagmap.utils.PictureUploader;
import com.obromex.tagmap.utils.TMCommonUtility;
import com.sessionm.api.SessionM;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tagmap.me.BaseActivity;
import tagmap.me.R;
import tagmap.me.TagMapApp;

public class ChatActivity extends BaseActivity implements ImageChooserListener {

    /**
     * Set true in onResume and false in onPause, so it is true only while a chat screen is
     * resumed; being static, one value is shared by every instance.
     */
    public static boolean isChatScreen=false;
    /**
     * These five names select the branch taken in each ChatAsyncTask callback, and they are
     * compared with equalsIgnoreCase.
     */
    private final String PROCESS_LOAD_HISTORY = "load_history";
    private final String PROCESS_REFRESH_CHAT = "refresh_chat";
    private final String PROCESS_SEND_MESSAGE = "send_message";
    private final String PROCESS_SEND_PICTURE = "send_picture";
    private final String PROCESS_READ_CHAT = "read_chat";
    /**
     * Milliseconds between read-status posts, so 15000 gives one post every fifteen seconds while
     * the screen is resumed.
     */
    private static final int UPDATE_INTERVAL = 15000;
    private Activity context;
    private SQLiteDatabase db;
    private TextView tvName;
    private SquaredImageView imageViewProfilePic;
    private EditText etNewMessage;
    private ListView listViewChat;
    private ArrayList<ChatBean> chatList = new ArrayList<ChatBean>();
    private ChatAdapter chatAdapter;
    private Button btnSend;
    private ImageButton btnCamera;
    private MapContactBean mapContactBean = null;
    /**
     * Contact id taken from the launching intent; zero means no id was given, and onCreate then
     * finishes the activity.
     */
    private int fromId = 0;
    /**
     * Passed to the send-message call. validateMessage sets it to 0 or 1, and it keeps its initial
     * 1 until the first history load completes.
     */
    private int ValidateMessage = 1;
    /**
     * Request code of the last chooser started, 291 from chooseImage or 294 from takePicture; kept
     * with filePath so reinitializeImageChooser can rebuild the manager when it is null at result
     * time.
     */
    private int chooserType;
    private ImageChooserManager imageChooserManager;
    private String filePath;
    private final Handler handler = new Handler();
    /**
     * False from a task's onPreExecute until its onPostExecute or onCancelled runs.
     */
    private boolean isAvailable = true;

    /**
     * Polling loop that posts the read status while no other task is running.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Removing pending posts of this runnable before reposting keeps at most one queued
            // callback.
            handler.removeCallbacks(runnable);
            // When a task is busy, this tick skips the post but still reschedules, so the next
            // attempt comes fifteen seconds later.
            if (isAvailable) {
                try {
                    new ChatAsyncTask(PROCESS_READ_CHAT, encodeSyncTimes()).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reposts itself every time; only the removeCallbacks in onPause stops the loop.
            handler.postDelayed(runnable, UPDATE_INTERVAL);
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so it reloads the list only while the
     * screen is in front. handleSendMessaageResult sends the message broadcast itself, so a
     * successful send also reloads the list through here.
     */
    BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared case-insensitively with the same two strings the filter in
            // onResume registers.
            if (intent.getAction().equalsIgnoreCase("com.obromex.tagmap.BROADCAST_INTENT_MESSAGE")
                    || intent.getAction().equalsIgnoreCase("com.obromex.tagmap.BROADCAST_INTENT_CONTACT")) {
                new ChatAsyncTask(PROCESS_REFRESH_CHAT).execute();
            }
        }
    };

    /**
     * Reads fromId and finishes at once when it is missing or zero, before any view or data setup.
     * Otherwise it posts the read status once right away, without waiting for the three-second
     * delay that onResume uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // This one database handle serves setupData, onResume and every task.
        db = TagMapApp.getDatabase();
        setContentView(R.layout.activity_chat);

        if (getIntent().hasExtra("fromId"))
            fromId = getIntent().getExtras().getInt("fromId");

        if (fromId == 0) {
            finish();
        } else {
            setupView();
            setupData();
            if (isAvailable) {
                try {
                    new ChatAsyncTask(PROCESS_READ_CHAT, encodeSyncTimes()).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }


    }

    /**
     * Binds the views; it must run before setupData, which attaches listeners to them.
     */
    private void setupView() {
        tvName = (TextView) findViewById(R.id.chat_textViewName);
        imageViewProfilePic = (SquaredImageView) findViewById(R.id.chat_imageViewProfilePic);
        etNewMessage = (EditText) findViewById(R.id.chat_editTextMessage);
        listViewChat = (ListView) findViewById(R.id.chat_listViewMessages);
        btnSend = (Button) findViewById(R.id.chat_buttonSend);
        btnCamera = (ImageButton) findViewById(R.id.chat_buttonCamera);
        // Starting from empty text means the length check in setupData disables btnSend.
        etNewMessage.setText("");
    }

    /**
     * Loads the contact row for fromId, fills the header, attaches the list adapter and wires
     * every input listener.
     */
    private void setupData() {
        //Retrieve the required contact details.
        Cursor cursor = ContactTable.getContactDetail(db, fromId);
        cursor.moveToFirst();
        mapContactBean = ContactTable.createContact(cursor);
        cursor.close();

        // The adapter wraps chatList itself, so tasks must change that list in place rather than
        // replace it.
        chatAdapter = new ChatAdapter(context, chatList);
        listViewChat.setAdapter(chatAdapter);

        // A null contact or an empty name shows "Anonymous" and loads no profile picture.
        if (mapContactBean == null || mapContactBean.getName().length() <= 0) {
            tvName.setText("Anonymous");
        } else {
            tvName.setText(mapContactBean.getName());
            // Gender only chooses the placeholder and error drawable; both branches load the first
            // comma-separated entry of the image field, so "a.jpg,b.jpg" loads a.jpg.
            if (MapUtility.isFemale(mapContactBean.getGender())) {
                Picasso
                        .with(context)
                        .load("http://web.app-host.example/user_images/"
                                + mapContactBean.getImageURL().split(",")[0])
                        .placeholder(R.drawable.profile_pic_default_female_border)
                        .error(R.drawable.profile_pic_default_female_border)
                        .into(imageViewProfilePic);
            } else {
                Picasso
                        .with(context)
                        .load("http://web.app-host.example/user_images/"
                                + mapContactBean.getImageURL().split(",")[0])
                        .placeholder(R.drawable.profile_pic_default_male_border)
                        .error(R.drawable.profile_pic_default_male_border)
                        .into(imageViewProfilePic);
            }


        }

        // Opens the profile of this same contact, passing fromId as "profileId".
        imageViewProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent profileIntent = new Intent(context, ProfileViewActivity.class);
                profileIntent.putExtra("profileId", fromId);
                startActivity(profileIntent);
            }
        });

        // Send the message when the enter key is pressed.
        etNewMessage.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // Only ACTION_DOWN of Enter sends and consumes the event; every other key and
                // action returns false, so the EditText handles them normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            sendMessage();
                            flag = true;
                            break;
                        default:
                            break;
                    }
                }
                return flag;
            }
        });

        /*
         * Validate the message box if it has a length > 0.
         */
        etNewMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables sending, even whitespace alone; sendMessage trims and
                // rejects blank text itself.
                if (s.toString().length() > 0) btnSend.setEnabled(true);
                else
                    btnSend.setEnabled(false);
            }
        });

        // Sets the starting state, since the watcher fires only on later edits.
        if (etNewMessage.getText().toString().length() > 0)
            btnSend.setEnabled(true);
        else
            btnSend.setEnabled(false);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        btnCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUploadPictureAlert();
            }
        });
    }

    /**
     * Trims the box text, then Html.fromHtml(...).toString() turns any markup into plain text, so
     * "<b>hi</b>" is sent as "hi". If nothing remains, for example from "   ", the box is cleared
     * and a hint toast is shown instead.
     */
    private void sendMessage() {
        String txt = etNewMessage.getText().toString().trim();
        String msg = Html.fromHtml(txt).toString();
        if (msg.length() > 0) {
            try {
                // The converted text is what is sent and later stored. The box is cleared only
                // after the server reports success.
                new ChatAsyncTask(PROCESS_SEND_MESSAGE, msg, encodeSyncTimes()).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            etNewMessage.setText("");
            etNewMessage.requestFocus();
            TMCommonUtility.showToast(context, "Type Here..");
        }
    }

    /**
     * imageName is the value the uploader passes to handleOnSuccess; it becomes the message body
     * and is sent with type "I".
     */
    private void sendPicture(String imageName) {
        try {
            new ChatAsyncTask(PROCESS_SEND_PICTURE, imageName, encodeSyncTimes()).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks messages read, starts the sync service, registers the receiver, schedules the first
     * poll three seconds out and reloads the history.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isChatScreen=true;
        // Marks every stored message from this contact as read each time the screen comes to the
        // front.
        MessageTable.updateAllMessageByFromId(db, fromId, MessageTable.CHAT_MESSAGE_STATUS_READ);
        // Runs on every resume; for a service that is already running, this delivers one more
        // start request.
        startService(new Intent(this, MessageSyncServices.class));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obromex.tagmap.BROADCAST_INTENT_MESSAGE");
        intentFilter.addAction("com.obromex.tagmap.BROADCAST_INTENT_CONTACT");
        registerReceiver(myBroadcastReceiver, intentFilter);
        // The first read-status post comes after three seconds, and later ones every
        // UPDATE_INTERVAL.
        handler.postDelayed(runnable, 3000);
        // Each resume reloads the list, which also recomputes ValidateMessage.
        new ChatAsyncTask(PROCESS_LOAD_HISTORY).execute();
        TMCommonUtility.printStatement("Chat Activity", "On Resume ");

    }

    /**
     * Undoes the receiver and polling set up in onResume; tasks already running are not cancelled.
     */
    @Override
    public void onPause() {
        super.onPause();
        isChatScreen=false;
        unregisterReceiver(myBroadcastReceiver);
        handler.removeCallbacks(runnable);
    }

    /**
     * Custom AsyncTask for all Process.
     */

    private class ChatAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Created for every task but shown only for the two send kinds; cancelling it cancels the
         * task.
         */
        ProgressDialog pleaseWaitDialog;
        /**
         * Chooses the branch in every callback below.
         */
        String ProcessName;
        /**
         * JSON array text from encodeSyncTimes; it is null for tasks built with the one-argument
         * constructor.
         */
        String syncDateTimes;
        String Message;
        /**
         * Set only by the two list-loading branches; it stays null for network tasks, so
         * onPostExecute leaves chatList untouched for them.
         */
        ArrayList<ChatBean> rows;

        /**
         * Used for list loads, which need no sync times.
         */
        public ChatAsyncTask(String _processName) {
            this.ProcessName = _processName;
        }

        public ChatAsyncTask(String _processName, String _syncDateTimes) {
            this.ProcessName = _processName;
            this.syncDateTimes = _syncDateTimes;
        }

        /**
         * Used for sends; _message is the typed text or the uploaded image name.
         */
        public ChatAsyncTask(String _processName, String _message, String _syncDateTimes) {
            this.ProcessName = _processName;
            this.Message = _message;
            this.syncDateTimes = _syncDateTimes;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // isAvailable is shared by every task kind, so a history load or send in progress also
            // holds off the periodic read-status post until onPostExecute or onCancelled sets it
            // back.
            isAvailable = false;
            pleaseWaitDialog = new ProgressDialog(context);
            pleaseWaitDialog.setCanceledOnTouchOutside(false);
            // Cancelling the dialog calls cancel(true), so onCancelled runs instead of
            // onPostExecute and no reply is handled.
            pleaseWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    cancel(true);
                }
            });

            // List loads and read posts show no dialog.
            if (ProcessName.equalsIgnoreCase(PROCESS_LOAD_HISTORY) || ProcessName.equalsIgnoreCase(PROCESS_REFRESH_CHAT)
                    || ProcessName.equalsIgnoreCase(PROCESS_READ_CHAT)) {

            } else if (ProcessName.equalsIgnoreCase(PROCESS_SEND_MESSAGE)) {
                pleaseWaitDialog.setMessage("Sending...");
                pleaseWaitDialog.show();
            } else if (ProcessName.equalsIgnoreCase(PROCESS_SEND_PICTURE)) {
                pleaseWaitDialog.setMessage("Sending...");
                pleaseWaitDialog.show();
            }
        }

        /**
         * List loads return "" so that onPostExecute takes its else branch. Posts return whatever
         * postData gives, and onPostExecute treats "-1" and "-2" as error codes.
         */
        protected String doInBackground(Void... unused) {
            String response = "";
            if (ProcessName.equalsIgnoreCase(PROCESS_LOAD_HISTORY)) {
                // Fresh database rows are read here; onPostExecute puts them into the adapter's
                // list on the UI thread, as a ListView requires, and tells the adapter.
                rows = getChatDetail();
            } else if (ProcessName.equalsIgnoreCase(PROCESS_REFRESH_CHAT)) {
                rows = getChatDetail();
            } else if (ProcessName.equalsIgnoreCase(PROCESS_READ_CHAT)) {
                // Sends own user id, the contact id and the sync times; onPostExecute does nothing
                // with the reply beyond the error checks.
                response = TagMapApp.getInstanceWebService().postData(
                        URLNameValuePairBuilder.Messages.functionSetReadStatus,
                        URLNameValuePairBuilder.Messages.setSetReadStatusParameter(TagMapApp.tmUserPreferences.getUserID(), fromId, syncDateTimes));
            } else if (ProcessName.equalsIgnoreCase(PROCESS_SEND_MESSAGE)) {
                // "T" marks a text message, and the picture branch sends "I" with the same
                // function.
                response = TagMapApp.getInstanceWebService().postData(
                        URLNameValuePairBuilder.Messages.functionSendMessage,
                        URLNameValuePairBuilder.Messages.setSendMessageParameter(TagMapApp.tmUserPreferences.getUserID(), fromId, Message, "T", ValidateMessage, syncDateTimes));
            } else if (ProcessName.equalsIgnoreCase(PROCESS_SEND_PICTURE)) {
                response = TagMapApp.getInstanceWebService().postData(
                        URLNameValuePairBuilder.Messages.functionSendMessage,
                        URLNameValuePairBuilder.Messages.setSendMessageParameter(TagMapApp.tmUserPreferences.getUserID(), fromId, Message, "I", ValidateMessage, syncDateTimes));
            }
            return response;
        }

        /**
         * Restores isAvailable so the polling loop can post again; dismiss is called whether or
         * not the dialog was shown.
         */
        protected void onCancelled() {
            super.onCancelled();
            isAvailable = true;
            pleaseWaitDialog.dismiss();
        }

        /**
         * Runs on the UI thread, where the list contents and adapter may be touched.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            isAvailable = true;
            if (result.equals("-1")) {
                if (pleaseWaitDialog.isShowing()) pleaseWaitDialog.dismiss();
                TMCommonUtility.showToast(context, "Server is busy. Please Try Again.");
            } else if (result.equals("-2")) {
                if (pleaseWaitDialog.isShowing()) pleaseWaitDialog.dismiss();
                TMCommonUtility.showToast(context, "Check your Internet Connection.");
            } else {
                // Clearing and refilling the same list keeps the adapter, built over chatList,
                // showing the new rows.
                if (rows != null) {
                    chatList.clear();
                    chatList.addAll(rows);
                }
                // validateMessage runs after chatList is filled, so its size check sees the loaded
                // conversation.
                if (ProcessName.equalsIgnoreCase(PROCESS_LOAD_HISTORY)) {
                    if (pleaseWaitDialog.isShowing()) pleaseWaitDialog.dismiss();
                    chatAdapter.notifyDataSetChanged();
                    validateMessage();
                } else if (ProcessName.equalsIgnoreCase(PROCESS_REFRESH_CHAT)) {
                    // A refresh redraws the list but does not recompute ValidateMessage.
                    chatAdapter.notifyDataSetChanged();
                } else if (ProcessName.equalsIgnoreCase(PROCESS_READ_CHAT)) {

                } else if (ProcessName.equalsIgnoreCase(PROCESS_SEND_MESSAGE)) {
                    if (pleaseWaitDialog.isShowing()) pleaseWaitDialog.dismiss();
                    // The action is logged for any reply that is not "-1" or "-2", including
                    // replies that report failure or fail to parse.
                    handleSendMessaageResult(result, true);
                    SessionM.getInstance().logAction("text-message");
                    SessionM.getInstance().presentActivity(SessionM.ActivityType.ACHIEVEMENT);
                } else if (ProcessName.equalsIgnoreCase(PROCESS_SEND_PICTURE)) {
                    if (pleaseWaitDialog.isShowing()) pleaseWaitDialog.dismiss();
                    handleSendMessaageResult(result, false);
                    SessionM.getInstance().logAction("picture-message");
                    SessionM.getInstance().presentActivity(SessionM.ActivityType.ACHIEVEMENT);
                }
            }
        }

        /**
         * Runs in the background and builds a new list from the conversation cursor. Looping by
         * getCount means an empty cursor yields an empty list.
         */
        private ArrayList<ChatBean> getChatDetail() {
            ArrayList<ChatBean> chatList = new ArrayList<ChatBean>();

            Cursor cursor = MessageTable.getAllConversationByFromId(db, fromId);
            cursor.moveToFirst();
            // Each pass reads the current row and then calls moveToNext, so rows keep the cursor's
            // order.
            for (int i = 0; i < cursor.getCount(); i++) {
                ChatBean chatListInfo = new ChatBean();
                chatListInfo.setFromId(cursor.getInt(cursor.getColumnIndex("fromId")));
                chatListInfo.setMessage(cursor.getString(cursor.getColumnIndex("msg")));
                chatListInfo.setMessageId(cursor.getInt(cursor.getColumnIndex("msgId")));
                chatListInfo.setModifiedDate(cursor.getString(cursor.getColumnIndex("dateTime")));
                chatListInfo.setReadStatus(cursor.getInt(cursor.getColumnIndex("status")));
                chatListInfo.setToId(cursor.getInt(cursor.getColumnIndex("toId")));
                chatList.add(chatListInfo);
                cursor.moveToNext();
            }
            cursor.close();
            return chatList;
        }

        /**
         * Parses a reply whose "success" of 1 carries "MessageId" and "DateTime". The message is
         * stored already marked read, the per-contact chat row is updated or created, and a
         * broadcast triggers the list refresh.
         */
        private void handleSendMessaageResult(String result, boolean isTextMessage) {

            try {
                JSONObject mainJsonObject = new JSONObject(result);
                if (mainJsonObject.getInt("success") == 1) {
                    int MessageId = mainJsonObject.getInt("MessageId");
                    String modifiedDate = mainJsonObject.getString("DateTime");

                    ChatBean chatBean = new ChatBean(MessageId, fromId, TagMapApp.tmUserPreferences.getUserID(), Message,
                            modifiedDate, MessageTable.CHAT_MESSAGE_STATUS_READ);
                    // Insert the new Message.
                    MessageTable.insertMessage(db, chatBean);
                    // Keeps one chat row per contact: an existing row gets the new message id and
                    // time, otherwise a row is inserted.
                    Boolean isRemoteIdSave = ChatTable.isRemoteIdSave(db, fromId);
                    if (isRemoteIdSave) {
                        ChatTable.updateChat(db, fromId, MessageId, modifiedDate);
                    } else {
                        ChatTable.insertChat(db, fromId, MessageId, modifiedDate);
                    }
                    // Only text sends clear the box, so typed text survives a picture send.
                    if (isTextMessage) {
                        etNewMessage.setText("");
                    }
                    //Broadcast Intent for Message.
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.obromex.tagmap.BROADCAST_INTENT_MESSAGE");
                    context.sendBroadcast(broadcast);

                } else {
                    // Failure replies show the server's error text. A missing key makes getString
                    // throw JSONException, which is only printed.
                    String error = mainJsonObject.getString("error").trim();
                    TMCommonUtility.showToast(context, error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sets the flag sent with each message. For a named contact, a favorite or friend status
         * of 1 gives 0 even with no history. Otherwise any loaded message gives 0: a stranger with
         * no messages gets 1, and the same stranger with two stored messages gets 0. For an
         * unnamed contact, only the history counts.
         */
        private void validateMessage() {
            if (mapContactBean != null && mapContactBean.getName().length() > 0) {
                if (mapContactBean.getFavoriteStatus() == 1 || mapContactBean.getFriendStatus() == 1) {
                    ValidateMessage = 0;
                } else if (chatList != null && chatList.size() > 0) {
                    ValidateMessage = 0;
                } else {
                    ValidateMessage = 1;
                }
            } else {
                if (chatList != null && chatList.size() > 0) {
                    ValidateMessage = 0;
                } else {
                    ValidateMessage = 1;
                }
            }
        }
    }

    /**
     * Only OK results for the two chooser codes are handled; other codes and cancellations are
     * ignored. When the manager is null, it is rebuilt from chooserType and filePath before the
     * result is submitted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK
                && (requestCode == 291 || requestCode == 294)) {
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            imageChooserManager.submit(requestCode, data);
        }
    }

    @Override
    public void onImageChosen(final ChosenImage image) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (image != null) {
                    Bitmap bitmapImage = BitmapFactory.decodeFile(image.getFileThumbnail());

                    // Start Uploading Picture.
                    if (bitmapImage != null) {
                        // "message_image" is passed to the uploader; its success value is sent on
                        // as the image message.
                        PictureUploader picUploader = new PictureUploader(context, "message_image");
                        picUploader.uploadPicture(new CallBackHander() {

                            @Override
                            public void handleOnSuccess(Object value) {
                                sendPicture(String.valueOf(value));
                            }

                            @Override
                            public void handleOnFailure(Object error) {
                                TMCommonUtility.showToast(context, String.valueOf(error));
                            }
                        }, bitmapImage);
                    }
                }
            }
        });
    }

    @Override
    public void onError(final String reason) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // show error
                TMCommonUtility.showToast(context, reason);
            }
        });
    }

    /**
     * Method to reinitialize the ImageSelector
     */
    private void reinitializeImageChooser() {
        // chooserType must match the code the chooser was started with, or the result is not
        // routed correctly.
        imageChooserManager = new ImageChooserManager(this, chooserType, getPackageName(), true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    /**
     * Position 0 opens the gallery chooser and 1 the camera; "Cancel" at position 2 only closes
     * the dialog, since no branch handles it.
     */
    private void showUploadPictureAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String[] arrayPhoto = {"Choose Existing", "Take A Photo", "Cancel"};
        builder.setTitle("Select photo options");
        builder.setItems(arrayPhoto, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int pos) {
                if (pos == 0) {
                    chooseImage();
                } else if (pos == 1) {
                    takePicture();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Keeps the path returned by choose() for reinitializeImageChooser. Any exception is only
     * printed, so no chooser appears and the user sees no message.
     */
    private void chooseImage() {
        chooserType = 291;
        imageChooserManager = new ImageChooserManager(this, 291,
                getPackageName(), true);
        imageChooserManager.setImageChooserListener(this);
        try {
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as chooseImage but with code 294 for the camera.
     */
    private void takePicture() {
        chooserType = 294;
        imageChooserManager = new ImageChooserManager(this, 294,
                getPackageName(), true);
        imageChooserManager.setImageChooserListener(this);
        try {
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a JSON array of two SyncDateBean objects, Messages first and then Contacts, read from
     * preferences on every call, so each task carries the times current when it was created. The
     * JSONException propagates to callers, which print it and skip starting the task.
     */
    private String encodeSyncTimes() throws JSONException {
        ArrayList<SyncDateBean> syncDateTimes = new ArrayList<SyncDateBean>();
        syncDateTimes.add(new SyncDateBean("Messages", TagMapApp.tmSyncDateTimePreferences.getMessageSyncDateTime()));
        syncDateTimes.add(new SyncDateBean("Contacts", TagMapApp.tmSyncDateTimePreferences.getContactSyncDateTime()));

        // Encoding
        JSONArray jsArray = new JSONArray();
        for (int i = 0; i < syncDateTimes.size(); i++) {
            jsArray.put(syncDateTimes.get(i).getJSONObject());
        }
        return jsArray.toString();
    }
}
