/*
 * Renders a chat conversation in a RecyclerView, one row per ChatMessage, choosing a layout and
 * holder from the message's UserType. getItemViewType maps each UserType to an integer view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the holder and wires
 * click handlers that open documents, play audio, show maps or fetch received media. Received
 * files live in a Received folder under external storage, named by the message's server id, and
 * DownloadTask fetches them on an AsyncTask and acts on them in onPostExecute. The fields message,
 * mediaPlayerRecorded, mRunnable and seekHandler are shared by every row, so handlers re-read
 * their message by position.
 */
package com.dordetor.saathi.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetor.saathi.R;
import com.dordetor.saathi.activity.fullScreenPhoto.FullScreenImageViewActivity;
import com.dordetor.saathi.activity.sqliteHelper.DatabaseHelper;
import com.dordetor.saathi.downloadContent.CheckForSDCard;
import com.dordetor.saathi.model.ChatMessage;
import com.dordetor.saathi.model.UserType;
import com.dordetor.saathi.utils.Constants;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holders are created per view type but cast in onBindViewHolder by UserType, so getItemViewType
 * and the bind branches must pick matching pairs. UserType.SELF yields Receive_Text and a
 * ViewHolder1, while UserType.OTHER yields Text and a ViewHolder2; changing one side without the
 * other makes the casts throw ClassCastException.
 */
