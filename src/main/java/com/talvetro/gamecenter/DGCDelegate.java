/*
 * Callback base class whose handlers do nothing by default. Games subclass it, override only the
 * events they need and pass the instance to DGC.initialize.
 */
package com.talvetro.gamecenter;

import java.util.HashMap;

/**
 * gamecenter重要事件的回调监听
 */
public class DGCDelegate {
	
	// gc认证完成后的回调
	public void onUserLoggedIn(){
		
	}
	
	// 用户登出后的回调
	public void onUserLoggedOut(){
		
	}
	
	// 仪表盘出现后的回调
	public void onDashboardAppear(){
		
	}
	
	// 仪表盘消失后的回调
	public void onDashboardDisappear(){
		
	}
	
	// 新浪微博状态更新后的回调
	public void onSinaStatusUpdated(){
		
	}
	
	/**
	 * 比赛创建时的回调，游戏应接收并返回比赛数据，这些数据将决定赛制及比赛的数据
	 */
	public HashMap<String, String> onChallengeCreate(String matchId){
		// Unless a subclass overrides this, it returns null, so no challenge data is supplied.
		return null;
	}
	
	/**
	 * 比赛开始是的回调，网络游戏应在此回调内联网作准备
	 * @param matchId
	 * @param contender 挑战者
	 * @param params
	 */
	public void onChallengeStart(String matchId, Contender contender, HashMap<String, String> params){
		
	}
}
