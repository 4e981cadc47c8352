/*
 * Base of the parts MultipartEntity adds by name. getBody is package-private, so only classes in
 * this package can supply bodies.
 */
package com.talvetro.gc.social.api.multipart;

import org.apache.http.entity.mime.content.ContentBody;

/**
 * One named part of a multipart/form-data body.
 */
public abstract class Part {

	private final String mName;

	protected Part(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/**
	 * @return the part's content as written by httpmime
	 */
	abstract ContentBody getBody();
}
