package com.dorredex.artofwar2.s0.talvetro.tnb;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.telephony.SmsManager;

import com.dorredex.artofwar2.talvetro.tnb.AppCtrl;

import java.util.ArrayList;

/**
 * This class sends actual text message. All functions are synchronous
 * and provide no any positive confirmation via callback method. Thus
 * returning true doesn't mean that the message has been delivered to 
 * user successfully.
 */
public class SMSHandler extends BroadcastReceiver 
{
	/**
	 * Checked by isSupported(); while false, isSupported() reports that SMS cannot be sent.
	 */
	public static final boolean SMS_ENABLED = true;
	private static String ACTION_SENT = "SMS_SENT";
	
	private static final int STATUS_WAIT = 0;
	private static final int STATUS_OK   = 1;
	private static final int STATUS_FAIL = 2;
	
	/** Equals to 0, STATUS_OK or STATUS_FAIL */
	private volatile int status = STATUS_WAIT;
	private volatile int parts2send = 0;

	/**
	 * Performs actually sending the message.
	 * @param aPhoneNumber
	 * @param aMessage
	 * @return true if message was sent without errors or false otherwise (not delivered).
	 */
	public static boolean sendMessage(String aPhoneNumber, String aMessage) {
    	boolean result = false;
    	try {
    		// A new receiver per call keeps each message's part count and status separate from any
    		// other send.
    		SMSHandler smshandler = new SMSHandler();
    		//---register for sending message notifications---
    		AppCtrl.context.registerReceiver(smshandler, new IntentFilter(ACTION_SENT));
    		
    		// Every part reuses this one PendingIntent, so each part's result arrives as a
    		// separate broadcast to this receiver.
    		PendingIntent piSent = PendingIntent.getBroadcast(AppCtrl.context, 0, new Intent(ACTION_SENT), 0);
    		SmsManager sm = SmsManager.getDefault();
    		ArrayList<String> pieces = sm.divideMessage(aMessage);
    		
    		// Set before sending so onReceive counts down from the real number of parts.
    		smshandler.parts2send = pieces.size();
    		ArrayList<PendingIntent> pisSent = new ArrayList<PendingIntent>();
    		for(int i = 0; i < smshandler.parts2send; i++)
    			pisSent.add(piSent);

    		//---send the message---
    		sm.sendMultipartTextMessage(aPhoneNumber, null, pieces, pisSent, null);
    		
			// Blocks the calling thread, polling every 40 ms, until onReceive sets OK or FAIL.
			while (smshandler.status == STATUS_WAIT)
		        SystemClock.sleep(40);
			
			AppCtrl.context.unregisterReceiver(smshandler);
			
			// Any exception on the way leaves result false.
			result = (smshandler.status == STATUS_OK);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return result;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        synchronized(this) {
			switch (getResultCode()) {
				case Activity.RESULT_OK:
					// OK only after every part reports success; a 3-part message needs three
					// RESULT_OK broadcasts.
					if (--parts2send <= 0) // wait for all the parts
						status = STATUS_OK;
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				// Any other code, listed or not, fails the whole message at the first such part.
				default:
					status = STATUS_FAIL;
					break;
			}
        }
	}
	
	/** The function checks if messages are possible.
	 * @return   true if phone can send sms messages
	 */
	public static final boolean isSupported() {
		return SMS_ENABLED;
	}
}
