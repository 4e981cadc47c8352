/*
 * Builds its text body once in the constructor, so every getBody call returns the same StringBody.
 * The charset name is placed in the text/plain content type.
 */
package com.talvetro.gc.social.api.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * A text field; a null value is sent empty.
 */
public class StringPart extends Part {

	private final ContentBody mBody;

	public StringPart(String name, String value, String charset) {
		super(name);
		mBody = new StringBody(value == null ? "" : value, ContentType.create("text/plain", charset));
	}

	@Override
	ContentBody getBody() {
		return mBody;
	}
}
