/*
 * Rebuilds each SMS from the broadcast's raw PDUs and forwards its body and sender to the single
 * statically bound SmsListener.
 */
package com.dordetor.saathi.activity.otpActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsReceiver extends BroadcastReceiver {

    /**
     * Static, so bindListener replaces the listener for every receiver instance.
     */
    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle data  = intent.getExtras();

        Object[] pdus = (Object[]) data.get("pdus");
        Log.i("***pdus", String.valueOf(pdus));

        // Each PDU is forwarded on its own, so a multipart message reaches the listener in several
        // calls.
        for(int i=0;i<pdus.length;i++){

            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[])pdus[i]);

            String sender = smsMessage.getDisplayOriginatingAddress();
            Log.i("***sender", sender);
            String messageBody = smsMessage.getMessageBody();

            // Messages that arrive before any listener is bound are dropped.
            if(mListener !=null){
                mListener.messageReceived(messageBody,sender);
            }
        }
    }

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }
}
