/*
 * Sends a text message and waits for the result. sendMessage registers a new instance of this
 * receiver for the SMS_SENT broadcast and gives every part of the split message to SmsManager with
 * the same sent intent. It then polls the instance's status until onReceive marks it done.
 * onReceive counts down successful part reports and sets the status to OK after the last one, or
 * to FAIL on the first result that is not OK.
 */
package com.dorredex.artofwar2.s1.talvetro.tnb;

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

public class SMSHandler extends BroadcastReceiver
{
	public static final boolean SMS_ENABLED = true;	
	public static final boolean isSupported() 
	{
		return true;
	}	
	
	private static final int STATUS_WAIT = 0;
	private static final int STATUS_OK   = 1;
	private static final int STATUS_FAIL = 2;
	private static String ACTION_SENT = "SMS_SENT";
	private volatile int status = STATUS_WAIT;
	/**
	 * Counts part reports still outstanding. It is set before sending so the countdown in
	 * onReceive starts from the split size; for example, 3 parts need 3 OK reports.
	 */
	private volatile int parts2send = 0;
	
	public static boolean sendMessage(String targetPhone, String msg)
	{
		try {
			SMSHandler handler = new SMSHandler();
			AppCtrl.context.registerReceiver(handler, new IntentFilter(ACTION_SENT));
			PendingIntent piSentSucc = PendingIntent.getBroadcast(AppCtrl.context,  0, new Intent(ACTION_SENT), 0);
	
			SmsManager sms = SmsManager.getDefault();
			ArrayList<String> parts = sms.divideMessage(msg);
			handler.parts2send = parts.size();
			ArrayList<PendingIntent> piSentSuccs = new ArrayList<PendingIntent>();
			for (int i = 0; i < handler.parts2send; i++) 
				piSentSuccs.add(piSentSucc);
			
			sms.sendMultipartTextMessage(targetPhone, null, parts, piSentSuccs, null);
			// block until every part is reported sent or one part fails
			while (handler.status == STATUS_WAIT)
				SystemClock.sleep(40);
	
			AppCtrl.context.unregisterReceiver(handler);
			
			return handler.status == STATUS_OK;
		} catch (Exception err) {
			err.printStackTrace();
		}
		return false;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		synchronized (this) {
			if (getResultCode() == Activity.RESULT_OK) {
				// Pre-decrement, so when parts2send is 1 the last OK report brings it to 0 and
				// ends the wait in sendMessage.
				if ((--parts2send) <= 0) {
					status = STATUS_OK;			
				}
					
			} else {
				status = STATUS_FAIL;
			}
		}
	}
}
