/*
 * Sends a text message and blocks until the platform reports the outcome. sendMessage registers a
 * fresh instance as the receiver for the sent-status broadcast, gives every message part the same
 * callback intent, then polls the instance's status, which onReceive updates as reports arrive.
 */
package com.dorredex.artofwar2.s2.talvetro.tnb;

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

public class SMSHandler extends BroadcastReceiver {

	public static final boolean SMS_ENABLED = true;

	private static final int STATUS_WAIT = 0;
	private static final int STATUS_OK = 1;
	private static final int STATUS_FAIL = 2;

	private static String ACTION_SENT = "SMS_SENT";
	/**
	 * volatile because onReceive writes these fields while sendMessage polls them from another
	 * thread.
	 */
	private volatile int status = STATUS_WAIT;
	private volatile int parts2send = 0;

	public static final boolean isSupported(){
		return SMS_ENABLED;
	}

	public static boolean sendMessage(String number, String msg) { 
		try {
			SMSHandler r = new SMSHandler();
			AppCtrl.context.registerReceiver(r, new IntentFilter(ACTION_SENT));
			PendingIntent pi = PendingIntent.getBroadcast(AppCtrl.context, 0, new Intent(ACTION_SENT), 0);

			SmsManager sm = SmsManager.getDefault();
			ArrayList<String> parts = sm.divideMessage(msg);
			r.parts2send = parts.size();
			
			ArrayList<PendingIntent> pis = new ArrayList<PendingIntent>();
			for(int i=0;i<r.parts2send;i++){
				pis.add(pi);
			}
			sm.sendMultipartTextMessage(number, null, parts, pis, null);
			

			// Polls every 40 ms. The receiver runs on the application's main thread, so this must
			// be called from another thread for the status to ever change.
			while(r.status == STATUS_WAIT){
				SystemClock.sleep(40);
			}

			
			AppCtrl.context.unregisterReceiver(r);
			return (r.status == STATUS_OK);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		synchronized (this) {
			// Each successful part report counts down, so with 3 parts the third OK sets
			// STATUS_OK; any failed report ends the wait at once.
			if(getResultCode() == Activity.RESULT_OK){
				parts2send--;
				if (parts2send<=0) status = STATUS_OK;
			}else{
	
				status = STATUS_FAIL;
	        }
		}
	}

}
