/*
 * Gives the parser the recipe for a ChallengeMode: getPropertyClass returns a factory for an empty
 * instance and three string properties. Each property is keyed by its JSON name and reads or
 * writes one public field. A fresh table is built on every call.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;

import java.util.HashMap;

/**
 * A challenge mode the developer defined for a game: the server id sent as challengemode_id, the
 * developer's identifier and the title shown in the list of modes.
 */
public class ChallengeMode extends Property {
	public static final String CLASS_NAME = "ChallengeMode";
	private static final long serialVersionUID = -8087371390441906318L;
	private static final String ID = "id";
	private static final String IDENTIFIER = "identifier";
	private static final String TITLE = "title";

	public String id;

	public String identifier;

	public String title;

	public static PropertyClass getPropertyClass() {
		PropertyClass pc = new PropertyClass(ChallengeMode.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new ChallengeMode();
			}
		};

		HashMap<String, AbstractProperty> properties = pc.properties;
		// The key and the property name come from the same constant, so renaming a JSON field
		// means changing only that constant.
		properties.put(ID, new StringProperty(ID) {

			@Override
			public String get(Property res) {
				// The cast to ChallengeMode means that any other Property passed in throws
				// ClassCastException.
				return ((ChallengeMode) res).id;
			}

			@Override
			public void set(Property res, String value) {
				((ChallengeMode) res).id = value;
			}
		});
		properties.put(IDENTIFIER, new StringProperty(IDENTIFIER) {

			@Override
			public String get(Property res) {
				return ((ChallengeMode) res).identifier;
			}

			@Override
			public void set(Property res, String value) {
				((ChallengeMode) res).identifier = value;
			}
		});
		properties.put(TITLE, new StringProperty(TITLE) {

			@Override
			public String get(Property res) {
				return ((ChallengeMode) res).title;
			}

			@Override
			public void set(Property res, String value) {
				((ChallengeMode) res).title = value;
			}
		});
		return pc;
	}
}
