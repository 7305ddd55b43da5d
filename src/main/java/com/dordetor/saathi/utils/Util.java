package com.dordetor.saathi.utils;

import java.io.IOException;

import okhttp3.ResponseBody;

public class Util {

    /**
     * The body as text. A null body throws NullPointerException, which the callers catch.
     */
    public static String convertTypedBodyToString(ResponseBody body) {
        try {
            return body.string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
