/*
 * Runs as a started Android service that holds one Socket.IO connection to the chat server and
 * turns its events into stored messages, notifications and broadcasts to the app's screens.
 * onCreate takes the shared socket from App, registers the listeners, connects, and joins each
 * group room saved in shared preferences. receiveMessage parses each payload into instance fields
 * and hands off to the one-to-one or the group path. Each path notifies the user when no matching
 * chat window is open, stores a ChatMessage through DatabaseHelper, copies the selected chat's row
 * into a static list and broadcasts to activities. Group events join or leave rooms and show
 * notifications; a member change also fetches the member list through Retrofit into
 * App.groupMemberList_arraylist. Static fields expose state such as the started flag, the
 * separated message lists and the user's group role to other classes.
 */
package com.dordetor.saathi.backgroundServices;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.dordetor.saathi.R;
import com.dordetor.saathi.activity.fragments.GroupDetailsActivity;
import com.dordetor.saathi.activity.fragments.MainActivity;
import com.dordetor.saathi.activity.sqliteHelper.DatabaseHelper;
import com.dordetor.saathi.adapter.ChatListAdapter;
import com.dordetor.saathi.adapter.ContactAdapter;
import com.dordetor.saathi.appHelper.App;
import com.dordetor.saathi.model.ChatMessage;
import com.dordetor.saathi.model.ContactPojo;
import com.dordetor.saathi.model.GroupPOJO;
import com.dordetor.saathi.model.Status;
import com.dordetor.saathi.model.UserType;
import com.dordetor.saathi.retrofitServices.APIService;
import com.dordetor.saathi.retrofitServices.RetrofitClient;
import com.dordetor.saathi.utils.Constants;
import com.dordetor.saathi.utils.Util;

