/*
 * Application is the Android activity that starts the game. onCreate first initializes the DGC
 * game-center SDK with its settings and the mCallback delegate, then builds an AppCtrl and calls
 * its onCreate. Every later lifecycle callback and onActivityResult calls super first and then
 * forwards to AppCtrl, and it skips AppCtrl while gameStarter is null.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvetro.gamecenter.Contender;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.DGCSettings;
import com.talvetro.gamecenter.payment.PaymentAPI;

import java.util.HashMap;

public class Application extends Activity {
	
	private AppCtrl gameStarter = null;
	
	public Application() {
		gameStarter = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// mCallback is a field initializer, so it is already set when this line runs. DGC is
		// initialized before AppCtrl exists.
		DGC.initialize(this, new DGCSettings("YOUR_APP_KEY", "YOUR_APP_SECRET"), mCallback);

		gameStarter = new AppCtrl(this);
		gameStarter.onCreate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (gameStarter != null) {
			gameStarter.onDestroy();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (gameStarter != null) {
			gameStarter.onStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (gameStarter != null) {
			gameStarter.onResume();
		}

		// This runs on every resume, not only the first, so DGC is pointed back at this activity
		// each time it returns to the front.
		DGC.setCurrentActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (gameStarter != null) {
			gameStarter.onStop();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (gameStarter != null) {
			gameStarter.onPause();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (gameStarter != null) {
			gameStarter.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * The delegate logs each game-center event and otherwise keeps DGCDelegate's default
	 * behaviour. onChallengeCreate passes on the superclass result unchanged.
	 */
	private DGCDelegate mCallback = new DGCDelegate() {

		@Override
		public void onDashboardAppear() {
			super.onDashboardAppear();
			System.out.println("Application.onDashboardAppear()");
		}

		@Override
		public void onDashboardDisappear() {
			super.onDashboardDisappear();
			System.out.println("Application.onDashboardDisappear()");
		}

		@Override
		public void onChallengeStart(String challengeModeIdentifier, Contender contender, HashMap<String, String> data) {

			super.onChallengeStart(challengeModeIdentifier, contender, data);
			System.out.println("Application.onChallengeStart()");
		}

		@Override
		public HashMap<String, String> onChallengeCreate(String challengeModeIdentifier) {
			System.out.println("Application.onChallengeCreate()");
			return super.onChallengeCreate(challengeModeIdentifier);
		}

		@Override
		public void onUserLoggedIn() {
			super.onUserLoggedIn();
			System.out.println("Application.onUserLoggedIn()");
			
			// 同步支付订单
			PaymentAPI.getInstance().syncProducts();
		}

		@Override
		public void onUserLoggedOut() {
			super.onUserLoggedOut();
			System.out.println("Application.onUserLoggedOut()");
		}
	};
}
