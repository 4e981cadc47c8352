package com.talvetro.gamecenter.ui;

import android.view.ViewGroup;

public class FaceToFaceView extends AbstractView {

	public FaceToFaceView(Profile profile) {
		super(profile);
	}

	@Override
	public void enrichContent(ViewGroup root) {
	}
}
