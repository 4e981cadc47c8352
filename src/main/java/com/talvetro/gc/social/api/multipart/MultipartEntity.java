/*
 * Adapts httpmime's builder to a constructor that takes a fixed array of parts. Parts are added in
 * array order, and every HttpEntity call goes to the built entity, so length, content type with
 * its boundary, and writing all come from it.
 */
package com.talvetro.gc.social.api.multipart;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A multipart/form-data request body made of the given parts, in their order, with a random
 * boundary named in its Content-Type. The parameters are accepted for the callers' sake; the
 * body needs none of them.
 */
public class MultipartEntity implements HttpEntity {

	private final HttpEntity mEntity;

	public MultipartEntity(Part[] parts, HttpParams params) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		// UTF-8 is used for part names and file names in the part headers.
		builder.setCharset(Consts.UTF_8);
		// getBody is called once per part, during construction. A file part still reads its source
		// at write time, so its data is taken when the body is sent.
		for (Part part : parts) {
			builder.addPart(part.getName(), part.getBody());
		}
		// The built entity is fixed from here on; no part can be added later.
		mEntity = builder.build();
	}

	public boolean isRepeatable() {
		return mEntity.isRepeatable();
	}

	public boolean isChunked() {
		return mEntity.isChunked();
	}

	public long getContentLength() {
		return mEntity.getContentLength();
	}

	public Header getContentType() {
		return mEntity.getContentType();
	}

	public Header getContentEncoding() {
		return mEntity.getContentEncoding();
	}

	public InputStream getContent() throws IOException {
		return mEntity.getContent();
	}

	public void writeTo(OutputStream out) throws IOException {
		mEntity.writeTo(out);
	}

	public boolean isStreaming() {
		return mEntity.isStreaming();
	}

	@SuppressWarnings("deprecation")
	public void consumeContent() throws IOException {
		mEntity.consumeContent();
	}
}
