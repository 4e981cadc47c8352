/*
 * Paints, for Start's screen shots, a readable form of what each shown WebView last loaded,
 * because Robolectric's WebView draws nothing. draw walks the view tree from a window root, and
 * for each WebView it fills the area white and writes the page text wrapped to the area's width.
 * page supplies that text: it fetches the last loaded URL over HttpURLConnection, which Start.open
 * routes through the http.proxy properties, or it returns the data given to loadDataWithBaseURL.
 * text reduces the HTML to plain lines.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part of a WebView, which under Robolectric loads and draws nothing: in a shot, the page
 * that a WebView last loaded (its URL fetched as a browser does, through the proxy setting, else the
 * data it was given) is drawn over the view as plain lines of text.
 */
final class HostWebView {

	private HostWebView() {
	}

	/** Draws the pages of the WebViews under v on c, which is in v's window's coordinates. */
	static void draw(View v, Canvas c) {
		// A hidden view hides its whole subtree, so nothing under it is painted.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof WebView) {
			int[] at = new int[2];
			v.getLocationInWindow(at);
			int width = v.getWidth(), height = v.getHeight();
			// Example: a parent at window (0, 100) sized 480x700, margins of 10 on every side, and
			// an earlier sibling whose bottom is 200. Then top = max(10, 210) = 210, the page
			// starts at (10, 310) and it is 460x480.
			if (width == 0) {
				// Robolectric's WebView measures and lays out as 0x0: the page takes the room that the
				// views before it leave in its parent
				ViewGroup parent = (ViewGroup) v.getParent();
				// The casts require a ViewGroup parent and margin layout params; anything else
				// throws here.
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
				int top = lp.topMargin;
				// Only the siblings before v are walked, and the lowest of their bottom edges plus
				// v's top margin is taken.
				for (int i = 0; parent.getChildAt(i) != v; i++) {
					top = Math.max(top, parent.getChildAt(i).getBottom() + lp.topMargin);
				}
				parent.getLocationInWindow(at);
				at[0] += lp.leftMargin;
				at[1] += top;
				width = parent.getWidth() - lp.leftMargin - lp.rightMargin;
				height = parent.getHeight() - top - lp.bottomMargin;
			}
			float density = v.getResources().getDisplayMetrics().density;
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			c.drawRect(at[0], at[1], at[0] + width, at[1] + height, paint);
			paint.setColor(Color.BLACK);
			// Sizes follow the density, which is 1 under Start's mdpi qualifier, giving 16 px text
			// and 6 px padding.
			paint.setTextSize(16 * density);
			float pad = 6 * density, y = at[1] + pad;
			for (String line : text(page((WebView) v)).split("\n")) {
				// Each pass draws the piece of the line that fits and moves y down by the font
				// spacing. Once y reaches the bottom edge, no more pieces are drawn, of this line
				// or of any later one.
				for (int start = 0; start < line.length() && y < at[1] + height; y += paint.getFontSpacing()) {
					// breakText counts the characters that fit in the width minus both paddings.
					// The minimum of 1 keeps start moving even when not one character fits, which
					// would otherwise never end.
					int n = Math.max(1, paint.breakText(line, start, line.length(), true, width - 2 * pad, null));
					// y is the top of the text line; ascent is negative, so subtracting it puts
					// the baseline below that top.
					c.drawText(line, start, start + n, at[0] + pad, y - paint.ascent(), paint);
					start += n;
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				draw(((ViewGroup) v).getChildAt(i), c);
			}
		}
	}

	/** The page w last loaded: its URL fetched as a browser does, else the data it was given. */
	static String page(WebView w) {
		// The shadow records the last loadUrl and the last loadDataWithBaseURL; a recorded URL
		// takes precedence over data.
		ShadowWebView s = Shadow.extract(w);
		if (s.getLastLoadedUrl() != null) {
			try {
				// a browser escapes what a URL may not hold as it is
				StringBuilder url = new StringBuilder();
				// Each UTF-8 byte outside printable ASCII, or in the listed set, becomes %XX: a
				// space becomes %20, and é (bytes C3 A9) becomes %C3%A9. % itself is kept, so
				// escapes already in the URL pass through unchanged.
				for (byte b : s.getLastLoadedUrl().getBytes(StandardCharsets.UTF_8)) {
					char ch = (char) (b & 0xff);
					url.append(ch > ' ' && ch < 0x7f && "<>\"{}|\\^`".indexOf(ch) < 0 ? String.valueOf(ch)
							: String.format("%%%02X", (int) ch));
				}
				// The connection honours the http.proxyHost and http.proxyPort properties that
				// Start.open sets, so an http URL naming any host reaches the local server.
				HttpURLConnection con = (HttpURLConnection) new URL(url.toString()).openConnection();
				con.setConnectTimeout(5000);
				con.setReadTimeout(5000);
				// Statuses of 400 and above are read from the error stream, so an error page is
				// shown as text too.
				InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				in.close();
				return out.toString(StandardCharsets.UTF_8);
			} catch (Exception e) {
				// Any failure, including a 5 s timeout, becomes one line of text with the
				// exception, drawn like a page.
				return "网页无法打开: " + e;
			}
		}
		// With neither a URL nor data the result is the empty string, which draw turns into no
		// drawn lines.
		return s.getLastLoadDataWithBaseURL() != null ? s.getLastLoadDataWithBaseURL().data : "";
	}

	/**
	 * Example: "<p>A &amp; B</p><p></p>C" becomes "<p>A &amp; B\n<p>\nC", then "A &amp; B\n\nC",
	 * then "A & B\n\nC", and the blank run collapses to "A & B\nC".
	 */
	private static String text(String html) {
		// &amp; is decoded last, so "&amp;lt;" ends as the text "&lt;" and not as "<".
		return html.replaceAll("(?i)<br\\s*/?>|</(p|h\\d|div|tr|li|title)>", "\n").replaceAll("<[^>]*>", "")
				.replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", " ").replace("&amp;", "&")
				.replaceAll("\n\\s*\n+", "\n").trim();
	}
}