import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SocketConnectionService extends Service
{
    /**
     * Set to the application context in onCreate and used to send every broadcast; getInstance
     * returns it, so it is null until onCreate has run.
     */
    public Context Instance;
    /**
     * All three constants hold the same action string, so an IntentFilter for any one of them
     * matches every broadcast this service sends, whichever intent carries it.
     */
    public static final String BROADCAST_ACTION = "Hello World";
    public static final String BROADCAST_ACTION_1 = "Hello World";
    public static final String BROADCAST_ACTION_2 = "Hello World";
    /**
     * Built once in onCreate and re-sent many times; each carries only an action and no extras, so
     * a receiver learns only that something changed and must reload from the database or the App
     * lists.
     */
    Intent sendDataToActivity,sendConnectUserToActivity,sendJoinUserToActivity,joinNewGroup;
    BackgroundMessageReceiver backgroundMessageReceiver;
    /**
     * Filled by receiveMessage and read afterwards by receiveOneToOneMessages and
     * receiveGroupMessages. A message that fails to parse is dropped, so none of them is read
     * with the previous message's values.
     */
    String fromlabel=null,fromuser=null,touser=null,ServerId=null,socket_type=null,toUserName=null,toUserProfile=null,fromUserProfile=null,currentTime=null,isGroup=null,messageText=null;
    /**
     * Created in onCreate; both receive paths insert into it and then read back the selected
     * chat's rows.
     */
    DatabaseHelper databaseHelper;
    /**
     * Static so activities can read them: seprated_chatMessages collects one-to-one rows and
     * seprated_chatMessages_groups collects group rows, each a field-by-field copy of a database
     * row.
     */
    public static ArrayList<ChatMessage> seprated_chatMessages,seprated_chatMessages_groups;
    /**
     * Replaced by each receive path with an adapter over one of the separated lists, so it wraps
     * whichever path ran last.
     */
    public static ChatListAdapter listAdapter;
    public static   Boolean isConnected=false;
    /**
     * Holds text rather than a boolean: "true" after onStartCommand and "false" after onDestroy,
     * so readers elsewhere must compare strings.
     */
    public static String service_start="false";
    public static  int chatCount=0,groupChatCount=0;
    /**
     * After sendResponse, loginUserStatus holds the usertype of the last member parsed,
     * statuAdminOrNot holds the logged-in user's role once their mobile number is matched
     * (starting as "admin"), and update_group_user holds comma-separated "id|usertype" pairs.
     */
    public static String loginUserStatus="",statuAdminOrNot="admin",update_group_user=null;
    ContactAdapter contactAdapter;


    public SocketConnectionService() {
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The application context lives as long as the process, so socket callbacks that fire
        // after this service object is gone can still send broadcasts.
        Instance=this.getApplicationContext();
        sendDataToActivity = new Intent(BROADCAST_ACTION);
        sendConnectUserToActivity = new Intent(BROADCAST_ACTION_1);
        sendJoinUserToActivity = new Intent(BROADCAST_ACTION_2);
        // joinNewGroup shares the action of sendDataToActivity, so group changes reach the same
        // receivers as new messages.
        joinNewGroup= new Intent(BROADCAST_ACTION);
        databaseHelper= new DatabaseHelper(getApplicationContext());
        seprated_chatMessages=new ArrayList<>();
        seprated_chatMessages_groups=new ArrayList<>();
        // The socket is created and kept by App in the static App.mSocket, so other classes emit
        // on the same connection this service listens to.
        App app = (App) getApplication();

        try
        {
            // On URISyntaxException only the stack trace is printed; the registrations below still
            // use App.mSocket as it then stands.
            App.mSocket=app.getSocket();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // Listeners are attached before connect so the connect event and any message arriving
        // right after connecting are delivered to them.
        App.mSocket.on("connect",onConnect);
        App.mSocket.on("reconnect",onReconnect);
        App.mSocket.on("sendMessage",sendMessage);
        App.mSocket.on("receiveMessage",receiveMessage);
        App.mSocket.on("sendGroupMessage",sendGroupMessage);
        App.mSocket.on("room",room);
        App.mSocket.on("setGroupRefresh",setGroupRefresh);
        App.mSocket.on("getGroupRefresh",getGroupRefresh);
        App.mSocket.on("refreshGroupMembers",refreshGroupMembers);
        App.mSocket.on("setRefreshGroupMembers",getRefreshGroupMembers);
        App.mSocket.connect();
        joinYourGroup();
    }

    /**
     * Reads the JSON array saved under "jsonArrayForGroupID" and emits "room" with each element's
     * "_id", asking the server to add this socket to that group's room. Runs from onCreate and
     * from onReconnect.
     */
    public void joinYourGroup()
    {
        String jsonArrayForGroups = Constants.retrieveSharedPreference(getApplicationContext(), "jsonArrayForGroupID");
         JSONArray jsonArray=null;
        // If the stored text is not a JSON array the exception is printed and jsonArray stays
        // null, so no room is joined.
        try {
            jsonArray= new JSONArray(jsonArrayForGroups);
        } catch (JSONException e) {
            e.printStackTrace();
        }

           if(jsonArray!=null && jsonArray.length()>0) {


               for (int i = 0; i < jsonArray.length(); i++) {

                   // A bad element is skipped on its own: for
                   // [{"_id":"g1"},{"name":"x"},{"_id":"g2"}] rooms g1 and g2 are joined and the
                   // middle element only prints a stack trace.
                   try {
                       String joinGroupId = jsonArray.getJSONObject(i).getString("_id");
                       App.mSocket.emit("room", joinGroupId);
                       Log.d("**joinGroupId",""+joinGroupId);
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }

               }
           }

    }

    public Context getInstance()
    {
        return Instance;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate the service after it is killed for memory;
        // onStartCommand then runs again, possibly with a null intent, and sets service_start back
        // to "true".
        service_start="true";
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * Only logs; joining group rooms on the first connection is done by the joinYourGroup call at
     * the end of onCreate.
     */
    private Emitter.Listener onConnect = new Emitter.Listener()
    {
        @Override
        public void call(Object... args) {

            Log.d("***onConnect ",""+Instance);
        }

    };

    private Emitter.Listener onDisconnect = new Emitter.Listener()
    {
        @Override
        public void call(Object... args) {
            Log.d("***onDisconnect ",""+Instance);
        }

    };


    private Emitter.Listener onConnectError = new Emitter.Listener()
    {
        @Override
        public void call(Object... args) {
            Log.d("***onDisconnect ",""+App.mSocket.id());
        }

    };

    private Emitter.Listener onReconnect = new Emitter.Listener()
    {
        @Override
        public void call(Object... args) {
            // The server gives the new connection no rooms, so the groups are joined again.
            joinYourGroup();
        }
    };



    private Emitter.Listener sendMessage = new Emitter.Listener()
    {
        @Override
        public void call(Object... args) {
            // These listeners cast the first argument to JSONObject, so a payload of another type
            // throws ClassCastException inside the socket callback.
            JSONObject data = (JSONObject) args[0];
            Log.d("***sendMessage",""+data);
        }

    };

    private Emitter.Listener sendGroupMessage = new Emitter.Listener()
    {
        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            Log.d("***sendGroupMessage",""+data);
        }

    };


    /**
     * The server's "room" events are logged only; joining is driven by this service's own "room"
     * emits.
     */
    private Emitter.Listener room = new Emitter.Listener()
    {
        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            Log.d("***room",""+data);

        }

    };

    private Emitter.Listener setGroupRefresh = new Emitter.Listener()
    {

        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            Log.d("***setGroupRefresh",""+data);

        }

    };



    private Emitter.Listener refreshGroupMembers = new Emitter.Listener()
    {

        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            Log.d("***refreshGroupMembers ",""+data);

        }

    };

    /**
     * Handles "setRefreshGroupMembers", where "touser" carries the group id: it shows a
     * notification, signals activities, then fetches the group's members in the background.
     */
    private Emitter.Listener getRefreshGroupMembers= new Emitter.Listener()
    {

        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            Log.d("**groupMember",""+data);

            try {
                 String groupId=data.getString("touser");
                 String groupName=data.getString("groupName");
                 // The text is prefixed to the group name, so the trailing space matters: with
                 // groupName "Friends" the notification reads "New member added in group Friends".
                 String noti_message="New member added in group ";
                notification_for_join_group(groupName,groupId,noti_message);
                Instance.sendBroadcast(joinNewGroup);
                // A missing "touser" or "groupName" throws before any of notification, broadcast
                // or fetch, so none of them runs.
                getLatestGroupUsers(groupId);
            } catch (JSONException e)
            {
                e.printStackTrace();
                Log.d("**hi",""+e.getMessage());
            }

        }

    };






    /**
     * Runs on the Socket.IO client's event thread, not the main thread, so the database writes,
     * notifications and adapter creation reached from here run off the UI thread.
     */
    public Emitter.Listener receiveMessage = new Emitter.Listener()
    {
        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            Log.d("**receive_msg", "" + data);
             try {
                 // Required keys use getString, which throws when a key is missing; only
                 // toUserName and toUserProfile fall back to "".
                 fromlabel=data.getString("fromlabel");

                 fromuser=data.getString("fromuser");
                 touser=data.getString("touser");
                 messageText=data.getString("message");
                 ServerId=data.getString("serverid");
                 socket_type=data.getString("sockettype");
                 if(data.has("toUserName"))
                 {
                     toUserName=data.getString("toUserName");
                 }else
                 {
                     toUserName="";
                 }
                 // CurrentTime must be present, but both paths stamp messages with
                 // getCurrentTime(), so the stored time is the local receive time.
                 currentTime=data.getString("CurrentTime");
                 if(data.has("toUserProfile"))
                 {
                     toUserProfile=data.getString("toUserProfile");
                 }else
                 {
                     toUserProfile="";
                 }
                 fromUserProfile=data.getString("fromUserProfile");
                 isGroup=data.getString("isGroup");

                 Log.d("**receive_msg123",toUserName+" "+currentTime);
            } catch (JSONException e)
            {
                e.printStackTrace();
                Log.d("**jsonExe","");
                return;
            }
             Log.d("**isGroupLog",""+isGroup);
             // Values of isGroup other than "1" and "0" store and show nothing. The group path
             // gets toUserName as the group name, so that payload field titles the notification.
             if(isGroup.equals("1"))//means for group messages
            {
                receiveGroupMessages("1",toUserName,touser);
            }else  if(isGroup.equals("0"))// means for one to one messages.
            {
                receiveOneToOneMessages("0");
            }
        }

    };

    /**
     * The flag picks one of three actions; the checks are separate ifs, but one string can equal
     * only one flag. "createGroup" and "addParticipants" both join the room and notify, differing
     * only in text, while "removeFromGroup" leaves the room silently.
     */
    private Emitter.Listener getGroupRefresh = new Emitter.Listener()
    {

        @Override
        public void call(Object... args) {

            JSONObject data = (JSONObject) args[0];
            Log.d("**getGroupRefresh",""+data);

            try {
               String flag= data.getString("flag");
                Log.d("**flag",flag);
                String groupId,groupName;

                if(flag.equals("createGroup"))
                {
                    groupId= data.getString("groupId");
                   groupName=data.getString("groupName");
                   //join in that group.
                    App.mSocket.emit("room",groupId);
                    Log.d("**logg",groupId);
                    String noti_message="you are invited to join ";
                    notification_for_join_group(groupName,groupId,noti_message);
                    Instance.sendBroadcast(joinNewGroup);
                }

                 if(flag.equals("addParticipants"))
                 {
                     groupId= data.getString("groupId");
                     groupName=data.getString("groupName");
                     //join in that group.
                     App.mSocket.emit("room",groupId);
                     Log.d("**logg",groupId);
                     String noti_message="you are added to group ";
                     notification_for_join_group(groupName,groupId,noti_message);
                     Instance.sendBroadcast(joinNewGroup);
                 }
                if(flag.equals("removeFromGroup"))
                {
                    groupId= data.getString("groupId");
                    // "leaveroom" with the group id asks the server to stop sending this group's
                    // messages to this socket.
                    App.mSocket.emit("leaveroom",groupId);
                    Instance.sendBroadcast(joinNewGroup);
                }
            } catch (JSONException e)
            {
                e.printStackTrace();

            }


        }

    };



    /**
     * Builds a notification that opens MainActivity with extras naming the chat to show: for
     * isGroup "1" selected_user_id is the group id toUserId, for any other value it is the sender
     * fromUserId.
     */
    public void SendBackgroundNotification(String fromUserName,String fromUserId, String toUserId, String msg,String isGroup)
    {
        Log.d("****receive_noti",fromUserName+fromUserId+toUserId+msg+isGroup);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        registerReceiver(backgroundMessageReceiver, intentFilter);
        String notificationText = ""+msg;
        Intent myIntent =new Intent(getApplicationContext(), MainActivity.class);
        myIntent.putExtra("userName", fromUserName);
        Log.d("***values",fromUserName+fromUserId);
        if(isGroup.equals("1"))
        {
            myIntent.putExtra("selected_user_id",toUserId);
            myIntent.putExtra("chatOpenFromNotification","true");
            myIntent.putExtra("profilePageStatus","groupDetails");
            myIntent.putExtra("groupMemberList", "");
        }else
        {
            myIntent.putExtra("chatOpenFromNotification","true");
            myIntent.putExtra("selected_user_id",fromUserId);
            myIntent.putExtra("profilePageStatus","UserProfileDetails");
        }

        // Both notification methods use request code 0 for the same MainActivity component, so
        // they share one PendingIntent and FLAG_UPDATE_CURRENT replaces its extras with the latest
        // ones, which any earlier notification then opens.
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(this).setContentTitle(fromUserName).setDefaults(Notification.DEFAULT_SOUND).setContentText(notificationText).setSmallIcon(R.drawable.bolo_bolo_latest_icon).setContentIntent(pendingIntent).setAutoCancel(true).setPriority(Notification.PRIORITY_HIGH).build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id makes each new message notification replace the previous one instead of
        // stacking; join notifications use 11, so one of each kind can show at a time.
        int notificationId = 10;
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Shows a notification titled with the group name, whose text is noti_message followed by the
     * group name, and whose tap opens that group's details in MainActivity.
     */
    @SuppressLint("WrongConstant")
    public void notification_for_join_group(String groupName,String groupId, String noti_message)
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        registerReceiver(backgroundMessageReceiver, intentFilter);
        Intent myIntent =new Intent(getApplicationContext(), MainActivity.class);
        myIntent.putExtra("userName", groupName);
        myIntent.putExtra("selected_user_id",groupId);
        myIntent.putExtra("chatOpenFromNotification","true");
        myIntent.putExtra("profilePageStatus","groupDetails");

        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            notification = new Notification.Builder(this).setContentTitle(groupName).setDefaults(Notification.DEFAULT_SOUND).setContentText(noti_message+groupName).setSmallIcon(R.drawable.bolo_bolo_latest_icon).setContentIntent(pendingIntent).setAutoCancel(true).setPriority(Notification.PRIORITY_HIGH).build();
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int notificationId = 11;
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Reads the fields receiveMessage just filled, so it must run right after parsing and before
     * the next message arrives. It notifies unless a chat window is open, adds the message to
     * App.chatMessages and the database, records the sender as a conversation, copies the selected
     * chat's row into seprated_chatMessages and broadcasts twice.
     */
    public void receiveOneToOneMessages(String isGroup)
    {
        String messageNotification = "";
        // Media messages show a fixed label instead of their text: sockettype "doc" shows
        // "Document", "audio" shows "Audio", and any unlisted type shows the message text itself.
        if(socket_type.equals("images"))
        {
            messageNotification="images" ;
        }else if(socket_type.equals("location"))
        {
            messageNotification="location" ;
        }else if(socket_type.equals("doc"))
        {
            messageNotification="Document" ;
        }else if(socket_type.equals("audio"))
        {
            messageNotification="Audio" ;
        }else if(socket_type.equals("contacts"))
        {
            messageNotification="contacts" ;
        }else
        {
            messageNotification=messageText;
        }
        Log.d("**chat_window",""+((App) getApplication()).chatWindowOpenIsChat);
        Log.d("**chat_window",""+((App) getApplication()).chatWindowOpenIsGroup);
        // Only the exact string "false" sends the notification; "true" or any other value
        // suppresses it.
        if(((App) getApplication()).chatWindowOpenIsChat.equals("false"))
        {
            SendBackgroundNotification(fromlabel, fromuser, touser, messageNotification,isGroup);
        }

        ChatMessage chatMessage = new ChatMessage();
        // An unlisted socket type, including plain text, is stored as UserType.SELF.
        if (socket_type!=null)
        {
            if(socket_type.equals("images"))
            {
                chatMessage.setUserType(UserType.RECEIVE_IMAGES);
            }else if(socket_type.equals("location"))
            {
                chatMessage.setUserType(UserType.RECEIVE_location);
            }else if(socket_type.equals("doc"))
            {
                chatMessage.setUserType(UserType.RECEIVE_doc);
            }else if(socket_type.equals("audio"))
            {
                chatMessage.setUserType(UserType.RECEIVE_audio);
            }else if(socket_type.equals("contacts"))
            {
                chatMessage.setUserType(UserType.RECEIVE_Contact);
            }else
            {
                chatMessage.setUserType(UserType.SELF);
            }
        }




        chatMessage.setSockettype(socket_type);
        chatMessage.setServerid(ServerId);
         chatMessage.setFromUserName(fromlabel);
        chatMessage.setFromUserId(fromuser);
        chatMessage.setToUserId(touser);
        chatMessage.setMessageStatus(Status.SENT);
        chatMessage.setMessageText(messageText);
        // messageTime is the local clock in milliseconds; currentTime and the receive date are
        // formatted strings of the same moment.
        chatMessage.setMessageTime(new Date().getTime());
        chatMessage.setToUserProfile(toUserProfile);
        chatMessage.setToUserName(toUserName);
        chatMessage.setCurrentTime(getCurrentTime());
        chatMessage.setIsReadMsg("false");
        chatMessage.setIsGroup("0");
        chatMessage.setMessageReceiveDate(getCurrentDate());
        Log.d("**getCurrentDate",""+getCurrentDate());
        // Documents are stored with an empty physical path and every other type with "no", so the
        // two cases can be told apart by this value.
        if(socket_type.equals("doc"))
        {
            chatMessage.setActual_physical_path("");
        }else
        {
            chatMessage.setActual_physical_path("no");
        }
        ((App)getApplication()).chatMessages.add(chatMessage);
        databaseHelper.insertData(chatMessage);
        // fromlabel becomes the name and the sender id fills both the id and the mobile number, so
        // the conversation entry is keyed on the sender.
        conversationList(fromlabel, fromuser,fromuser,fromUserProfile);
        // using for separate chats
        Log.d("select_group_id",""+ServerId);
        // Only a message from the chat selected in MainActivity is added, as that chat's newest
        // row. seprated_chatMessages is reset only when onCreate runs again.
        ArrayList<ChatMessage> chatMessagesArray=  databaseHelper.getPerticularUserChatData(MainActivity.selected_user_id,"0");
        int db_size=chatMessagesArray.size();
        // db_size>0 guards the get(0) calls against an empty result.
        if(db_size>0 && fromuser.equals(MainActivity.selected_user_id))
        {
            ChatMessage separate_Chat=new ChatMessage();
            // Row 0 is copied field by field; toUserProfile and the physical path are not among
            // the copied fields.
            separate_Chat.setAuto_increment_chat_id(chatMessagesArray.get(0).getAuto_increment_chat_id());
            separate_Chat.setFromUserName(chatMessagesArray.get(0).getFromUserName());
            separate_Chat.setToUserName(chatMessagesArray.get(0).getToUserName());
            separate_Chat.setFromUserId(chatMessagesArray.get(0).getFromUserId());
            separate_Chat.setToUserId(chatMessagesArray.get(0).getToUserId());
            separate_Chat.setMessageStatus(chatMessagesArray.get(0).getMessageStatus());
            separate_Chat.setMessageText(chatMessagesArray.get(0).getMessageText());
            separate_Chat.setUserType(chatMessagesArray.get(0).getUserType());
            separate_Chat.setMessageTime(chatMessagesArray.get(0).getMessageTime());
            separate_Chat.setSockettype(chatMessagesArray.get(0).getSockettype());
            separate_Chat.setServerid(chatMessagesArray.get(0).getServerid());
            separate_Chat.setCurrentTime(chatMessagesArray.get(0).getCurrentTime());
            separate_Chat.setIsReadMsg(chatMessagesArray.get(0).getIsReadMsg());
            separate_Chat.setIsGroup(chatMessagesArray.get(0).getIsGroup());
            separate_Chat.setMessageReceiveDate(chatMessagesArray.get(0).getMessageReceiveDate());

            seprated_chatMessages.add(separate_Chat);
            Log.d("**contact_not_added",""+chatMessagesArray.get(0).getServerid());
        }
        // Classes that read the static listAdapter afterwards get one wrapping the list just
        // updated.
        listAdapter= new ChatListAdapter(seprated_chatMessages,getApplicationContext());
        listAdapter.notifyDataSetChanged();
        // Both intents carry the same action, so each received message produces two matching
        // broadcasts.
        Instance.sendBroadcast(sendJoinUserToActivity);
        Instance.sendBroadcast(sendDataToActivity);
    }

    /**
     * Formats with a two-digit day, the short month name and a two-digit year, in the device's
     * default locale.
     */
    public static String getCurrentDate()
    {
        DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy");
        Date currentDate_Date  = new Date();
        return dateFormat.format(currentDate_Date);
    }


    /**
     * Follows the one-to-one flow but keys everything on the group: the touser parameter, the
     * group id, selects the chat and groupName titles the notification. It does not add to
     * App.chatMessages or call conversationList.
     */
    public void receiveGroupMessages(String isGroup,String groupName,String touser)
    {
        String messageNotification = "";
        if(socket_type.equals("images"))
        {
            messageNotification="images" ;
        }else if(socket_type.equals("location"))
        {
            messageNotification="location" ;
        }else if(socket_type.equals("doc"))
        {
            messageNotification="Document" ;
        }else if(socket_type.equals("audio"))
        {
            messageNotification="Audio" ;
        }else if(socket_type.equals("contacts"))
        {
            messageNotification="contacts" ;
        }else
        {
            messageNotification=messageText;
        }
        Log.d("**chat_window",""+((App) getApplication()).chatWindowOpenIsChat);
        Log.d("**chat_window",""+((App) getApplication()).chatWindowOpenIsGroup);
        // Checks chatWindowOpenIsGroup, so an open one-to-one chat does not suppress group
        // notifications.
        if(((App) getApplication()).chatWindowOpenIsGroup.equals("false"))
        {
            SendBackgroundNotification(groupName, fromuser, touser, messageNotification,isGroup);
        }

        ChatMessage chatMessage = new ChatMessage();
        if (socket_type!=null)
        {
            if(socket_type.equals("images"))
            {
                chatMessage.setUserType(UserType.RECEIVE_IMAGES);
            }else if(socket_type.equals("location"))
            {
                chatMessage.setUserType(UserType.RECEIVE_location);
            }else if(socket_type.equals("doc"))
            {
                chatMessage.setUserType(UserType.RECEIVE_doc);
            }else if(socket_type.equals("audio"))
            {
                chatMessage.setUserType(UserType.RECEIVE_audio);
            }else if(socket_type.equals("contacts"))
            {
                chatMessage.setUserType(UserType.RECEIVE_Contact);
            }else
            {
                chatMessage.setUserType(UserType.SELF);
            }
        }


        chatMessage.setSockettype(socket_type);
        chatMessage.setServerid(ServerId);
        chatMessage.setFromUserName(fromlabel);
        chatMessage.setFromUserId(fromuser);
        chatMessage.setToUserName(toUserName);
        chatMessage.setToUserId(touser);
        chatMessage.setMessageStatus(Status.SENT);
        chatMessage.setMessageText(messageText);
        chatMessage.setMessageTime(new Date().getTime());
        chatMessage.setToUserProfile(toUserProfile);
        chatMessage.setCurrentTime(getCurrentTime());
        chatMessage.setIsReadMsg("false");
        chatMessage.setIsGroup("1");
        chatMessage.setMessageReceiveDate(getCurrentDate());
        Log.d("**getCurrentDate",""+getCurrentDate());
        // No physical path is set on group messages before insertion, unlike in the one-to-one
        // path.
        databaseHelper.insertData(chatMessage);
        ArrayList<ChatMessage> chatMessagesArray=  databaseHelper.getGroupMsgPerticular(MainActivity.selected_user_id,"1");
        int db_size=chatMessagesArray.size();
        // Matches when the group id equals MainActivity.selected_user_id, where the one-to-one
        // path compares the sender instead.
        if(db_size>0 && touser.equals(MainActivity.selected_user_id))
        {
            ChatMessage separate_Chat=new ChatMessage();
            separate_Chat.setAuto_increment_chat_id(chatMessagesArray.get(0).getAuto_increment_chat_id());
            separate_Chat.setFromUserName(chatMessagesArray.get(0).getFromUserName());
            separate_Chat.setFromUserId(chatMessagesArray.get(0).getFromUserId());
            separate_Chat.setToUserId(chatMessagesArray.get(0).getToUserId());
            separate_Chat.setToUserName(chatMessagesArray.get(0).getToUserName());
            separate_Chat.setMessageStatus(chatMessagesArray.get(0).getMessageStatus());
            separate_Chat.setMessageText(chatMessagesArray.get(0).getMessageText());
            separate_Chat.setUserType(chatMessagesArray.get(0).getUserType());
            separate_Chat.setMessageTime(chatMessagesArray.get(0).getMessageTime());
            separate_Chat.setSockettype(chatMessagesArray.get(0).getSockettype());
            separate_Chat.setServerid(chatMessagesArray.get(0).getServerid());
            separate_Chat.setCurrentTime(chatMessagesArray.get(0).getCurrentTime());
            separate_Chat.setIsReadMsg(chatMessagesArray.get(0).getIsReadMsg());
            separate_Chat.setIsGroup(chatMessagesArray.get(0).getIsGroup());
            separate_Chat.setMessageReceiveDate(chatMessagesArray.get(0).getMessageReceiveDate());
            seprated_chatMessages_groups.add(separate_Chat);
        }

        listAdapter= new ChatListAdapter(seprated_chatMessages_groups,getApplicationContext());
        listAdapter.notifyDataSetChanged();
        Instance.sendBroadcast(sendJoinUserToActivity);
        Instance.sendBroadcast(sendDataToActivity);
    }
    /**
     * "hh:mm a" is a 12-hour clock with an AM/PM marker, so 14:05 formats as "02:05 PM" in an
     * English locale.
     */
    public static String getCurrentTime()
    {
        Date presentTime_Date= Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        return dateFormat.format(presentTime_Date);
    }

    /**
     * Builds a ContactPojo with empty email and v and a default photo resource, adds it to
     * App.arrayList_Connected_user and the conversation table, then rebuilds contactAdapter from
     * every stored conversation. The in-memory list gains one entry per received message, even
     * from the same sender.
     */
    public void  conversationList(String toUserName,String toUserId,String toUserMobileNo,String toUserProfilePhoto)
    {
        Log.d("**ww",toUserName+toUserId+toUserMobileNo+toUserProfilePhoto);
        ContactPojo contactPOJO = new ContactPojo();
        contactPOJO.setEmail_id("");
        contactPOJO.setName(toUserName);
        contactPOJO.setv("");
        contactPOJO.setId(toUserId);
        contactPOJO.setMobileNo(toUserMobileNo);
        contactPOJO.setPhoto(R.drawable.profile_one);
        contactPOJO.setSelected(false);
        contactPOJO.setProfile_image(toUserProfilePhoto);
        ((App) getApplication()).arrayList_Connected_user.add(contactPOJO);
        databaseHelper.insertConverstaionData(contactPOJO);
        ArrayList<ContactPojo> arrayList = databaseHelper.getConversationById();
        contactAdapter= new ContactAdapter(getApplicationContext(),arrayList,"UserProfileDetails");
        contactAdapter.notifyDataSetChanged();

    }

    /**
     * Requests "group?groupId=" plus the id through Retrofit; enqueue runs the call in the
     * background, and on Android Retrofit delivers the callback on the main thread, so
     * sendResponse and the adapter refresh run there.
     */
    private void getLatestGroupUsers(String selected_group_id)
    {

        APIService service = RetrofitClient.getClient().create(APIService.class);
        Call<ResponseBody> callPost = service.getGroupList("group?groupId="+selected_group_id);
        callPost.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A NullPointerException here, such as from a response with no body, shows a
                    // "service error" toast instead of updating the list.
                    String responseBody = Util.convertTypedBodyToString(response.body());
                    Log.d("**respnseBody",""+responseBody);
                    sendResponse("getLatestGroupUsers",""+responseBody,"");
                } catch (NullPointerException e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "service error", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                // On network failure only a log line is written and the member list keeps its
                // previous contents.
                Log.i("***error = ", "error" + t.getMessage());

            }
        });
    }
    String selected_group_member;
    /**
     * Acts only on the flag "getLatestGroupUsers". The response must be an array whose first
     * element holds a "users" array; each entry has "usertype" and a "user" object with "_id",
     * "fullname", "mobile" and optional "profilePic".
     */
    public void sendResponse(String mFlag, String response,String getGroupAdmin) throws JSONException
    {
        if(mFlag.equals("getLatestGroupUsers"))
        {
            // The list is cleared before parsing, so a failure partway leaves only the members
            // read so far.
            App.groupMemberList_arraylist.clear();
            Log.d("**App.groupMemberList",""+App.groupMemberList_arraylist.size());
            JSONArray json = new JSONArray(response);
            int length=json.length();
            // An empty response array makes getJSONObject(0) throw; the JSONException leaves this
            // method and is caught in onResponse.
            JSONObject resObj=json.getJSONObject(0);
            // The users array is turned back into text and reparsed so that a bad entry's
            // JSONException is caught inside this method; parsing stops at that entry.
            selected_group_member= String.valueOf(resObj.getJSONArray("users"));
            try {
                JSONArray jsonArray = new JSONArray(selected_group_member);
                Log.d("**jsonArrayGroups",""+jsonArray);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonobject = (JSONObject) jsonArray.get(i);
                    JSONObject user = jsonobject.getJSONObject("user");
                    loginUserStatus = jsonobject.getString("usertype");
                    String groupMemberUserId = user.getString("_id");
                    String groupMemberFullname = user.getString("fullname");
                    String groupMemberMobile = user.getString("mobile");
                    String groupMemberProfilePic = "";
                    if (user.has("profilePic")) {
                        groupMemberProfilePic = user.getString("profilePic");
                    }
                    GroupPOJO groupPOJO = new GroupPOJO();
                    groupPOJO.set_id(groupMemberUserId);
                    groupPOJO.setGroupname(groupMemberFullname);
                    groupPOJO.setGroupMemberMobile(groupMemberMobile);
                    groupPOJO.setGroupIcon(groupMemberProfilePic);
                    groupPOJO.setIsAdmin(loginUserStatus);
                    groupPOJO.setGroupAdmin("null");
                    App.groupMemberList_arraylist.add(groupPOJO);
                    // The logged-in user's role comes from the member whose mobile matches the one
                    // stored under "mobile_number"; any usertype other than "user" counts as
                    // admin.
                    String retrive_mob = Constants.retrieveSharedPreference(getApplicationContext(), "mobile_number");
                    if (groupMemberMobile.equals(retrive_mob)) {
                        if (loginUserStatus.equals("user")) {
                            statuAdminOrNot = "user";
                        } else {
                            statuAdminOrNot = "admin";
                        }
                    }
                    // Resetting at i==0 makes the string describe only the latest group fetched:
                    // members A (admin) then B (user) give "A|admin,B|user". An empty users array
                    // leaves the previous value.
                    if(i==0)
                    {
                        update_group_user=groupMemberUserId+"|"+loginUserStatus;
                    }else
                    {
                        update_group_user=update_group_user+","+groupMemberUserId+"|"+loginUserStatus;
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            // An open GroupDetailsActivity shows this list.
            if (GroupDetailsActivity.groupMemberListAdapter != null) {
                GroupDetailsActivity.groupMemberListAdapter.notifyDataSetChanged();
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Other classes read this flag to see whether the service is running.
        service_start="false";
        // The next onCreate opens a new socket; this one must stop receiving for a stopped service.
        App.mSocket.disconnect();
    }

    /**
     * onReceive is empty, so broadcasts delivered to this receiver have no effect.
     */
    public class BackgroundMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * The action both notification methods register backgroundMessageReceiver for.
     */
    static final String ACTION = "BackgroundMessage";

}
