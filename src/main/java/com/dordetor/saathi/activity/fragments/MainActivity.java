package com.dordetor.saathi.activity.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.dordetor.saathi.R;
import com.dordetor.saathi.activity.converstaionMenu.AudioRecordFragment;
import com.dordetor.saathi.activity.sqliteHelper.DatabaseHelper;
import com.dordetor.saathi.adapter.ChatListAdapter;
import com.dordetor.saathi.appHelper.App;
import com.dordetor.saathi.backgroundServices.SocketConnectionService;
import com.dordetor.saathi.model.ChatMessage;
import com.dordetor.saathi.model.Status;
import com.dordetor.saathi.model.UserType;
import com.dordetor.saathi.utils.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * The chat screen, one-to-one or group ("groupDetails"). The service's lists and adapter hold what
 * it shows, so messages it receives while this screen is open appear at once.
 */
public class MainActivity extends AppCompatActivity {

    public static String selected_user_id, name, profile_photo_name, isThisGroup = "0", fromUserId, fromUserName;
    public static EditText chatEditText1;
    String groupMemberList;
    RecyclerView chatList;
    BroadcastReceiver chatReceiver;
    DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        name = intent.getStringExtra("userName");
        selected_user_id = intent.getStringExtra("selected_user_id");
        profile_photo_name = intent.getStringExtra("profile_photo_name");
        groupMemberList = intent.getStringExtra("groupMemberList");
        isThisGroup = "groupDetails".equals(intent.getStringExtra("profilePageStatus")) ? "1" : "0";
        fromUserId = Constants.retrieveSharedPreference(this, "mobile_number");
        fromUserName = Constants.retrieveSharedPreference(this, "userNameValue");
        getSupportActionBar().setTitle(name);

