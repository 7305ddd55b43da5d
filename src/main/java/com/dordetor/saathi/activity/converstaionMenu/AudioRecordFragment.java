/*
 * Records a voice message in a dialog, saves it as a 3GP file on external storage and sends it to
 * the open chat. The record button toggles. A first tap checks permissions, builds the path,
 * configures the recorder through MediaRecorderReady, starts it and starts a 100 ms tick loop. A
 * second tap runs stopRecording and enables Send. Send stores a local chat entry with sendMessage,
 * then upload_content posts the file, and the server's reply goes through sendResponse to
 * socket_publish, which emits it over App.mSocket. Recipient and group state come from
 * MainActivity's static fields.
 */
package com.dordetor.saathi.activity.converstaionMenu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetor.saathi.R;
import com.dordetor.saathi.activity.fragments.MainActivity;
import com.dordetor.saathi.activity.sqliteHelper.DatabaseHelper;
import com.dordetor.saathi.appHelper.App;
import com.dordetor.saathi.backgroundServices.SocketConnectionService;
import com.dordetor.saathi.model.ChatMessage;
import com.dordetor.saathi.model.Status;
import com.dordetor.saathi.model.UserType;
import com.dordetor.saathi.retrofitServices.APIService;
import com.dordetor.saathi.retrofitServices.RetrofitClient;
import com.dordetor.saathi.utils.Constants;
import com.dordetor.saathi.utils.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class AudioRecordFragment extends DialogFragment {

    CircleImageView record;
    Button cancel,send;

    public MediaRecorder mediaRecorder;
    /**
     * Static, so the last path set survives across dialog instances. It is set before each
     * recording and read by MediaRecorderReady as the output file, by sendMessage as the entry's
     * stored path and by the send button for the upload.
     */
    public static String AudioSavePathInDevice = null;
    Random random;
    String RandomAudioFileName = "chatApp";
    /**
     * Passed with the permission request and matched in onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 12;
    TextView audioRecordingText;
    /**
     * Set just before the recorder starts and cleared only by stopRecording. It decides what the
     * record button does and whether cancel, send and dismissal must stop the recorder first.
     */
    private boolean isRecordring;
    DatabaseHelper databaseHelper ;
    /**
     * Kept from onAttach for the upload callbacks, whose toasts and preference reads may run after
     * the dialog is gone.
     */
    Context attachedContext;
    TextView txtcount ;

    public static AudioRecordFragment newInstance() {
        return new AudioRecordFragment();
    }
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.attachedContext = activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.audio_record_fragment, container, false);

        databaseHelper = new DatabaseHelper(getActivity());
        // Back cancels the dialog, which goes through onDismiss and stops a running recording. A
        // tap outside does nothing.
        getDialog().setTitle("Voice Message");
        getDialog().setCancelable(Boolean.TRUE);
        getDialog().setCanceledOnTouchOutside(Boolean.FALSE);

        record = v.findViewById(R.id.audio_mic_imageview);
        send = v.findViewById(R.id.audio_send);
        cancel = v.findViewById(R.id.audio_cancel);
        txtcount = v.findViewById(R.id.txtcount);
        audioRecordingText = v.findViewById(R.id.audio_recording_text);
        random = new Random();
        // Send stays disabled until a recording has been stopped, so there is a file to upload.
        send.setEnabled(false);


        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both storage and microphone permission are needed. Without them the tap only
                // asks for them, and the user has to tap again afterwards.
                if (checkPermission()) {
                    // A tap while recording stops it and shows Cancel and Send. Otherwise a new
                    // recording starts.
                    if(isRecordring){
                        stopRecording();
                        send.setEnabled(true);
                        cancel.setVisibility(View.VISIBLE);
                        send.setVisibility(View.VISIBLE);
                        record.setBorderColor(getResources().getColor(R.color.white));
                        Toast.makeText(getActivity(), "Recording Stop", Toast.LENGTH_SHORT).show();

                    }else {

                        send.setVisibility(View.GONE);
                        isRecordring = true;

                        // The directory is "BOLOBOLO_APP/Media/Sent" under the external storage
                        // root, created with any missing parents.
                        File path_file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "BOLOBOLO_APP/Media/Sent");
                        if (!path_file.exists()) {
                            path_file.mkdirs();
                        }

                        // The millisecond timestamp prefix gives each recording its own name, as
                        // in "<millis>AudioRecording.3gp".
                        AudioSavePathInDevice = path_file.getAbsolutePath()
                                + "/" + System.currentTimeMillis() + "" + "AudioRecording.3gp";

                        Log.d("**logg", "" + AudioSavePathInDevice);

                        Toast.makeText(getActivity(), "Media file is ready", Toast.LENGTH_LONG).show();
                        // Must come after the path is set, because MediaRecorderReady passes
                        // AudioSavePathInDevice to setOutputFile.
                        MediaRecorderReady();

                        record.setBorderColor(getResources().getColor(R.color.colorRED));

                        try {
                            // On failure the stack trace is logged and the recorder released. The
                            // timer starts only once start() succeeds.
                            mediaRecorder.prepare();
                            mediaRecorder.start();
                            audioRecordingText.setText("STOP");
                            cancel.setVisibility(View.GONE);
                            send.setVisibility(View.GONE);
                            // The start time feeds tick(). The first tick runs 100 ms later and
                            // then keeps rescheduling itself.
                            mStartTime = SystemClock.elapsedRealtime();
                            mHandler.postDelayed(mTickExecutor, 100);
                            Toast.makeText(getActivity(), "Recording Start", Toast.LENGTH_SHORT).show();


                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            stopRecording();
                        } catch (IOException e) {
                            e.printStackTrace();
                            stopRecording();
                        }

                    }
                }
                else {
                    requestPermission();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recorded file is left on disk; only the recorder is stopped and released.
                if(isRecordring){
                    stopRecording();
                }
                dismiss();
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) throws IllegalArgumentException, SecurityException, IllegalStateException {
                // The local entry and database row are written before the upload starts, so the
                // message appears at once. The socket message is sent only when the upload reply
                // arrives.
                sendMessage("Audio", UserType.AUIDO, "","");
                upload_content(AudioSavePathInDevice);
                if(isRecordring){
                    stopRecording();
                }
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Back, cancel, send and the screen's end all dismiss the dialog: a recording still running
        // is stopped and the microphone released.
        if(isRecordring){
            stopRecording();
        }
    }

    /**
     * Does nothing for empty text. Otherwise it builds the sender's own entry from stored
     * preferences and MainActivity's static recipient fields, adds it to the group or one-to-one
     * list in SocketConnectionService, stores it through databaseHelper and refreshes the list
     * adapter when one exists. It also overwrites MainActivity.fromUserId.
     */
    public void sendMessage(String messageText,UserType userType, String captureImageURL, String gallaryImage) {
        if(messageText.length() != 0) {
            ChatMessage chatList = new ChatMessage();

            MainActivity.fromUserId = Constants.retrieveSharedPreference(getActivity(), "mobile_number");
            chatList.setFromUserName(Constants.retrieveSharedPreference(getActivity(), "userNameValue"));
            chatList.setFromUserId(MainActivity.fromUserId);
            chatList.setToUserId(MainActivity.selected_user_id);
            chatList.setMessageStatus(Status.SENT);
            chatList.setToUserName(MainActivity.name);
            chatList.setMessageText(messageText);
            chatList.setUserType(userType);
            chatList.setMessageTime(new Date().getTime());
            chatList.setCurrentTime(getCurrentTime());
            chatList.setCamputeImage(captureImageURL);
            chatList.setGallaryImage(gallaryImage);
            chatList.setSockettype(String.valueOf(UserType.AUIDO));
            chatList.setToUserName(MainActivity.name);
            chatList.setToUserProfile(MainActivity.profile_photo_name);
            chatList.setCurrentTime(getCurrentTime());
            // The sender's own message counts as read.
            chatList.setIsReadMsg("true");
            chatList.setMessageReceiveDate(getCurrentDate());
            chatList.setActual_physical_path(AudioSavePathInDevice);

            // "1" means the open chat is a group; any other value files the entry as one-to-one.
            if (MainActivity.isThisGroup.equals("1")) {
                chatList.setIsGroup("1");
                SocketConnectionService.seprated_chatMessages_groups.add(chatList);
            } else {
                chatList.setIsGroup("0");
                SocketConnectionService.seprated_chatMessages.add(chatList);
            }

            databaseHelper.insertData(chatList);
            if (SocketConnectionService.listAdapter != null) {
                SocketConnectionService.listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Uses a 12-hour clock with an AM/PM marker in the default locale, so 14:05 becomes "02:05
     * PM".
     */
    public static String getCurrentTime() {
        Date presentTime_Date = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        return dateFormat.format(presentTime_Date);
    }
    /**
     * Two-digit day, short month name and two-digit year, joined by dashes, in the default locale.
     */
    public static String getCurrentDate() {
        DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Ends a recording and resets the dialog. With no recorder it does nothing, so a second call
     * from onDismiss after cancel or send has no effect.
     */
    public void stopRecording() {
        if (null != mediaRecorder) {
            try {
               // MediaRecorder.stop() throws a RuntimeException when nothing valid was recorded,
               // as after a failed start or an instant stop. Ignoring it lets the finally block
               // still release the recorder, clear the flag and stop the tick loop.
               mediaRecorder.stop();
            }catch(RuntimeException ignored)
            {

            }finally{

                mediaRecorder.release();
                mediaRecorder = null;
                isRecordring = false;
                audioRecordingText.setText("START");

                mStartTime = 0;
                mHandler.removeCallbacks(mTickExecutor);
            }
        }
    }

    private Handler mHandler = new Handler();
    private long mStartTime = 0;
    // Updates the elapsed recording time and samples the amplitude
    private void tick() {
        long time = 0;
        // For example, after 75,300 ms minutes is 1 and seconds is 75 % 60 = 15, shown as "1:15".
        // After 65,000 ms seconds is 5, padded to "1:05".
        if (mStartTime >= 0) {
            time = SystemClock.elapsedRealtime() - mStartTime;
        }

        int minutes = (int) (time / (1000 * 60));
        int seconds = (int) (time / 1000) % 60;
        int tenths = (int) (time / 100) % 10;

        txtcount.setText(minutes + ":" + (seconds < 10 ? "0"+seconds : seconds));

        if (mediaRecorder != null) {
            // getMaxAmplitude gives the peak since the previous call, so each slot holds one 100
            // ms window. i wraps from 99 back to 0, so the array keeps about the last ten seconds.
            amplitudes[i] = mediaRecorder.getMaxAmplitude();
            if (i >= amplitudes.length -1) {
                i = 0;
            } else {
                ++i;
            }
        }
    }

    /**
     * Ring buffer of 100 amplitude samples written by tick; i is the next slot to fill.
     */
    private int[] amplitudes = new int[100];
    private int i = 0;

    /**
     * Reschedules itself every 100 ms until stopRecording removes it from mHandler.
     */
    private Runnable mTickExecutor = new Runnable() {
        @Override
        public void run() {
            tick();
            mHandler.postDelayed(mTickExecutor, 100);
        }
    };

    /**
     * Builds a new recorder that takes the microphone and writes AMR narrow-band audio in a 3GP
     * container at 16 kHz into AudioSavePathInDevice. The source must be set before the format,
     * the format before the encoder, and the output file before prepare(), which the record button
     * calls next.
     */
    public void MediaRecorderReady() {

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            mediaRecorder.setAudioEncodingBitRate(48000);  //you can Change bitrate here
        else
            mediaRecorder.setAudioEncodingBitRate(64000);

        mediaRecorder.setAudioSamplingRate(16000);
        mediaRecorder.setOutputFile(AudioSavePathInDevice);
    }

    /**
     * Picks length characters at random, with repeats, from "chatApp"; length 3 might give "aph".
     */
    public String CreateRandomAudioFileName(int length) {
        StringBuilder stringBuilder = new StringBuilder(length);
        int i = 0;
        while (i < length) {
            stringBuilder.append(RandomAudioFileName.charAt(random.nextInt(RandomAudioFileName.length())));
            i++;
        }
        return stringBuilder.toString();
    }

    /**
     * Asks for both permissions in one request under RequestPermissionCode; the answer comes back
     * asynchronously.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), new
                String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                // An empty result means the request was interrupted, and nothing is shown. Both
                // entries must be granted. The result only produces a toast, and recording starts
                // on the next tap.
                if (grantResults.length> 0) {
                    boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean RecordPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (StoragePermission && RecordPermission) {
                        Toast.makeText(getActivity(), "Permission Granted", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(),"Permission Denied",Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Returns true only when both storage and microphone permission are granted.
     */
    public boolean checkPermission() {
        int storageResult = ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);
        int recordResult = ContextCompat.checkSelfPermission(getActivity(), RECORD_AUDIO);
        return storageResult == PackageManager.PERMISSION_GRANTED &&
                recordResult == PackageManager.PERMISSION_GRANTED;
    }

    public void upload_content(String Content_path){

        Retrofit retrofit = RetrofitClient.getClient();
        APIService service = retrofit.create(APIService.class);
        File file=new File(Content_path);
        Log.d("**file_path",""+Content_path);
        Log.d("**file_path",""+file);
        RequestBody requestFile = RequestBody.create(MediaType.parse("*/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("object", file.getName(), requestFile);
        RequestBody name = RequestBody.create(MediaType.parse("multipart/form-data"), "sample_user");
        Call<ResponseBody> callPost = service.uploadAudio(body, name);
        callPost.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String resContent;
                try
                {

                    // Any failure after upload is logged and told to the user. The chat entry saved
                    // earlier stays in place.
                    resContent = Util.convertTypedBodyToString(response.body());
                    Log.i("***resContent", resContent);
                        sendResponse(getActivity(), resContent);
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                    Log.d("**errr",""+e.getMessage());
                    Toast.makeText(attachedContext, "Audio not sent", Toast.LENGTH_SHORT).show();
                }
                catch(JSONException e){
                    e.printStackTrace();
                    Log.d("**errr",""+e.getMessage());
                    Toast.makeText(attachedContext, "Audio not sent", Toast.LENGTH_SHORT).show();
                }
                catch (Exception e) {
                    Log.d("**errr",""+e.getMessage());
                    Toast.makeText(attachedContext, "Audio not sent", Toast.LENGTH_SHORT).show();
                }

            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("**error",String.valueOf(t.getMessage()));
                Toast.makeText(attachedContext, "Audio not sent", Toast.LENGTH_SHORT).show();
            }
        });



    }
    /**
     * Expects a JSON object with "name" and "type". A missing key throws JSONException, which the
     * upload callback turns into the "Audio not sent" toast. The two values go to socket_publish
     * as server id and socket type.
     */
    public void sendResponse(Context c, String response) throws JSONException {

            JSONObject jsonObject = new JSONObject(response);
            String ServerId = jsonObject.getString("name");
            String SocketType=jsonObject.getString("type");

            // The message text is empty: the receiver gets the audio through the server id, not
            // inline.
            socket_publish(ServerId,SocketType,"");

        }

    /**
     * Uses attachedContext, captured in onAttach, because the dialog is dismissed right after the
     * upload starts. By the time this runs, getActivity() may return null.
     */
    public void socket_publish(String serverId, String socketType, String base64_encoded) {
        Log.d("**serverId",""+serverId);
        Log.d("**serverId",""+socketType);


            // Refreshes MainActivity's static sender name and id from preferences. The payload's
            // "fromuser" comes from the same "mobile_number" preference.
            MainActivity.fromUserName = Constants.retrieveSharedPreference(attachedContext,"userNameValue");
            MainActivity.fromUserId=Constants.retrieveSharedPreference(attachedContext,"mobile_number");
        String str_mobile_number = Constants.retrieveSharedPreference(attachedContext, "mobile_number");
        String profile_photo = Constants.retrieveSharedPreference(attachedContext, "current_user_profile_photo");

        JSONObject obj = new JSONObject();



        try {
            obj.put("fromlabel", MainActivity.fromUserName);
            obj.put("fromuser", str_mobile_number);
            obj.put("touser", MainActivity.selected_user_id);
            obj.put("message", base64_encoded);
            obj.put("sockettype", socketType);
            obj.put("serverid", serverId);
            obj.put("toUserProfile", MainActivity.profile_photo_name);
            obj.put("fromUserProfile", profile_photo);
            obj.put("toUserName", MainActivity.name);
            obj.put("CurrentTime",getCurrentTime());
            obj.put("isGroup",MainActivity.isThisGroup);

            // Group chats emit "sendGroupMessage" and others "sendMessage", both with the same
            // payload. A JSONException while building it is only logged, and then nothing is
            // emitted.
            if(MainActivity.isThisGroup.equals("1")){
                App.mSocket.emit("sendGroupMessage",obj);
            }else {
                App.mSocket.emit("sendMessage", obj);
            }

            Log.d("**sendMessageTosender",""+obj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
