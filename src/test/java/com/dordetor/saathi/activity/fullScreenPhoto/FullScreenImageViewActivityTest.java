/*
 * Robolectric tests for the two sources FullScreenImageViewActivity can show: a file path in the
 * sendPhotoUrl extra, and a bitmap left in the static ChatListAdapter.caputerImage. open() sets up
 * the activity with the given intent, which may be null, and returns its full-screen ImageView.
 */
package com.dordetor.saathi.activity.fullScreenPhoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dordetor.saathi.R;
import com.dordetor.saathi.adapter.ChatListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class FullScreenImageViewActivityTest {

    private ImageView open(Intent intent) {
        return Robolectric.buildActivity(FullScreenImageViewActivity.class, intent).setup().get()
                .findViewById(R.id.full_screen_image);
    }

    @Test
    public void showsTheImageAtTheSentFilePath() throws Exception {
        File png = File.createTempFile("sent", ".png");
        // A real 3 by 2 PNG is written with desktop ImageIO, so the size check shows that the file
        // itself was decoded.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenImageViewActivity.class);
        intent.putExtra("sendPhotoUrl", png.getAbsolutePath());
        Bitmap shown = ((BitmapDrawable) open(intent).getDrawable()).getBitmap();
        assertEquals(3, shown.getWidth());
        assertEquals(2, shown.getHeight());
    }

    @Test
    public void theAdapterHandoffIsShownOnceThenCleared() {
        Bitmap captured = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The static field is the handoff: the activity must show this exact bitmap and then set
        // the field to null.
        ChatListAdapter.caputerImage = captured;
        assertSame(captured, ((BitmapDrawable) open(null).getDrawable()).getBitmap());
        assertNull(ChatListAdapter.caputerImage);
        // A second open with nothing handed off shows no drawable, so the earlier bitmap is not
        // reused.
        assertNull(open(null).getDrawable());
    }
}
