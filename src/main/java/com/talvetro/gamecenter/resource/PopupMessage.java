/*
 * Fetches the server's popup messages for the current player and describes one message for the
 * parser. listPopupMessages starts a JsonRequest on the popupmessages path and passes the parsed
 * list straight to the callback, with no wrapper type in between. getResourceClass maps the
 * "content" and "url" keys to the two string fields.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;
import com.talvetro.gc.request.JsonRequest;

import java.util.HashMap;
import java.util.List;

/**
 * A message the server pushes for a popup, as parser type 110 returns it: its text and the
 * navigation URL that PopupNavigator opens, e.g. "players/42/home" for a friend request.
 */
public class PopupMessage extends Property {
	public static final String CLASS_NAME = "PopupMessage";
	private static final long serialVersionUID = 8961410453378294271L;
	private static final String CONTENT = "content";
	private static final String URL = "url";

	public String content;

	/**
	 * Kept as the raw string from the response; nothing here checks its form.
	 */
	public String url;

	/**
	 * Unlike the other callbacks here, success carries a bare List rather than a Property.
	 */
	public interface ListPopupMessagesCallback extends RequestCallback {
		public void onSuccess(List<PopupMessage> messages);
	}

	/**
	 * 请求弹出消息: the messages for the current player that it has not fetched yet.
	 */
	public static void listPopupMessages(final ListPopupMessagesCallback cb) {
		new JsonRequest() {

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_POPUPMESSAGES;
			}

			@Override
			public String getPath() {
				return "popupmessages";
			}

			@Override
			public HashMap<String, String> getData() {
				// No parameter map is built; unlike the other requests, this one sends no
				// player_id.
				return null;
			}

			// The cast is unchecked: any List passes it, and a wrong element type would only fail
			// when an element is read as a PopupMessage.
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object obj) {
				if (cb != null)
					cb.onSuccess((List<PopupMessage>) obj);
			}

			@Override
			public void onFail(String info) {
				if (cb != null)
					cb.onFail(info);
			}
		}.makeRequest();
	}

	public static PropertyClass getResourceClass() {
		PropertyClass pc = new PropertyClass(PopupMessage.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new PopupMessage();
			}
		};
		HashMap<String, AbstractProperty> properties = pc.properties;
		properties.put(CONTENT, new StringProperty(CONTENT) {

			@Override
			public String get(Property res) {
				return ((PopupMessage) res).content;
			}

			@Override
			public void set(Property res, String value) {
				((PopupMessage) res).content = value;
			}
		});
		properties.put(URL, new StringProperty(URL) {

			@Override
			public String get(Property res) {
				return ((PopupMessage) res).url;
			}

			@Override
			public void set(Property res, String value) {
				((PopupMessage) res).url = value;
			}
		});
		return pc;
	}
}
