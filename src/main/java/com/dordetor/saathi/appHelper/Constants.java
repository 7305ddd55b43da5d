/*
 * Holds a single shared constant string named TAG.
 */
package com.dordetor.saathi.appHelper;

public class Constants {

    public static final String TAG = "chatbubbles";


}