        databaseHelper = new DatabaseHelper(this);
        chatEditText1 = findViewById(R.id.chat_edit_text);
        chatList = findViewById(R.id.chat_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        chatList.setLayoutManager(layoutManager);
        setChatBackground();
        loadHistory();

        findViewById(R.id.send_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTextMessage(chatEditText1.getText().toString());
            }
        });
        findViewById(R.id.audio_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioRecordFragment.newInstance().show(getSupportFragmentManager(), "audio_record");
            }
        });
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isThisGroup.equals("1")) {
                    Intent details = new Intent(MainActivity.this, GroupDetailsActivity.class);
                    details.putExtra("userName", name);
                    details.putExtra("profile_photo_name", profile_photo_name);
                    details.putExtra("selected_group_id", selected_user_id);
                    details.putExtra("selected_group_admin", groupAdmin());
                    startActivity(details);
                }
            }
        });

        // The service builds its own adapter over whichever list it changed last; this chat reloads its own rows.
        chatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadHistory();
            }
        };
    }

    /**
     * The history of this chat from the database, marked read, in the service's list.
     */
    void loadHistory() {
        ArrayList<ChatMessage> history = databaseHelper.getConverstionFromToID(selected_user_id, selected_user_id, isThisGroup);
        if (SocketConnectionService.seprated_chatMessages == null) {
            SocketConnectionService.seprated_chatMessages = new ArrayList<>();
        }
        if (SocketConnectionService.seprated_chatMessages_groups == null) {
            SocketConnectionService.seprated_chatMessages_groups = new ArrayList<>();
        }
        ArrayList<ChatMessage> messages = isThisGroup.equals("1") ? SocketConnectionService.seprated_chatMessages_groups : SocketConnectionService.seprated_chatMessages;
        messages.clear();
        messages.addAll(history);
        databaseHelper.updateIsReadMsg(selected_user_id);
        SocketConnectionService.listAdapter = new ChatListAdapter(messages, this);
        chatList.setAdapter(SocketConnectionService.listAdapter);
        scrollToEnd();
    }

    /**
     * Stores the text as sent (UserType.OTHER), shows it and emits it with the keys that
     * AudioRecordFragment.socket_publish uses. An empty text does nothing.
     */
    public void sendTextMessage(String messageText) {
        if (messageText.trim().length() == 0) {
            return;
        }
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setFromUserName(fromUserName);
        chatMessage.setFromUserId(fromUserId);
        chatMessage.setToUserId(selected_user_id);
        chatMessage.setToUserName(name);
        chatMessage.setToUserProfile(profile_photo_name);
        chatMessage.setMessageStatus(Status.SENT);
        chatMessage.setMessageText(messageText);
        chatMessage.setUserType(UserType.OTHER);
        chatMessage.setSockettype("text");
        chatMessage.setServerid("");
        chatMessage.setMessageTime(new Date().getTime());
        chatMessage.setCurrentTime(SocketConnectionService.getCurrentTime());
        chatMessage.setMessageReceiveDate(SocketConnectionService.getCurrentDate());
        chatMessage.setIsReadMsg("true");
        chatMessage.setIsGroup(isThisGroup);
        chatMessage.setActual_physical_path("no");
        databaseHelper.insertData(chatMessage);
        ArrayList<ChatMessage> messages = isThisGroup.equals("1") ? SocketConnectionService.seprated_chatMessages_groups : SocketConnectionService.seprated_chatMessages;
        messages.add(chatMessage);
        SocketConnectionService.listAdapter.notifyDataSetChanged();
        scrollToEnd();
        chatEditText1.setText("");

        JSONObject obj = new JSONObject();
        try {
            obj.put("fromlabel", fromUserName);
            obj.put("fromuser", fromUserId);
            obj.put("touser", selected_user_id);
            obj.put("message", messageText);
            obj.put("sockettype", "text");
            obj.put("serverid", "");
            obj.put("toUserProfile", profile_photo_name);
            obj.put("fromUserProfile", Constants.retrieveSharedPreference(this, "current_user_profile_photo"));
            obj.put("toUserName", name);
            obj.put("CurrentTime", chatMessage.getCurrentTime());
            obj.put("isGroup", isThisGroup);
            App.mSocket.emit(isThisGroup.equals("1") ? "sendGroupMessage" : "sendMessage", obj);
            Log.d("**sendMessage", "" + obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The id of the group's admin in the member list its caller handed on, or "".
     */
    String groupAdmin() {
        try {
            JSONArray users = new JSONArray(groupMemberList);
            for (int i = 0; i < users.length(); i++) {
                if ("admin".equals(users.getJSONObject(i).optString("usertype"))) {
                    return users.getJSONObject(i).getJSONObject("user").getString("_id");
                }
            }
        } catch (JSONException | NullPointerException e) {
            Log.d("**groupAdmin", "" + e.getMessage());
        }
        return "";
    }

    /**
     * The image picked through ThirdFragment's "change background", if any.
     */
    void setChatBackground() {
        String background = Constants.retrieveSharedPreference(this, "chat_background");
        if (!background.equals("false")) {
            try {
                InputStream inputStream = getContentResolver().openInputStream(Uri.parse(background));
                findViewById(R.id.chat_root).setBackground(Drawable.createFromStream(inputStream, background));
            } catch (Exception e) {
                Log.d("**chat_background", "" + e.getMessage());
            }
        }
    }

    void scrollToEnd() {
        if (chatList.getAdapter() != null && chatList.getAdapter().getItemCount() > 0) {
            chatList.scrollToPosition(chatList.getAdapter().getItemCount() - 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        App app = (App) getApplication();
        app.chatWindowOpenIsChat = isThisGroup.equals("1") ? "false" : "true";
        app.chatWindowOpenIsGroup = isThisGroup.equals("1") ? "true" : "false";
        registerReceiver(chatReceiver, new IntentFilter(SocketConnectionService.BROADCAST_ACTION));
    }

    @Override
    protected void onPause() {
        App app = (App) getApplication();
        app.chatWindowOpenIsChat = "false";
        app.chatWindowOpenIsGroup = "false";
        unregisterReceiver(chatReceiver);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
