/*
 * Wraps a PartSource in an httpmime body that is streamed as raw binary. The length and file name
 * come from the source, and every write opens a new stream from it.
 */
package com.talvetro.gc.social.api.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.ContentBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file field, sent as application/octet-stream with the source's file name.
 */
public class FilePart extends Part {

	private final PartSource mSource;

	public FilePart(String name, PartSource source) {
		super(name);
		mSource = source;
	}

	@Override
	ContentBody getBody() {
		return new AbstractContentBody(ContentType.APPLICATION_OCTET_STREAM) {
			public String getFilename() {
				return mSource.getFileName();
			}

			public String getTransferEncoding() {
				return MIME.ENC_BINARY;
			}

			// Must match the number of bytes the stream yields, because the entity's total length
			// is summed from this value.
			public long getContentLength() {
				return mSource.getLength();
			}

			public void writeTo(OutputStream out) throws IOException {
				// The stream is closed in finally even when writing fails. The 4 KB buffer keeps
				// memory use fixed whatever the file size.
				InputStream in = mSource.createInputStream();
				try {
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			}
		};
	}
}
