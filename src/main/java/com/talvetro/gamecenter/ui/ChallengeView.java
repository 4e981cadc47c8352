package com.talvetro.gamecenter.ui;

import android.view.ViewGroup;

import com.talvetro.gamecenter.resource.Game;

public class ChallengeView extends AbstractView {

	public ChallengeView(Profile profile, Game game) {
		super(profile);
	}

	@Override
	public void enrichContent(ViewGroup root) {
	}
}
