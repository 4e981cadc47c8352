/*
 * Serves an in-memory byte array as a PartSource. Each stream starts at the first byte, so a part
 * can be written more than once.
 */
package com.talvetro.gc.social.api.multipart;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * File data held in memory.
 */
public class ByteArrayPartSource implements PartSource {

	private final String mFileName;
	private final byte[] mBytes;

	public ByteArrayPartSource(String fileName, byte[] bytes) {
		mFileName = fileName;
		mBytes = bytes;
	}

	public long getLength() {
		// A null array makes this throw NullPointerException.
		return mBytes.length;
	}

	public String getFileName() {
		return mFileName;
	}

	public InputStream createInputStream() {
		return new ByteArrayInputStream(mBytes);
	}
}
