/*
 * Static entry point that forwards every game-center call to the DGCInternal singleton. Arguments
 * pass through unchanged and results come straight back, and this class keeps no state of its own.
 * initialize hands over the activity, the settings and the DGCDelegate that receives events.
 */
package com.talvetro.gamecenter;

import android.app.Activity;

import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gc.DGCInternal;

/**
 * Android平台的Gamecenter接入统一入口
 */
public class DGC {
	
	public static void initialize(Activity context, DGCSettings settings, DGCDelegate delegate){
		// The fourth argument is fixed to true for every caller of this entry point.
		DGCInternal.getInstance().initialize(context, settings, delegate, true);
	}
	
	public static boolean isPlayerAuthenticated() {
		return DGCInternal.getInstance().isAuthorized();
	}

	public static void showDashboard() {
		DGCInternal.getInstance().showDashboard();
	}

	/**
	 * The boolean is whatever DGCInternal reports for this leaderboard id, unchanged.
	 */
	public static boolean showLeaderboard(String leaderboardId) {
		return DGCInternal.getInstance().showLeaderboard(leaderboardId);
	}
	
	public static void showLeaderboards() {
		DGCInternal.getInstance().showLeaderboards();
	}

	public static void showAchievements() {
		DGCInternal.getInstance().showAchievements();
	}
	
	public static void showChallenges() {
		DGCInternal.getInstance().showChallenges();
	}
	
	public static void finishChallenge(int code) {
		DGCInternal.getInstance().finishChallenge(code);
	}

	public static void reportScore(int score, String leaderboardId) {
		DGCInternal.getInstance().reportScore(score, leaderboardId);
	}

	public static void updateAchievement(float percent, String achievementId) {
		DGCInternal.getInstance().updateAchievement(percent, achievementId);
	}
	
	/**
	 * Forwards the text to postSinaWeiboMsg as given, with no checks here.
	 */
	public static void updateSinaStatus(String msg){
		DGCInternal.getInstance().postSinaWeiboMsg(msg);
	}
	
	public static void logout(){
		DGCInternal.getInstance().logout();
	}
	
	public static Player getCurrentPlayer(){
		return DGCInternal.getInstance().getCurrentPlayer();
	}
	
	/**
	 * Lets the game pass a different activity to DGCInternal.setCurrActivity, apart from the one
	 * given to initialize.
	 */
	public static void setCurrentActivity(Activity act){
		DGCInternal.getInstance().setCurrActivity(act);
	}
}
