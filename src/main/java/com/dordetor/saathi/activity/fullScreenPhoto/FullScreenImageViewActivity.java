/*
 * Shows one image full screen, taking it from intent extras or from static fields on
 * ChatListAdapter. onCreate sets up the toolbar with an up button, then applies each source it
 * finds: a local file path under "sendPhotoUrl", a remote address under "chatUserProfile" loaded
 * by Picasso, a captured bitmap, and an image URI held statically. All of them target the same
 * view. The status bar is turned black on Lollipop and later.
 */
package com.dordetor.saathi.activity.fullScreenPhoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dordetor.saathi.R;
import com.dordetor.saathi.adapter.ChatListAdapter;
import com.squareup.picasso.Picasso;

public class FullScreenImageViewActivity extends AppCompatActivity {

    ImageView full_screen_image;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image_view);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

// enabling action bar app icon as up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        full_screen_image=findViewById(R.id.full_screen_image);

        Intent intent = getIntent();
        if (intent != null) {
            String sendPhotoUrl = intent.getStringExtra("sendPhotoUrl");
            if(sendPhotoUrl != null) {
                // decodeFile treats the extra as a filesystem path, not a URL; if the file cannot
                // be decoded it returns null, and the view is left without a bitmap.
                Bitmap myBitmap = BitmapFactory.decodeFile(sendPhotoUrl);
                full_screen_image.setImageBitmap(myBitmap);
            }
            String chatUserProfile = intent.getStringExtra("chatUserProfile");
            if(chatUserProfile != null) {
                Picasso.with(getApplicationContext())
                        .load(chatUserProfile)
                        .placeholder(R.drawable.default_profile)
                        .error(R.drawable.default_profile)
                        .into(full_screen_image);
            }
        }

        // These static fields act as a one-shot hand-off: clearing them after use keeps a later
        // opening of this screen from showing a stale image.
        if(ChatListAdapter.caputerImage!=null){
            full_screen_image.setImageBitmap(ChatListAdapter.caputerImage);
            ChatListAdapter.caputerImage=null;
        }

        if(ChatListAdapter.imageUri!=null){
            full_screen_image.setImageURI(ChatListAdapter.imageUri);
            ChatListAdapter.imageUri=null;
        }


        // setStatusBarColor exists only from API 21, and it takes effect only when the translucent
        // flag is cleared and the system-bar-backgrounds flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // The up arrow behaves like the back button, returning to the previous screen.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:return super.onOptionsItemSelected(item);
        }
    }
}
