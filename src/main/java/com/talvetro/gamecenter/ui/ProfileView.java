package com.talvetro.gamecenter.ui;

import android.view.ViewGroup;

import com.talvetro.gamecenter.resource.Player;

public class ProfileView extends AbstractView {

	public ProfileView(Profile profile, Player player) {
		super(profile);
	}

	@Override
	public void enrichContent(ViewGroup root) {
	}
}
