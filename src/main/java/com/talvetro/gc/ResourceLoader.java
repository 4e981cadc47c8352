/*
 * Loads drawables and the text of the assets/channel.txt file through the Resources of the Context
 * given at construction. Both methods report failure by returning null rather than throwing: a
 * missing drawable id is logged, and an I/O error while reading the asset is silently dropped.
 */
package com.talvetro.gc;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceLoader {

	private Context mContext;

	/**
	 * Taken once in the constructor; getDrawable reads through it, while readChannelIdentifier
	 * asks the Context for its Resources again.
	 */
	private Resources mServiceResources;


	public ResourceLoader(Context context) {
		mContext = context;
		mServiceResources = mContext.getResources();
	}

	public Drawable getDrawable(int id) {
		Drawable drawable = null;
		Resources res = mServiceResources;
		try {
			// Resources.NotFoundException is unchecked, so catching it here is what turns a bad id
			// into a logged null return instead of a crash.
			drawable = res.getDrawable(id);
		} catch (Resources.NotFoundException e) {
			Log.e("DGC", "resource id " + id
					+ " not found, please place this drawble to your package resource folder");
		}
		return drawable;
	}

	/**
	 * channel.txt MUST BE placed in [your package name]/assets/channel.txt
	 * @return channel file content, or NULL if anything error
	 */
	public String readChannelIdentifier()
	{
		AssetManager asset = this.mContext.getResources().getAssets();
		InputStream in = null;
		ByteArrayOutputStream out = null;
		try
		{
			in = asset.open("channel.txt");
			// Reads in 32-byte chunks, so a 70-byte file takes reads of 32, 32 and 6 bytes, then a
			// read returning -1 ends the loop.
			byte buffer[] = new byte[32];
			int len = in.read(buffer);
			out = new ByteArrayOutputStream(32);
			while(len>0)
			{
				out.write(buffer, 0, len);
				len=in.read(buffer);
			}
			// Decodes the bytes with the platform default charset, so a non-ASCII channel file may
			// decode differently across devices.
			return out.toString();
		} catch (IOException e) {
			// A missing channel.txt also ends here, since the FileNotFoundException thrown by
			// asset.open is an IOException.
			return null;
		} finally {
			// Each stream is closed on its own, and close errors are ignored so they cannot
			// replace the value already being returned.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
