/*
 * Base for an app lifecycle driven by setState, which calls startApp or pauseApp in the subclass.
 * The other methods reach Android through AppCtrl: they read the package version, open URLs with a
 * view intent and pass destroy requests to AppCtrl.appcontrol.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public abstract class MIDlet {

protected static final int STATE_NONE = 0;
protected static final int STATE_RUN = 1;
protected static final int STATE_PAUSE = 2;

protected int state = STATE_NONE;

protected MIDlet(){
}

protected abstract void startApp();
protected abstract void pauseApp();
protected abstract void destroyApp(boolean unconditional);

protected void setState(int state){
	// Setting the current state again does nothing. STATE_NONE calls neither callback. The finally
	// block records the new state even if the callback throws.
	if(state!=this.state){
		try{
		switch(state){
		case STATE_RUN:
			startApp();
			break;
		case STATE_PAUSE:
			pauseApp();
			break;
		}
		}finally{
		this.state = state;
		}
	}
}

public final void notifyDestroyed(){
	try{
	if(AppCtrl.appcontrol!=null) AppCtrl.appcontrol.destroy();
	}catch(Exception e){
	}
}

public final void notifyPaused(){
	
}

public final void resumeRequest(){
	
}

public final int checkPermission(String permission){
	System.out.println("ZAGLUSHKA checkPermission("+permission+")");
	return 1;
}

public final String getAppProperty(String key){
	String res = null;
	try{
		PackageManager pm = AppCtrl.context.getPackageManager();
		PackageInfo pi = pm.getPackageInfo(AppCtrl.context.getPackageName(),0);
		// Only the version-name keys and versionCode get an answer; any other key, or a package
		// that cannot be found, gives null.
		if(key.equals("MIDlet-Version")||key.equals("versionName")){
			res = pi.versionName;
		}else if(key.equals("versionCode")){
			res = pi.versionCode+"";
		}
	}catch(PackageManager.NameNotFoundException e){
	}
	
	return res;
}

public final boolean platformRequest(String URL){
	try{
	Intent intent = new Intent();
	intent.setAction(Intent.ACTION_VIEW);
	intent.addCategory(Intent.CATEGORY_BROWSABLE);
	intent.setData(Uri.parse(URL));
	AppCtrl.context.startActivity(intent);
	}catch(Exception e){
	}
	// Returns false whether or not the activity started.
	return false;
}

}
