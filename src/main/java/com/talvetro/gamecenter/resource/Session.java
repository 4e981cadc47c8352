/*
 * Holds the session id the server hands out; getResourceClass maps the "session_id" key onto the
 * field of the same name.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;

/**
 * A session started by Account.startSession. Once DGCInternal holds it, every request sends
 * "Cookie: session_id=...".
 */
public class Session extends Property {
	public static final String CLASS_NAME = "Session";
	private static final long serialVersionUID = -3520915537180443418L;
	private static final String SESSION_ID = "session_id";

	/**
	 * The field keeps the snake-case JSON name, so the key constant and the field name match.
	 */
	public String session_id;

	public static PropertyClass getResourceClass() {
		PropertyClass pc = new PropertyClass(Session.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Session();
			}
		};

		// The only entry, so any other key in the session answer has no setter here.
		pc.properties.put(SESSION_ID, new StringProperty(SESSION_ID) {

			@Override
			public String get(Property res) {
				return ((Session) res).session_id;
			}

			@Override
			public void set(Property res, String value) {
				((Session) res).session_id = value;
			}
		});
		return pc;
	}
}
