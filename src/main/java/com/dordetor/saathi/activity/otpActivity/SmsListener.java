/*
 * Callback through which SmsReceiver passes each SMS body and sender.
 */
package com.dordetor.saathi.activity.otpActivity;

public interface SmsListener {
    public void messageReceived(String messageText, String sender);
}
