package com.talvetro.gamecenter.ui;

import android.view.ViewGroup;

public class EditProfileView extends AbstractView {

	public EditProfileView(Profile profile) {
		super(profile);
	}

	@Override
	public void enrichContent(ViewGroup root) {
	}

	public void updateCellphonePanel() {
	}
}
