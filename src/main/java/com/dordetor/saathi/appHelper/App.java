/*
 * Sets up app-wide state when the process starts: it stores itself as a static instance, creates
 * the shared contact, chat, connected-user and group lists, and initialises Fresco. Other code
 * reaches it through getInstance. Callers can ask getSocket for a Socket.IO client built from the
 * saved user name and mobile number, and can register one network listener at a time.
 */
package com.dordetor.saathi.appHelper;

import android.app.Application;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dordetor.saathi.model.ChatMessage;
import com.dordetor.saathi.model.ContactPojo;
import com.dordetor.saathi.model.GroupPOJO;
import com.dordetor.saathi.utils.ConnectivityReceiver;
import com.facebook.drawee.backends.pipeline.Fresco;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class App extends Application
{

    public static ArrayList<ContactPojo>contactPojos_arrylist;
    private static App Instance;
    public static Socket mSocket;
    public static volatile Handler applicationHandler = null;
    public ArrayList<ChatMessage> chatMessages;
    public ArrayList<ContactPojo> arrayList_Connected_user;
    public String chatWindowOpen = "false";
    public String chatWindowOpenIsGroup = "false";
    public String chatWindowOpenIsChat = "false";
    public static ArrayList<GroupPOJO> groupMemberList_arraylist;
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Instance is set here, so getInstance returns null until onCreate has run.
        Instance = this;
        contactPojos_arrylist= new ArrayList<>();
        chatMessages = new ArrayList<>();
        arrayList_Connected_user= new ArrayList<>();
        groupMemberList_arraylist= new ArrayList<>();
        Fresco.initialize(getApplicationContext());
    }

    public App() {
    }

    public Socket getSocket() throws URISyntaxException {

        String str_user_name = com.dordetor.saathi.utils.Constants.retrieveSharedPreference(getApplicationContext(), "userNameValue");
        String str_mobile_number = com.dordetor.saathi.utils.Constants.retrieveSharedPreference(getApplicationContext(), "mobile_number");

        try {
            // Each call creates a new, unconnected client and replaces the static mSocket; the
            // name is URL-encoded but the mobile number is appended as stored.
            mSocket = IO.socket(com.dordetor.saathi.utils.Constants.CHAT_SERVER_URL+URLEncoder.encode(str_user_name)+"&mobile="+str_mobile_number);
        } catch (URISyntaxException e) {
            Log.d("**connection", "fail" + e.getMessage());
            Toast.makeText(Instance, "Connection fails", Toast.LENGTH_SHORT).show();
            // The failure is rethrown unchecked, so callers never receive the declared
            // URISyntaxException.
            throw new RuntimeException(e);
        }
        Log.d("**getSocket", "" + mSocket);
        return  mSocket;
    }

    public static App getInstance() {
        return Instance;
    }

    // register to be notified when network status has changed
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // The listener is held in a static field, so a new registration replaces the previous one.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
