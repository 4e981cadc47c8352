package com.talvetro.gamecenter.ui;

import android.view.ViewGroup;

import com.talvetro.gamecenter.resource.Game;

public class GameDetailView extends AbstractView {

	public GameDetailView(Profile profile, Game game) {
		super(profile);
	}

	@Override
	public void enrichContent(ViewGroup root) {
	}
}
