package com.talvetro.gamecenter.ui;

import android.view.ViewGroup;

import com.talvetro.gamecenter.resource.Leaderboard;

public class LeaderboardView extends AbstractView {

	public LeaderboardView(Profile profile, Leaderboard leaderboard) {
		super(profile);
	}

	@Override
	public void enrichContent(ViewGroup root) {
	}
}
