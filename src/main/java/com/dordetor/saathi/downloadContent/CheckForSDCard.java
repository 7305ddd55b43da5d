package com.dordetor.saathi.downloadContent;

import android.os.Environment;

public class CheckForSDCard {

    /**
     * True when external storage is mounted.
     */
    public boolean isSDCardPresent() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
