/*
 * Lets a file part read its bytes again for each write, because createInputStream hands out a new
 * stream on each call.
 */
package com.talvetro.gc.social.api.multipart;

import java.io.IOException;
import java.io.InputStream;

/**
 * The data of a file part.
 */
public interface PartSource {

	long getLength();

	String getFileName();

	/**
	 * @return a fresh stream over the whole data
	 */
	InputStream createInputStream() throws IOException;
}