public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder. Each value
     * must stay distinct from the others, and 0 doubles as the value getItemViewType returns when
     * a message's UserType matches none of its branches.
     */
    private static final int Text = 0;
    private static final int SendImage = 2;
    private static final int location = 4;
    private static final int Audio = 3;
    private static final int receive_images = 7;
    private static final int Contact = 5;
    private static final int receive_contact = 6;
    private static final int Doc = 1;
    private static final int Receive_Text = 8;
    private static final int Receive_location = 9;
    private static final int Receive_doc = 10;
    private static final int Receive_audio = 11;
    private static final int Date_Seprator = 12;
    private MediaPlayer mediaPlayerRecieveAudio;
    /**
     * Replaced on every bind. The seek bar updaters read this field each time they run, so they
     * always post through the most recently created handler rather than the one alive when
     * playback started.
     */
    private Handler seekHandler;
    /**
     * Tick length in milliseconds for the seek bar updater, and also the divisor that scales
     * milliseconds down to seek bar units. With 10, a 65,000 ms clip gives a max of 6,500, and a
     * playback position of 32,500 ms shows as progress 3,250, half way along the bar.
     */
    private int mInterval = 10;
    /**
     * The seek bar updater of whichever audio row started playing last. Each run reposts whatever
     * this field holds at that moment, so assigning a new runnable here redirects the existing
     * tick chain to the new row.
     */
    private Runnable mRunnable;
    /**
     * Held by reference, not copied, so the delete action in dilogForCopyPaster removes entries
     * from the caller's own list, and additions by the caller show up after the next notify call.
     */
    private ArrayList<ChatMessage> chatMessages;
    private Context context;
    /**
     * Scratch reference reassigned at the start of every bind and inside most click handlers.
     * Because all rows share it, a handler that fires later cannot trust its current value and
     * must read chatMessages.get(position) again, as the handlers below do.
     */
    private ChatMessage message;
    /**
     * One player for every audio row, sent and received. Each start path releases the previous
     * player before creating a new one, so at most one clip from this adapter plays at a time, and
     * a pause in any row acts on whatever player is current.
     */
    private MediaPlayer mediaPlayerRecorded;
    /**
     * Unused: each DownloadingTask keeps its own outputFile, so two downloads started close
     * together do not overwrite each other's file.
     */
    File outputFile = null;
    /**
     * Used only to delete a message row by its auto-increment chat id when the user picks delete
     * in the long-press dialog.
     */
    private DatabaseHelper dbHelper;
    public static Bitmap caputerImage = null;

    public static Uri imageUri = null;


    /**
     * Stores the list by reference and builds a DatabaseHelper on the same context; the context is
     * later used for layout-independent work such as starting activities, toasts, Picasso loads
     * and FileProvider lookups.
     */
    public ChatListAdapter(ArrayList<ChatMessage> chatMessages, Context context) {
        this.chatMessages = chatMessages;
        this.context = context;
        dbHelper = new DatabaseHelper(context);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        // Each case pairs a layout with the holder class that looks up that layout's view ids. If
        // a layout is swapped for one lacking those ids, findViewById returns null and the bind
        // code fails later with a NullPointerException rather than here.
        switch (viewType) {
            // Text is the view type for UserType.OTHER, so outgoing messages use chat_user2_item
            // with ViewHolder2; Receive_Text below is the view type for UserType.SELF and uses
            // ViewHolder1.
            case Text:
                View v1 = inflater.inflate(R.layout.chat_user2_item, viewGroup, false);
                viewHolder = new ViewHolder2(v1);
                break;
            case location:
                View v5 = inflater.inflate(R.layout.location_item, viewGroup, false);
                viewHolder = new ViewHoldert_location(v5);
                break;
            case Audio:
                View v4 = inflater.inflate(R.layout.audio_player_item, viewGroup, false);
                viewHolder = new ViewHolder3_audio(v4);
                break;
            case receive_images:
                View v7 = inflater.inflate(R.layout.receive_images, viewGroup, false);
                viewHolder = new ViewHolder5_receive_images(v7);
                break;
            case receive_contact:
                View v8 = inflater.inflate(R.layout.chat_contact_receiver, viewGroup, false);
                viewHolder = new ViewHolder4_receive_contact(v8);
                break;
            case Contact:
                View v6 = inflater.inflate(R.layout.contact_share_item, viewGroup, false);
                viewHolder = new ViewHolder4_contact(v6);
                break;

            case Doc:
                View v2 = inflater.inflate(R.layout.document_item, viewGroup, false);
                viewHolder = new ViewHolder4_document(v2);
                break;

            case SendImage:
                View v3 = inflater.inflate(R.layout.send_image_item, viewGroup, false);
                viewHolder = new ViewHolder_send_images(v3);
                break;

            case Receive_Text:
                View v9 = inflater.inflate(R.layout.chat_user1_item, viewGroup, false);
                viewHolder = new ViewHolder1(v9);
                break;
            case Receive_location:
                View v10 = inflater.inflate(R.layout.location_receive, viewGroup, false);
                viewHolder = new ViewHoldert_receive_location(v10);
                break;
            case Receive_audio:
                View v11 = inflater.inflate(R.layout.receive_audio_item, viewGroup, false);
                viewHolder = new ViewHolder_receive_audio(v11);
                break;

            case Receive_doc:
                View v12 = inflater.inflate(R.layout.receive_doc_item, viewGroup, false);
                viewHolder = new ViewHolder_receive_document(v12);
                break;
            // Date separator rows get their own holder; onBindViewHolder has no branch for
            // UserType.Date_Seprator, so the inflated layout is shown as it is.
            case Date_Seprator:
                View v13 = inflater.inflate(R.layout.chatlist_date_seprator, viewGroup, false);
                viewHolder = new DateViewHolder(v13);
                break;
            default:
                View v14 = inflater.inflate(R.layout.chat_user2_item, viewGroup, false);
                viewHolder = new ViewHolder1(v14);
        }


        return viewHolder;
    }

    /**
     * Holds a received document row. The RECEIVE_doc branch moves it between three states using
     * file_download and the progress bar: icon shown when not stored, spinner shown while
     * downloading, and both hidden once the file exists; DownloadTask hides the spinner when a
     * download succeeds.
     */
    public class ViewHolder_receive_document extends RecyclerView.ViewHolder {
        TextView message_receive_date, doc_receive_time, doc_receiver_profile_name;
        TextView textView_file_name;
        LinearLayout layout_document;
        ImageView file_download;
        ProgressBar full_screen_progress_bar_pdf_download;
        FrameLayout receive_pdf_layout;

        ViewHolder_receive_document(View v) {
            super(v);
            textView_file_name = v.findViewById(R.id.textView_file_name);
            doc_receive_time = v.findViewById(R.id.doc_receive_time);
            doc_receiver_profile_name = v.findViewById(R.id.doc_receiver_profile_name);
            layout_document = v.findViewById(R.id.layout_document);
            file_download = v.findViewById(R.id.file_download);
            full_screen_progress_bar_pdf_download = v.findViewById(R.id.full_screen_progress_bar_pdf_download);
            receive_pdf_layout = v.findViewById(R.id.receive_pdf_layout);
            message_receive_date = v.findViewById(R.id.message_receive_date);
        }
    }

    /**
     * Holds a received audio row. The tag on ic_play_audio stores the drawable id currently shown
     * and serves as the play or pause state read by the click handler, while DownloadTask drives
     * seekBar_audio_player once the downloaded clip starts.
     */
    public class ViewHolder_receive_audio extends RecyclerView.ViewHolder {
        ImageView ic_play_audio;
        SeekBar seekBar_audio_player;
        TextView audio_time, audio_receive_textview_time, audio_receiver_profile_name,message_receive_date;

        ViewHolder_receive_audio(View v) {
            super(v);
            ic_play_audio = v.findViewById(R.id.ic_play_audio);
            seekBar_audio_player = v.findViewById(R.id.seekBar_audio_player);
            audio_time = v.findViewById(R.id.audio_time);
            audio_receive_textview_time = v.findViewById(R.id.audio_receive_textview_time);
            audio_receiver_profile_name = v.findViewById(R.id.audio_receiver_profile_name);
            message_receive_date = v.findViewById(R.id.message_receive_date);

        }
    }


    /**
     * Holds a received location row; current_location shows a static map image of the point and,
     * on tap, opens the maps app with a pin labelled by the geocoded sub-locality.
     */
    public class ViewHoldert_receive_location extends RecyclerView.ViewHolder {
        LinearLayout layout_location;
        TextView latlongLocation, location_receiver_profile_name, location_receive_time,message_receive_date;
        ImageView current_location;

        ViewHoldert_receive_location(View v) {
            super(v);

            layout_location = v.findViewById(R.id.layout_location);
            latlongLocation = v.findViewById(R.id.latlong_location);
            current_location = v.findViewById(R.id.current_location);
            location_receiver_profile_name = v.findViewById(R.id.location_receiver_profile_name);
            location_receive_time = v.findViewById(R.id.location_receive_time);
            message_receive_date = v.findViewById(R.id.message_receive_date);


        }
    }

    /**
     * Holds a sent image row. The SEND_IMAGE branch shows progressBar or retry_upload alternately,
     * and capture_imageView shows the local image and opens the full screen viewer when tapped.
     */
    public class ViewHolder_send_images extends RecyclerView.ViewHolder {
        public TextView messageTextView;
        public TextView timeTextView,message_receive_date;
        public ImageView messageStatus, capture_imageView;
        LinearLayout layout_capture_imageView;
        public ProgressBar progressBar;
        LinearLayout retry_upload;

        ViewHolder_send_images(View v) {
            super(v);
            messageTextView = v.findViewById(R.id.textview_message);
            timeTextView = v.findViewById(R.id.textview_time);
            messageStatus = v.findViewById(R.id.user_reply_status);
            capture_imageView = v.findViewById(R.id.camera_caputre_iv);
            layout_capture_imageView = v.findViewById(R.id.layout_capture_imageView);
            progressBar = v.findViewById(R.id.full_screen_progress_bar);
            retry_upload = v.findViewById(R.id.retry_upload);
            message_receive_date = v.findViewById(R.id.message_receive_date);


        }
    }

    /**
     * Holds a received image row: a thumbnail decoded from the message text until the full image
     * is stored, download_button_layout and progressBar_download showing the download state, and
     * txt_view_download_retry carrying the RETRY label after a failed load.
     */
    public class ViewHolder5_receive_images extends RecyclerView.ViewHolder {
        ImageView receive_image_view;
        RelativeLayout receive_image_relative_layout;
        LinearLayout download_button_layout;
        ProgressBar progressBar_download;
        TextView txt_view_download_retry, img_receiver_profile_name, receive_image_time,message_receive_date;

        ViewHolder5_receive_images(View v) {
            super(v);
            receive_image_view = v.findViewById(R.id.iv_receive_image);
            receive_image_relative_layout = v.findViewById(R.id.receive_image_relative_layout);
            download_button_layout = v.findViewById(R.id.download_button_layout);
            progressBar_download = v.findViewById(R.id.full_screen_progress_bar);
            txt_view_download_retry = v.findViewById(R.id.txt_view_download_retry);
            img_receiver_profile_name = v.findViewById(R.id.img_receiver_profile_name);
            receive_image_time = v.findViewById(R.id.receive_image_time);
            message_receive_date = v.findViewById(R.id.message_receive_date);


        }
    }

    /**
     * Holds a received contact row; tapping contact_add_to_phone starts a contacts download that
     * DownloadTask opens as a vCard when it completes.
     */
    public class ViewHolder4_receive_contact extends RecyclerView.ViewHolder {
        TextView contact_name, contact_phone, contact_add_to_phone, contact_receiver_profile_name,message_receive_date;
        TextView textview_time;

        ViewHolder4_receive_contact(View v) {
            super(v);
            contact_name = v.findViewById(R.id.ContactPersonName);
            contact_phone = v.findViewById(R.id.contact_phone);
            contact_add_to_phone = v.findViewById(R.id.contact_add_to_phone);
            textview_time = v.findViewById(R.id.textview_time);
            contact_receiver_profile_name = v.findViewById(R.id.contact_receiver_profile_name);
            message_receive_date = v.findViewById(R.id.message_receive_date);

        }
    }

    public class ViewHolder4_contact extends RecyclerView.ViewHolder {
        TextView contact_name, contact_phone;
        TextView textview_time,message_receive_date;

        ViewHolder4_contact(View v) {
            super(v);
            contact_name = v.findViewById(R.id.ContactPersonName);
            contact_phone = v.findViewById(R.id.contact_phone);
            textview_time = v.findViewById(R.id.textview_time);
            message_receive_date = v.findViewById(R.id.message_receive_date);
        }
    }

    /**
     * Holds a sent location row; current_location shows a static map of the shared point and opens
     * it in the maps app when tapped.
     */
    public class ViewHoldert_location extends RecyclerView.ViewHolder {
        LinearLayout layout_location;
        TextView latlongLocation, textview_time,message_receive_date;
        ImageView current_location;

        ViewHoldert_location(View v) {
            super(v);

            layout_location = v.findViewById(R.id.layout_location);
            latlongLocation = v.findViewById(R.id.latlong_location);
            current_location = v.findViewById(R.id.current_location);
            textview_time = v.findViewById(R.id.textview_time);
            message_receive_date = v.findViewById(R.id.message_receive_date);

        }
    }

    /**
     * Holds a sent document row; tapping layout_document opens the local file stored at the
     * message's physical path.
     */
    public class ViewHolder4_document extends RecyclerView.ViewHolder {
        TextView textView_file_name,message_receive_date;
        LinearLayout layout_document;
        TextView textview_time;

        ViewHolder4_document(View v) {
            super(v);
            textView_file_name = v.findViewById(R.id.textView_file_name);
            layout_document = v.findViewById(R.id.layout_document);
            textview_time = v.findViewById(R.id.textview_time);
            message_receive_date = v.findViewById(R.id.message_receive_date);

        }
    }

    /**
     * Holds a sent audio row; ic_play_audio carries the play or pause state in its tag, and
     * audio_time receives the clip length when playback starts.
     */
    public class ViewHolder3_audio extends RecyclerView.ViewHolder {
        ImageView ic_play_audio;
        SeekBar seekBar_audio_player;
        TextView audio_time, timeTextView,message_receive_date;

        ViewHolder3_audio(View v) {
            super(v);
            ic_play_audio = v.findViewById(R.id.ic_play_audio);
            seekBar_audio_player = v.findViewById(R.id.seekBar_audio_player);
            audio_time = v.findViewById(R.id.audio_time);
            timeTextView = v.findViewById(R.id.textview_time);
            message_receive_date = v.findViewById(R.id.message_receive_date);

        }
    }

    /**
     * Bound for UserType.SELF messages; shows the sender's name, and a long press on
     * framen_layout_receive_msg opens the copy and delete dialog.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder {
        public TextView messageTextView;
        public TextView timeTextView,message_receive_date;
        public TextView receiver_profile_name;
        public FrameLayout framen_layout_receive_msg;

        ViewHolder1(View v) {
            super(v);
            messageTextView = v.findViewById(R.id.textview_message);
            timeTextView = v.findViewById(R.id.textview_time);
            receiver_profile_name = v.findViewById(R.id.receiver_profile_name);
            framen_layout_receive_msg = v.findViewById(R.id.framen_layout_receive_msg);
            message_receive_date = v.findViewById(R.id.message_receive_date);
        }
    }

    /**
     * Used for UserType.Date_Seprator rows; neither its bind method nor onBindViewHolder writes
     * any view, so the row shows the layout's own content.
     */
    public class DateViewHolder extends RecyclerView.ViewHolder {
        public DateViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(String date) {
        }
    }


    /**
     * Bound for UserType.OTHER messages; messageStatus switches between the server receipt and
     * target receipt icons according to the message status, and frame_layout_msg takes the long
     * press for the copy and delete dialog.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        public TextView messageTextView;
        public TextView timeTextView,message_receive_date;
        public ImageView messageStatus, capture_imageView;
        LinearLayout layout_capture_imageView;
        public ProgressBar progressBar;
        LinearLayout retry_upload;
        FrameLayout frame_layout_msg;

        ViewHolder2(View v) {
            super(v);
            messageTextView = v.findViewById(R.id.textview_message);
            timeTextView = v.findViewById(R.id.textview_time);
            messageStatus = v.findViewById(R.id.user_reply_status);
            capture_imageView = v.findViewById(R.id.camera_caputre_iv);
            layout_capture_imageView = v.findViewById(R.id.layout_capture_imageView);
            progressBar = v.findViewById(R.id.full_screen_progress_bar);
            retry_upload = v.findViewById(R.id.retry_upload);
            frame_layout_msg = v.findViewById(R.id.frame_layout_msg);
            message_receive_date = v.findViewById(R.id.message_receive_date);

        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The shared message field is overwritten here and again by every later bind, so the
        // closures below capture the final position and read the list again instead of using this
        // field.
        message = chatMessages.get(position);
        // A fresh Handler is created on every bind on the main thread; audio updaters look up this
        // field when they repost, so older handlers drop out of use once replaced.
        seekHandler = new Handler();
        // Branches on UserType in step with getItemViewType, and each cast relies on that mapping.
        // A UserType with no branch here leaves the holder showing whatever it was last bound
        // with.
        if (message.getUserType() == UserType.SELF) {
            final ViewHolder1 viewHolder1 = (ViewHolder1) holder;
            viewHolder1.receiver_profile_name.setText(message.getFromUserName());
            viewHolder1.messageTextView.setText(message.getMessageText());
            viewHolder1.timeTextView.setText(message.getCurrentTime());
            viewHolder1.message_receive_date.setText(message.getMessageReceiveDate());

            // Long press opens the copy and delete dialog for this row, passing the text, the
            // captured position and the database id. Returning false marks the long click as not
            // consumed.
            viewHolder1.framen_layout_receive_msg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    message = chatMessages.get(position);
                    dilogForCopyPaster(message.getMessageText(), position, message.getAuto_increment_chat_id());
                    return false;
                }
            });


        } else if (message.getUserType() == UserType.OTHER) {
            final ViewHolder2 viewHolder2 = (ViewHolder2) holder;
            viewHolder2.messageTextView.setText(message.getMessageText());
            viewHolder2.timeTextView.setText(message.getCurrentTime());
            viewHolder2.message_receive_date.setText(message.getMessageReceiveDate());
            // Only DELIVERED and SENT change the icon; any other status leaves the icon the
            // recycled view last showed.
            if (message.getMessageStatus() == com.dordetor.saathi.model.Status.DELIVERED) {
                viewHolder2.messageStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.message_got_receipt_from_target));
            } else if (message.getMessageStatus() == com.dordetor.saathi.model.Status.SENT) {
                viewHolder2.messageStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.message_got_receipt_from_server));
            }
            viewHolder2.frame_layout_msg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    message = chatMessages.get(position);
                    dilogForCopyPaster(message.getMessageText(), position, message.getAuto_increment_chat_id());
                    return false;
                }
            });

        } else if (message.getUserType() == UserType.DOCUMENT) {
            final ViewHolder4_document viewHolder4_document = (ViewHolder4_document) holder;
            message = chatMessages.get(position);
            viewHolder4_document.textView_file_name.setText(message.getMessageText());
            viewHolder4_document.textview_time.setText(message.getCurrentTime());
            viewHolder4_document.message_receive_date.setText(message.getMessageReceiveDate());

            viewHolder4_document.layout_document.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    message = chatMessages.get(position);
                    // The file is read from the path stored in the message; when it is missing,
                    // only a toast is shown and no activity starts.
                    File file = new File(message.getActual_physical_path());
                    if (file.exists()) {
                        if (file.exists()) {
                            Intent objIntent = new Intent(Intent.ACTION_VIEW);
                            objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            objIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri path;
                            // From API 24 a file Uri inside an Intent throws
                            // FileUriExposedException, so a content Uri from the app's
                            // FileProvider is used with a read grant; older versions pass the
                            // plain file Uri.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                path = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                                objIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                path = Uri.fromFile(file);
                            }
                            if (path.toString().contains(".doc") || path.toString().contains(".docx")) {
                                // Word document
                                objIntent.setDataAndType(path, "application/msword");
                            } else if (path.toString().contains(".pdf")) {
                                // PDF file
                                objIntent.setDataAndType(path, "application/pdf");
                            } else if (path.toString().contains(".ppt") || path.toString().contains(".pptx")) {
                                // Powerpoint file
                                objIntent.setDataAndType(path, "application/vnd.ms-powerpoint");
                            } else if (path.toString().contains(".xls") || path.toString().contains(".xlsx")) {
                                // Excel file
                                objIntent.setDataAndType(path, "application/vnd.ms-excel");
                            } else if (path.toString().contains(".zip") || path.toString().contains(".rar")) {
                                // ZIP or RAR archive
                                objIntent.setDataAndType(path, path.toString().contains(".zip") ? "application/zip" : "application/x-rar-compressed");
                            } else if (path.toString().contains(".rtf")) {
                                // RTF file
                                objIntent.setDataAndType(path, "application/rtf");
                            } else if (path.toString().contains(".wav") || path.toString().contains(".mp3")) {
                                // WAV audio file
                                objIntent.setDataAndType(path, "audio/x-wav");
                            } else if (path.toString().contains(".gif")) {
                                // GIF file
                                objIntent.setDataAndType(path, "image/gif");
                            } else if (path.toString().contains(".jpg") || path.toString().contains(".jpeg") || path.toString().contains(".png")) {
                                // JPG file
                                objIntent.setDataAndType(path, "image/jpeg");
                            } else if (path.toString().contains(".txt")) {
                                // Text file
                                objIntent.setDataAndType(path, "text/plain");
                            } else if (path.toString().contains(".3gp") || path.toString().contains(".path") ||
                                    path.toString().contains(".path") || path.toString().contains(".mpe") ||
                                    path.toString().contains(".mp4") || path.toString().contains(".avi")) {
                                // Video files
                                objIntent.setDataAndType(path, "video/*");
                            } else {
                                objIntent.setDataAndType(path, "*/*");
                            }
                            // startActivity throws ActivityNotFoundException when no installed app
                            // handles the Intent for the chosen type.
                            context.startActivity(objIntent);
                        }
                    } else {
                        Toast.makeText(context, "The file not exists! ",
                                Toast.LENGTH_SHORT).show();
                    }

                }
            });


        } else if (message.getUserType() == UserType.AUIDO) {
            final ViewHolder3_audio viewHolder3_audio = (ViewHolder3_audio) holder;
            message = chatMessages.get(position);
            viewHolder3_audio.timeTextView.setText(message.getCurrentTime());
            // Every bind resets icon and tag to play, so a recycled view never opens in the pause
            // state; the tag, not the image, is what the click handler compares.
            viewHolder3_audio.ic_play_audio.setImageResource(R.drawable.ic_play_audio);
            viewHolder3_audio.ic_play_audio.setTag(R.drawable.ic_play_audio);
            viewHolder3_audio.message_receive_date.setText(message.getMessageReceiveDate());

            viewHolder3_audio.ic_play_audio.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    message = chatMessages.get(position);
                    File file = new File(message.getActual_physical_path());
                    if (file.exists()) {
                        if (file.exists()) {

                            // A tag equal to the play drawable means this row is not playing: the
                            // icon turns to pause, the shared player is replaced and started.
                            // Otherwise the icon turns back to play and the current player is
                            // paused.
                            if (viewHolder3_audio.ic_play_audio.getTag().equals(R.drawable.ic_play_audio)) {
                                viewHolder3_audio.ic_play_audio.setImageResource(R.drawable.ic_media_pause);
                                viewHolder3_audio.ic_play_audio.setTag(R.drawable.ic_media_pause);
                                if (mediaPlayerRecorded != null)
                                    mediaPlayerRecorded.release();
                                mediaPlayerRecorded = new MediaPlayer();
                                try {
                                    mediaPlayerRecorded.setDataSource(message.getActual_physical_path());
                                    // prepare() is synchronous and reads the local file on the
                                    // main thread. On IOException the icon and tag are reset to
                                    // play and the handler returns before start(), so no updater
                                    // is scheduled.
                                    mediaPlayerRecorded.prepare();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    viewHolder3_audio.ic_play_audio.setImageResource(R.drawable.ic_play_audio);
                                    viewHolder3_audio.ic_play_audio.setTag(R.drawable.ic_play_audio);
                                    return;
                                }
                                mediaPlayerRecorded.start();
                                // Max and progress use the same mInterval divisor, so the thumb's
                                // fraction along the bar equals position over duration.
                                viewHolder3_audio.seekBar_audio_player.setMax(mediaPlayerRecorded.getDuration() / mInterval);
                                // The runnable reposts mRunnable through seekHandler every
                                // mInterval milliseconds regardless of playback state; the null
                                // check only guards the progress update.
                                mRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mediaPlayerRecorded != null) {
                                            int mCurrentPosition = mediaPlayerRecorded.getCurrentPosition() / mInterval;
                                            viewHolder3_audio.seekBar_audio_player.setProgress(mCurrentPosition);
                                        }
                                        seekHandler.postDelayed(mRunnable, mInterval);
                                    }
                                };
                                seekHandler.postDelayed(mRunnable, mInterval);
                                int duration = mediaPlayerRecorded.getDuration();
                                // Minutes within the hour, then leftover seconds. For 125,000 ms,
                                // 125,000 % 3,600,000 is 125,000, divided by 60,000 gives mint 2;
                                // 125,000 % 60,000 is 5,000, divided by 1,000 gives sec 5, so the
                                // label reads 2:5 without zero padding.
                                int mint = (duration % (1000 * 60 * 60)) / (1000 * 60);
                                int sec = ((duration % (1000 * 60 * 60)) % (1000 * 60) / 1000);
                                viewHolder3_audio.audio_time.setText(mint + ":" + sec);
                            } else {
                                // Pausing keeps the player prepared, but pressing play again takes
                                // the branch above, which builds a new player and restarts the
                                // clip from the beginning.
                                viewHolder3_audio.ic_play_audio.setImageResource(R.drawable.ic_play_audio);
                                viewHolder3_audio.ic_play_audio.setTag(R.drawable.ic_play_audio);
                                mediaPlayerRecorded.pause();
                            }

                        }
                        // Set after every click on an existing file, including pauses, on
                        // whichever player is current; on completion only the icon and tag of this
                        // row return to play.
                        mediaPlayerRecorded.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                viewHolder3_audio.ic_play_audio.setImageResource(R.drawable.ic_play_audio);
                                viewHolder3_audio.ic_play_audio.setTag(R.drawable.ic_play_audio);
                            }
                        });

                    }


                }
            });


        } else if (message.getUserType() == UserType.CONTACT) {
            // Sent contact rows carry the contact name in the message text and have no click
            // actions.
            message = chatMessages.get(position);
            ViewHolder4_contact viewHolder4_contact = (ViewHolder4_contact) holder;
            viewHolder4_contact.contact_name.setText(message.getMessageText());
            viewHolder4_contact.textview_time.setText(message.getCurrentTime());
            viewHolder4_contact.message_receive_date.setText(message.getMessageReceiveDate());


        } else if (message.getUserType() == UserType.RECEIVE_Contact) {
            final ViewHolder4_receive_contact viewHolder4_receive_contact = (ViewHolder4_receive_contact) holder;
            message = chatMessages.get(position);
            viewHolder4_receive_contact.contact_receiver_profile_name.setText(message.getFromUserName());
            viewHolder4_receive_contact.contact_name.setText(message.getMessageText());
            viewHolder4_receive_contact.textview_time.setText(message.getCurrentTime());
            viewHolder4_receive_contact.message_receive_date.setText(message.getMessageReceiveDate());
            viewHolder4_receive_contact.contact_add_to_phone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    message = chatMessages.get(position);
                    // The contact file is requested from Constants.VIEW_IMAGE with type=contacts
                    // and the server id as f; DownloadTask saves it under that id in the Received
                    // folder and opens it as a vCard.
                    String DownloadUrl = Constants.VIEW_IMAGE + "type=contacts&f=" + message.getServerid();
                    new DownloadTask(context, DownloadUrl, message.getServerid(), "contacts");

                }
            });
        } else if (message.getUserType() == UserType.LOCATION) {
            ViewHoldert_location viewHoldert_location = (ViewHoldert_location) holder;
            message = chatMessages.get(position);
            viewHoldert_location.textview_time.setText(message.getCurrentTime());
            viewHoldert_location.message_receive_date.setText(message.getMessageReceiveDate());

            // The defaults of "0" stay when the message text is not JSON or lacks lat or long, and
            // the map then points at 0,0. Text such as {"lat":"12.97","long":"77.59"} yields lat
            // 12.97 and longitude 77.59.
            String lat = "0";
            String longitude = "0";
            JSONObject loc;
            try {
                loc = new JSONObject(message.getMessageText());
                lat = loc.getString("lat");
                longitude = loc.getString("long");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Static map image from the Google Static Maps API with a red marker at the point,
            // zoom 20 and scale 2; Picasso loads it asynchronously into current_location.
            String LocationStr = "http://maps.googleapis.com/maps/api/staticmap?size=1200x400&sensor=false&markers=color:red%7C" + lat + "," + longitude + "&zoom=20&scale=2";
            Picasso.with(context).load(LocationStr).into(viewHoldert_location.current_location);
            final String finalLat = lat;
            final String finalLongitude = longitude;

            viewHoldert_location.current_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The Intent is restricted to the maps app package, and resolveActivity
                    // returning null means that app is missing, so the tap does nothing.
                    // Float.parseFloat throws NumberFormatException if the stored coordinates are
                    // not numeric; lat 12.97 and long 77.59 give geo:12.97,77.59.
                    if (!finalLat.equals(null) && !finalLongitude.equals(null)) {
                        Uri gmmIntentUri = Uri.parse("geo:" + Float.parseFloat(finalLat) + "," + Float.parseFloat(finalLongitude));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(mapIntent);
                        }
                    }

                }
            });
        } else if (message.getUserType() == UserType.SEND_IMAGE) {
            final ViewHolder_send_images viewHolder_send_images = (ViewHolder_send_images) holder;
            viewHolder_send_images.timeTextView.setText(message.getCurrentTime());
            viewHolder_send_images.message_receive_date.setText(message.getMessageReceiveDate());
            // White tint for the indeterminate spinner, applied only from API 21, where
            // setIndeterminateTintList exists.
            int colorCodeWhite = Color.parseColor("#FFFFFF");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                viewHolder_send_images.progressBar.setIndeterminateTintList(ColorStateList.valueOf(colorCodeWhite));
            }
            // Each bind starts with the spinner visible and retry hidden; the blocks below hide
            // the spinner as soon as an image path is set.
            viewHolder_send_images.progressBar.setVisibility(View.VISIBLE);
            viewHolder_send_images.retry_upload.setVisibility(View.GONE);
            message = chatMessages.get(position);
            File file = null;
            // The camera path takes precedence over the gallery path when both are set; file stays
            // null when neither is.
            if (message.getCamputeImage() != null) {
                file = new File(message.getCamputeImage());

            } else if (message.getGallaryImage() != null) {
                file = new File(message.getGallaryImage());

            }
            Log.d("**file", "" + file);
            if (message.getCamputeImage() != null) {
                if (file.exists()) {


                    viewHolder_send_images.capture_imageView.setVisibility(View.VISIBLE);
                    viewHolder_send_images.progressBar.setVisibility(View.GONE);
                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    viewHolder_send_images.capture_imageView.setImageBitmap(myBitmap);


                }
            } else if (message.getGallaryImage() != null) {
                if (file.exists()) {
                    viewHolder_send_images.capture_imageView.setVisibility(View.VISIBLE);
                    viewHolder_send_images.progressBar.setVisibility(View.GONE);
                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    viewHolder_send_images.capture_imageView.setImageBitmap(myBitmap);
                }
            }


            // This second pass shows the image whenever a path is set, without the exists() test,
            // so the spinner remains visible only when both paths are null. decodeFile returns
            // null for a missing file, and the image view is then cleared.
            if (message.getCamputeImage() != null) {
                viewHolder_send_images.capture_imageView.setVisibility(View.VISIBLE);
                viewHolder_send_images.progressBar.setVisibility(View.GONE);
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                viewHolder_send_images.capture_imageView.setImageBitmap(myBitmap);

            } else if (message.getGallaryImage() != null) {
                viewHolder_send_images.capture_imageView.setVisibility(View.VISIBLE);
                viewHolder_send_images.progressBar.setVisibility(View.GONE);
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                viewHolder_send_images.capture_imageView.setImageBitmap(myBitmap);
            }
            // The spinner and retry views only swap visibility on tap; nothing here starts, stops
            // or repeats an upload.
            if (viewHolder_send_images.progressBar.getVisibility() == View.VISIBLE) {
                viewHolder_send_images.progressBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewHolder_send_images.progressBar.setVisibility(View.GONE);
                        viewHolder_send_images.retry_upload.setVisibility(View.VISIBLE);

                    }
                });
            }
            viewHolder_send_images.retry_upload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder_send_images.progressBar.setVisibility(View.VISIBLE);
                    viewHolder_send_images.retry_upload.setVisibility(View.GONE);
                }
            });
            // The listener is attached only while the image is visible. The full screen viewer
            // receives the local absolute path through the sendPhotoUrl extra.
            if (viewHolder_send_images.capture_imageView.getVisibility() == View.VISIBLE) {
                final File finalFile = file;
                viewHolder_send_images.capture_imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Call to Full Screen Image View Page
                        Intent intent = new Intent(context, FullScreenImageViewActivity.class);
                        intent.putExtra("sendPhotoUrl", finalFile.getAbsolutePath());
                        context.startActivity(intent);

                    }
                });
            }

        } else if (message.getUserType() == UserType.RECEIVE_IMAGES) {
            final ViewHolder5_receive_images viewHolder5_receive_images = (ViewHolder5_receive_images) holder;
            message = chatMessages.get(position);
            // A one-element array lets the Target and click listeners, which can only capture
            // effectively final variables, see the id updated inside the download handler.
            final String[] socket_id = {message.getServerid()};
            viewHolder5_receive_images.img_receiver_profile_name.setText(message.getFromUserName());
            viewHolder5_receive_images.receive_image_time.setText(message.getCurrentTime());
            viewHolder5_receive_images.message_receive_date.setText(message.getMessageReceiveDate());
            // The message text carries a Base64 thumbnail; decodeByteArray returns null if the
            // decoded bytes are not an image.
            byte[] decodedString = Base64.decode(message.getMessageText(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            // A stored full image is named by the server id alone, the same name SaveToDevice
            // writes, so its presence means the image was already downloaded and the thumbnail is
            // skipped.
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/BOLOBOLO_APP/Media/Received/" + socket_id[0]);
            if (file.exists()) {
                viewHolder5_receive_images.download_button_layout.setVisibility(View.GONE);
                viewHolder5_receive_images.progressBar_download.setVisibility(View.GONE);
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                viewHolder5_receive_images.receive_image_view.setImageBitmap(myBitmap);

            } else {
                viewHolder5_receive_images.receive_image_view.setImageBitmap(decodedByte);
                viewHolder5_receive_images.download_button_layout.setVisibility(View.VISIBLE);
            }

            viewHolder5_receive_images.receive_image_relative_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens full screen only when neither the spinner nor the download button is
                    // showing, which holds for an image found on disk at bind time or after a
                    // successful load.
                    if (viewHolder5_receive_images.progressBar_download.getVisibility() == View.GONE && viewHolder5_receive_images.download_button_layout.getVisibility() == View.GONE) {
                        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/BOLOBOLO_APP/Media/Received/" + socket_id[0]);
                        Intent intent = new Intent(context, FullScreenImageViewActivity.class);
                        intent.putExtra("sendPhotoUrl", file.getAbsolutePath());
                        context.startActivity(intent);
                    }

                }
            });
            viewHolder5_receive_images.download_button_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    message = chatMessages.get(position);
                    socket_id[0] = message.getServerid();
                    viewHolder5_receive_images.progressBar_download.setVisibility(View.VISIBLE);
                    viewHolder5_receive_images.download_button_layout.setVisibility(View.GONE);
                    String DownloadUrl = Constants.VIEW_IMAGE + "type=images&f=" + message.getServerid();
                    // On success the bitmap is shown, the spinner hidden and the image written to
                    // the Received folder under the id; on failure the thumbnail returns and the
                    // button reappears labelled RETRY; onPrepareLoad shows the thumbnail and
                    // spinner while loading.
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            viewHolder5_receive_images.receive_image_view.setImageBitmap(bitmap);
                            viewHolder5_receive_images.progressBar_download.setVisibility(View.GONE);
                            SaveToDevice(bitmap, socket_id[0]);

                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            viewHolder5_receive_images.receive_image_view.setImageBitmap(decodedByte);
                            viewHolder5_receive_images.txt_view_download_retry.setText("RETRY");
                            viewHolder5_receive_images.progressBar_download.setVisibility(View.GONE);
                            viewHolder5_receive_images.download_button_layout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            viewHolder5_receive_images.receive_image_view.setImageBitmap(decodedByte);
                            viewHolder5_receive_images.progressBar_download.setVisibility(View.VISIBLE);
                        }
                    };

                    // Keep a strong reference to the target so it is not garbage-collected
                    viewHolder5_receive_images.receive_image_view.setTag(target);

                    // Picasso calls the Target on the main thread, so its callbacks can update the
                    // row's views directly.
                    Picasso.with(context).load(DownloadUrl).placeholder(R.drawable.default_profile).error(R.drawable.default_profile).into(target);
                }
            });
            // On a recycled view whose label still reads RETRY, the download listener is set again
            // with the same steps, so a retry runs exactly like a first attempt.
            if (viewHolder5_receive_images.txt_view_download_retry.getText().equals("RETRY")) {
                viewHolder5_receive_images.download_button_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        message = chatMessages.get(position);
                        socket_id[0] = message.getServerid();
                        viewHolder5_receive_images.progressBar_download.setVisibility(View.VISIBLE);
                        viewHolder5_receive_images.download_button_layout.setVisibility(View.GONE);
                        String DownloadUrl = Constants.VIEW_IMAGE + "type=images&f=" + message.getServerid();
                        Target target = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                viewHolder5_receive_images.receive_image_view.setImageBitmap(bitmap);
                                viewHolder5_receive_images.progressBar_download.setVisibility(View.GONE);
                                SaveToDevice(bitmap, socket_id[0]);

                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                viewHolder5_receive_images.receive_image_view.setImageBitmap(decodedByte);
                                viewHolder5_receive_images.txt_view_download_retry.setText("RETRY");
                                viewHolder5_receive_images.progressBar_download.setVisibility(View.GONE);
                                viewHolder5_receive_images.download_button_layout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                viewHolder5_receive_images.receive_image_view.setImageBitmap(decodedByte);
                                viewHolder5_receive_images.progressBar_download.setVisibility(View.VISIBLE);
                            }
                        };

                        // Keep a strong reference to the target so it is not garbage-collected
                        viewHolder5_receive_images.receive_image_view.setTag(target);

                        Picasso.with(context).load(DownloadUrl).placeholder(R.drawable.default_profile).error(R.drawable.default_profile).into(target);
                    }
                });
            }
            // Tapping the spinner only swaps it back to the download button; the Picasso request
            // in flight is not cancelled, so its callbacks still update this row when it finishes.
            viewHolder5_receive_images.progressBar_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder5_receive_images.progressBar_download.setVisibility(View.GONE);
                    viewHolder5_receive_images.download_button_layout.setVisibility(View.VISIBLE);
                }
            });

        } else if (message.getUserType() == UserType.RECEIVE_location) {
            final ViewHoldert_receive_location viewHoldert_receive_location = (ViewHoldert_receive_location) holder;
            message = chatMessages.get(position);
            viewHoldert_receive_location.location_receiver_profile_name.setText(message.getFromUserName());
            viewHoldert_receive_location.location_receive_time.setText(message.getCurrentTime());
            viewHoldert_receive_location.message_receive_date.setText(message.getMessageReceiveDate());
            Log.d("**receive_location_date", "" + message.getMessageReceiveDate());
            // Same JSON parsing and 0,0 fallback as the sent location branch.
            String lat = "0";
            String longitude = "0";
            JSONObject loc;
            try {
                loc = new JSONObject(message.getMessageText());
                lat = loc.getString("lat");
                longitude = loc.getString("long");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String LocationStr = "http://maps.googleapis.com/maps/api/staticmap?size=1200x400&sensor=false&markers=color:red%7C" + lat + "," + longitude + "&zoom=20&scale=2";
            Picasso.with(context).load(LocationStr).into(viewHoldert_receive_location.current_location);

            final String finalLongitude = longitude;
            final String finalLat = lat;
            viewHoldert_receive_location.current_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //convert lat&long to address show address in map

                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    List<Address> addresses = null;
                    try {
                        addresses = geocoder.getFromLocation(Double.parseDouble(finalLat), Double.parseDouble(finalLongitude), 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The pin label is the sub-locality of the first geocoding result, or an empty
                    // label when geocoding failed or found nothing.
                    String address = (addresses != null && !addresses.isEmpty()) ? addresses.get(0).getSubLocality() : "";
                    // A geo Uri with a q= query drops a labelled pin: lat 12.97, long 77.59 and
                    // label X give geo:12.97,77.59?q=12.97,77.59(X).
                    Uri gmmIntentUri = Uri.parse("geo:" + finalLat + "," + finalLongitude + "?q=" + finalLat + "," + finalLongitude + "(" + address + ")");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(mapIntent);
                    }
                }
            });
        } else if (message.getUserType() == UserType.RECEIVE_doc) {
            message = chatMessages.get(position);
            final ViewHolder_receive_document viewHolder_receive_document = (ViewHolder_receive_document) holder;
            viewHolder_receive_document.textView_file_name.setText(message.getMessageText());
            final String pdf_server_id = message.getServerid();
            viewHolder_receive_document.doc_receive_time.setText(message.getCurrentTime());
            viewHolder_receive_document.doc_receiver_profile_name.setText(message.getFromUserName());
            // The download icon is shown by default and hidden only when a file named by the
            // server id is already in the Received folder.
            viewHolder_receive_document.file_download.setVisibility(View.VISIBLE);
            viewHolder_receive_document.message_receive_date.setText(message.getMessageReceiveDate());
            if (new File((Environment.getExternalStorageDirectory().getPath() + "/BOLOBOLO_APP/Media/Received/" + pdf_server_id)).exists()) {
                viewHolder_receive_document.file_download.setVisibility(View.GONE);
                viewHolder_receive_document.full_screen_progress_bar_pdf_download.setVisibility(View.GONE);
            }

            viewHolder_receive_document.layout_document.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Every tap hides the icon and shows the spinner first. If the file is already
                    // stored the spinner is hidden again at once and the file opens; otherwise
                    // DownloadTask hides it after a successful download.
                    viewHolder_receive_document.file_download.setVisibility(View.GONE);
                    viewHolder_receive_document.full_screen_progress_bar_pdf_download.setVisibility(View.VISIBLE);
                    String DownloadUrl = Constants.VIEW_IMAGE + "type=doc&f=" + pdf_server_id;
                    Log.d("**sam", "" + DownloadUrl);
                    Log.d("**sam", "" + pdf_server_id);
                    File file = new File(Environment.getExternalStorageDirectory().getPath() + "/BOLOBOLO_APP/Media/Received/" + pdf_server_id);
                    if (file.exists()) {
                        viewHolder_receive_document.full_screen_progress_bar_pdf_download.setVisibility(View.GONE);
                        Intent objIntent = new Intent(Intent.ACTION_VIEW);
                        objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        objIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri path;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            path = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                            objIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            path = Uri.fromFile(file);
                        }
                        if (path.toString().contains(".doc") || path.toString().contains(".docx")) {
                            // Word document
                            objIntent.setDataAndType(path, "application/msword");
                        } else if (path.toString().contains(".pdf")) {
                            // PDF file
                            objIntent.setDataAndType(path, "application/pdf");
                        } else if (path.toString().contains(".ppt") || path.toString().contains(".pptx")) {
                            // Powerpoint file
                            objIntent.setDataAndType(path, "application/vnd.ms-powerpoint");
                        } else if (path.toString().contains(".xls") || path.toString().contains(".xlsx")) {
                            // Excel file
                            objIntent.setDataAndType(path, "application/vnd.ms-excel");
                        } else if (path.toString().contains(".zip") || path.toString().contains(".rar")) {
                            // ZIP or RAR archive
                            objIntent.setDataAndType(path, path.toString().contains(".zip") ? "application/zip" : "application/x-rar-compressed");
                        } else if (path.toString().contains(".rtf")) {
                            // RTF file
                            objIntent.setDataAndType(path, "application/rtf");
                        } else if (path.toString().contains(".wav") || path.toString().contains(".mp3")) {
                            // WAV audio file
                            objIntent.setDataAndType(path, "audio/x-wav");
                        } else if (path.toString().contains(".gif")) {
                            // GIF file
                            objIntent.setDataAndType(path, "image/gif");
                        } else if (path.toString().contains(".jpg") || path.toString().contains(".jpeg") || path.toString().contains(".png")) {
                            // JPG file
                            objIntent.setDataAndType(path, "image/jpeg");
                        } else if (path.toString().contains(".txt")) {
                            // Text file
                            objIntent.setDataAndType(path, "text/plain");
                        } else if (path.toString().contains(".3gp") || path.toString().contains(".path") ||
                                path.toString().contains(".path") || path.toString().contains(".mpe") ||
                                path.toString().contains(".mp4") || path.toString().contains(".avi")) {
                            // Video files
                            objIntent.setDataAndType(path, "video/*");
                        } else {
                            objIntent.setDataAndType(path, "*/*");
                        }
                        context.startActivity(objIntent);
                    } else {
                        // Passes this row's holder and position so onPostExecute can hide the
                        // row's spinner and open the saved file.
                        new DownloadTask(context, DownloadUrl, pdf_server_id, "doc", viewHolder_receive_document, position);
                        Log.d("**sam", "" + message.getServerid());
                    }
                }
            });

        } else if (message.getUserType() == UserType.RECEIVE_audio) {
            final ViewHolder_receive_audio viewHolder_receive_audio = (ViewHolder_receive_audio) holder;
            // Icon and tag are reset to play on every bind, as in the sent audio branch, so a
            // recycled row starts in the play state.
            viewHolder_receive_audio.ic_play_audio.setImageResource(R.drawable.ic_play_audio);
            viewHolder_receive_audio.ic_play_audio.setTag(R.drawable.ic_play_audio);
            viewHolder_receive_audio.audio_receive_textview_time.setText(message.getCurrentTime());
            viewHolder_receive_audio.audio_receiver_profile_name.setText(message.getFromUserName());
            viewHolder_receive_audio.message_receive_date.setText(message.getMessageReceiveDate());

            viewHolder_receive_audio.ic_play_audio.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    message = chatMessages.get(position);
                    // Play always downloads the clip again through DownloadTask, even when a copy
                    // is already stored, and playback begins in onPostExecute. The player created
                    // here only stands in until onPostExecute releases it and builds its own.
                    if (viewHolder_receive_audio.ic_play_audio.getTag().equals(R.drawable.ic_play_audio)) {
                        viewHolder_receive_audio.ic_play_audio.setImageResource(R.drawable.ic_media_pause);
                        viewHolder_receive_audio.ic_play_audio.setTag(R.drawable.ic_media_pause);
                        message = chatMessages.get(position);
                        if (mediaPlayerRecorded != null)
                            mediaPlayerRecorded.release();
                        mediaPlayerRecorded = new MediaPlayer();
                        String DownloadUrl = Constants.VIEW_IMAGE + "type=audio&f=" + message.getServerid();
                        Log.d("**receive_audio", "" + DownloadUrl);
                        new DownloadTask(context, DownloadUrl, message.getServerid(), "audio", viewHolder_receive_audio, position);
                    } else {
                        // The icon returns to play in every case, but the shared player is paused
                        // only while it is actually playing.
                        viewHolder_receive_audio.ic_play_audio.setImageResource(R.drawable.ic_play_audio);
                        viewHolder_receive_audio.ic_play_audio.setTag(R.drawable.ic_play_audio);
                        if (mediaPlayerRecorded.isPlaying())
                            mediaPlayerRecorded.pause();
                    }

                }
            });


        }
    }

    /**
     * Writes a bitmap as a JPEG at quality 75 into the Received folder under exactly the given
     * name, with no extension added, replacing any file of that name. Every failure, including a
     * name rejected by resolveInFolder, is printed and dropped, so callers cannot tell whether the
     * write happened.
     */
    public void SaveToDevice(Bitmap bitMap, String name) {
        File filePath = new File(Environment.getExternalStorageDirectory().getPath() + "/BOLOBOLO_APP/Media/Received");

        try {
            if (!filePath.exists()) {
                // mkdirs also creates missing parent folders; its boolean result is ignored, so a
                // failure surfaces as the FileOutputStream exception below.
                filePath.mkdirs();
            }
            File file = resolveInFolder(filePath, name);
            FileOutputStream ostream = new FileOutputStream(file);
            // The image is re-encoded as JPEG whatever its source format; quality 75 trades size
            // for detail on a 0 to 100 scale.
            bitMap.compress(Bitmap.CompressFormat.JPEG, 75, ostream);
            ostream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns folder/name only when its canonical path lies inside folder. Canonical paths resolve
     * .. and symbolic links, and the appended separator rejects both the folder itself and sibling
     * folders sharing its prefix. For example ../x resolves into the Media folder and throws
     * IOException, and so does ../Received2/x, even though its path starts with the same letters.
     */
    private static File resolveInFolder(File folder, String name) throws IOException {
        File file = new File(folder, name);
        if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    /**
     * Maps each UserType to a view type id. A message whose type matches no branch keeps 0, which
     * is Text, and so is given a ViewHolder2.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        ChatMessage message = chatMessages.get(position);
        if (message.getUserType() == UserType.OTHER) {
            type = Text;
        } else if (message.getUserType() == UserType.SELF) {
            type = Receive_Text;
        } else if (message.getUserType() == UserType.AUIDO) {
            type = Audio;
        } else if (message.getUserType() == UserType.CONTACT) {
            type = Contact;
        } else if (message.getUserType() == UserType.LOCATION) {
            type = location;
        } else if (message.getUserType() == UserType.RECEIVE_Contact) {
            type = receive_contact;
        } else if (message.getUserType() == UserType.RECEIVE_IMAGES) {
            type = receive_images;
        } else if (message.getUserType() == UserType.DOCUMENT) {
            type = Doc;
        } else if (message.getUserType() == UserType.SEND_IMAGE) {
            type = SendImage;
        } else if (message.getUserType() == UserType.RECEIVE_location) {
            type = Receive_location;
        } else if (message.getUserType() == UserType.RECEIVE_audio) {
            type = Receive_audio;
        } else if (message.getUserType() == UserType.RECEIVE_doc) {
            type = Receive_doc;
        } else if (message.getUserType() == UserType.Date_Seprator) {
            type = Date_Seprator;
        }

        return type;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving 0 rows rather than a NullPointerException.
        return chatMessages == null ? 0 : chatMessages.size();
    }


    /**
     * Below API 11 only android.text.ClipboardManager exists, so the service is cast to that
     * class; from API 11 the text goes in as plain-text ClipData under the given label. Both paths
     * end with the same confirmation toast.
     */
    public void copyToClipboard(String copyText) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(copyText);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Your OTP", copyText);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(context, "Message copied", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a title-less dialog with copy and delete entries for one text message. The text, list
     * position and database id are captured at the long press, so they must still describe the
     * same row when delete is tapped.
     */
    public void dilogForCopyPaster(final String message, final int position, final int autoIncrementChatId) {
        final Dialog menuOptionDilog = new Dialog(context);
        menuOptionDilog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuOptionDilog.setContentView(R.layout.dilog_for_copy_paster);
        TextView copy = menuOptionDilog.findViewById(R.id.message_contact);
        TextView delete = menuOptionDilog.findViewById(R.id.remove_contact);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard(message);
                menuOptionDilog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //delete message from Sqlite and notify adapter
                Log.d("**auto_inc_chat_id", "" + autoIncrementChatId);
                // The database row is deleted first, then the list entry at the captured position,
                // so both stores drop the same message.
                dbHelper.deleteChatMessage(autoIncrementChatId);
                chatMessages.remove(position);
                notifyItemRemoved(position);
                // notifyItemRangeChanged rebinds the rows from the deleted position onward, which
                // refreshes the positions their listeners captured. Deleting index 3 of 10 leaves
                // 9 items and rebinds from index 3.
                notifyItemRangeChanged(position, chatMessages.size());
                menuOptionDilog.dismiss();
            }
        });
        menuOptionDilog.show();
    }

    /**
     * Wraps one download. Each constructor copies its arguments and starts a DownloadingTask at
     * once, so creating the object is what starts the transfer. download_type chooses what
     * onPostExecute does with the file: doc opens it, audio plays it, contacts opens it as a
     * vCard, and only the holder for that type is set.
     */
    public class DownloadTask {

        private static final String TAG = "Download Task";
        /**
         * Shadows the adapter's context inside this class and its inner task; all three
         * constructors fill it from their first argument.
         */
        public Context context;
        private String downloadUrl = "", downloadFileName = "";
        private String download_type = " ";
        private ViewHolder_receive_audio viewHolder_receive_audio;
        private ViewHolder_receive_document viewHolder_receive_document;

        int pos;

        /**
         * Used for contacts, which have no row holder to update when the download ends.
         */
        public DownloadTask(Context context, String downloadUrl, String file_name, String download_type) {
            this.context = context;
            this.downloadUrl = downloadUrl;
            downloadFileName = file_name;
            this.download_type = download_type;
            new DownloadingTask().execute();
        }

        /**
         * Used for received audio; onPostExecute plays the clip and drives this holder's seek bar
         * and play icon.
         */
        public DownloadTask(Context context, String downloadUrl, String file_name, String download_type, ViewHolder_receive_audio viewHolder_receive_audio, int pos) {
            this.context = context;
            this.downloadUrl = downloadUrl;
            downloadFileName = file_name;
            this.download_type = download_type;
            this.viewHolder_receive_audio = viewHolder_receive_audio;
            this.pos = pos;
            new DownloadingTask().execute();
        }

        /**
         * Used for received documents; onPostExecute hides this holder's spinner and opens the
         * saved file.
         */
        public DownloadTask(Context context, String downloadUrl, String file_name, String download_type, ViewHolder_receive_document viewHolder_receive_document, int pos) {
            this.context = context;
            this.downloadUrl = downloadUrl;
            downloadFileName = file_name;
            this.download_type = download_type;
            this.viewHolder_receive_document = viewHolder_receive_document;
            this.pos = pos;
            Log.e(TAG, downloadFileName);
            new DownloadingTask().execute();
        }

        /**
         * Downloads on the AsyncTask background thread and reacts on the main thread in
         * onPostExecute; outputFile is the only value passed from one to the other.
         */
        public class DownloadingTask extends AsyncTask<Void, Void, Void> {
            /**
             * Assigned only when CheckForSDCard reports a card; it then points at the Received
             * folder used for every download.
             */
            File receivedFolder = null;
            /**
             * Set by doInBackground and read by onPostExecute. Null signals a failed download.
             */
            File outputFile = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void result) {


                try {
                    // outputFile is null after any failure in doInBackground, including a non-200
                    // response, so none of the actions below run then.
                    if (outputFile != null) {

                        if (download_type.equals("doc")) {
                            Log.d("**logg", "" + download_type);
                            Log.d("**logg", "" + downloadFileName);
                            // Hides the spinner that the row's click handler showed before
                            // starting this download.
                            viewHolder_receive_document.full_screen_progress_bar_pdf_download.setVisibility(View.GONE);
                            Intent objIntent = new Intent(Intent.ACTION_VIEW);
                            objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            objIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri path;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                path = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", outputFile);
                                objIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                path = Uri.fromFile(outputFile);
                            }
                            // Same first-match MIME rule as in the bind branches, applied to the
                            // FileProvider or file Uri of the saved file, whose name is the server
                            // id.
                            if (path.toString().contains(".doc") || path.toString().contains(".docx")) {
                                // Word document
                                objIntent.setDataAndType(path, "application/msword");
                            } else if (path.toString().contains(".pdf")) {
                                // PDF file
                                objIntent.setDataAndType(path, "application/pdf");
                            } else if (path.toString().contains(".ppt") || path.toString().contains(".pptx")) {
                                // Powerpoint file
                                objIntent.setDataAndType(path, "application/vnd.ms-powerpoint");
                            } else if (path.toString().contains(".xls") || path.toString().contains(".xlsx")) {
                                // Excel file
                                objIntent.setDataAndType(path, "application/vnd.ms-excel");
                            } else if (path.toString().contains(".zip") || path.toString().contains(".rar")) {
                                // ZIP or RAR archive
                                objIntent.setDataAndType(path, path.toString().contains(".zip") ? "application/zip" : "application/x-rar-compressed");
                            } else if (path.toString().contains(".rtf")) {
                                // RTF file
                                objIntent.setDataAndType(path, "application/rtf");
                            } else if (path.toString().contains(".wav") || path.toString().contains(".mp3")) {
                                // WAV audio file
                                objIntent.setDataAndType(path, "audio/x-wav");
                            } else if (path.toString().contains(".gif")) {
                                // GIF file
                                objIntent.setDataAndType(path, "image/gif");
                            } else if (path.toString().contains(".jpg") || path.toString().contains(".jpeg") || path.toString().contains(".png")) {
                                // JPG file
                                objIntent.setDataAndType(path, "image/jpeg");
                            } else if (path.toString().contains(".txt")) {
                                // Text file
                                objIntent.setDataAndType(path, "text/plain");
                            } else if (path.toString().contains(".3gp") || path.toString().contains(".path") ||
                                    path.toString().contains(".path") || path.toString().contains(".mpe") ||
                                    path.toString().contains(".mp4") || path.toString().contains(".avi")) {
                                // Video files
                                objIntent.setDataAndType(path, "video/*");
                            } else {
                                objIntent.setDataAndType(path, "*/*");
                            }
                            context.startActivity(objIntent);
                        } else if (download_type.equals("audio")) {

                            // Replaces the player created on click with a fresh one. The path
                            // string joins the same external storage folder and file name as
                            // outputFile, so it names the file just written.
                            if (mediaPlayerRecorded != null)
                                mediaPlayerRecorded.release();
                            mediaPlayerRecorded = new MediaPlayer();

                            try {
                                String FilePath = Environment.getExternalStorageDirectory() + "/BOLOBOLO_APP/Media/Received/" + downloadFileName;
                                mediaPlayerRecorded.setDataSource(FilePath);
                                mediaPlayerRecorded.prepare();
                            } catch (IOException e) {
                                e.printStackTrace();
                                viewHolder_receive_audio.ic_play_audio.setImageResource(R.drawable.ic_play_audio);
                                viewHolder_receive_audio.ic_play_audio.setTag(R.drawable.ic_play_audio);
                                // On a failed prepare the row's icon and tag return to play, and
                                // no playback or seek bar updater starts.
                                return;
                            }

                            mediaPlayerRecorded.start();
                            // Same scaling as the sent audio branch: max and progress are both
                            // milliseconds divided by mInterval.
                            viewHolder_receive_audio.seekBar_audio_player.setMax(mediaPlayerRecorded.getDuration() / mInterval);
                            mRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (mediaPlayerRecorded != null) {
                                        int mCurrentPosition = mediaPlayerRecorded.getCurrentPosition() / mInterval;
                                        viewHolder_receive_audio.seekBar_audio_player.setProgress(mCurrentPosition);
                                    }
                                    seekHandler.postDelayed(mRunnable, mInterval);
                                }
                            };
                            // When the clip ends, only this row's icon and tag go back to play;
                            // the updater keeps being posted.
                            mediaPlayerRecorded.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    viewHolder_receive_audio.ic_play_audio.setImageResource(R.drawable.ic_play_audio);
                                    viewHolder_receive_audio.ic_play_audio.setTag(R.drawable.ic_play_audio);
                                }
                            });
                            // The updater is scheduled after start() and after the completion
                            // listener is set, so its first tick already sees a playing player.
                            seekHandler.postDelayed(mRunnable, mInterval);

                        } else if (download_type.equals("contacts")) {
                            // Opens the saved file with type text/x-vcard, so any app registered
                            // for vCards can handle it; the same FileProvider rule applies from
                            // API 24.
                            Intent objIntent = new Intent(Intent.ACTION_VIEW);
                            objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            objIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri contact_path;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                contact_path = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", outputFile);
                                objIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                contact_path = Uri.fromFile(outputFile);
                            }
                            objIntent.setDataAndType(contact_path, "text/x-vcard");
                            context.startActivity(objIntent);
                        }
                    } else {
                        // Reached when doInBackground left outputFile null; no viewer or player is
                        // started, and the row keeps the state its click handler set.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                            }
                        }, 3000);
                    }

                } catch (Exception e) {
                    // Catches failures from the actions above, such as ActivityNotFoundException
                    // when no app handles the chosen type, or the IllegalArgumentException
                    // FileProvider throws for a file outside its configured roots.
                    e.printStackTrace();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                        }
                    }, 3000);

                }

                super.onPostExecute(result);
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    URL url = new URL(downloadUrl);
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.setRequestMethod("GET");
                    c.connect();
                    // Non-200 codes such as 404 are turned into an IOException so they take the
                    // same failure path as network errors and leave no partial file.
                    if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Log.e(TAG, "Server returned HTTP " + c.getResponseCode() + " " + c.getResponseMessage());
                        throw new IOException("HTTP " + c.getResponseCode());

                    }

                    CheckForSDCard objCheckForSDCard = new CheckForSDCard();
                    if (objCheckForSDCard.isSDCardPresent()) {

                        receivedFolder = new File(
                                Environment.getExternalStorageDirectory() + "/BOLOBOLO_APP/Media/Received");


                    } else
                        Toast.makeText(context, "Oops!! There is no SD Card.", Toast.LENGTH_SHORT).show();

                    // When isSDCardPresent() is false, receivedFolder is still null here. The
                    // exists() call then throws, and the catch below clears outputFile.
                    if (!receivedFolder.exists())
                        receivedFolder.mkdirs();
                    // onPostExecute reads outputFile back, and a null value there means the
                    // download failed.
                    outputFile = resolveInFolder(receivedFolder, downloadFileName);

                    // createNewFile is skipped for an existing file, and the FileOutputStream
                    // below truncates it, so an earlier copy under the same id is replaced.
                    if (!outputFile.exists()) {
                        outputFile.createNewFile();
                    }

                    FileOutputStream fos = new FileOutputStream(outputFile);
                    InputStream is = c.getInputStream();
                    // Copies at most 1,024 bytes per read until read returns -1 at end of stream;
                    // a 2,500-byte body could arrive as reads of 1,024, 1,024 and 452 bytes.
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    while ((length = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                    }
                    // The streams are closed only after a complete copy; an exception mid-copy
                    // skips these closes and goes straight to the catch.
                    fos.close();
                    is.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    outputFile = null;
                }

                // AsyncTask<Void, Void, Void> needs a return value, so null is returned; the real
                // result travels to onPostExecute through outputFile.
                return null;

            }
        }
    }
}
