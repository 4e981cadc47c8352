package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;

import java.util.HashMap;

/**
 * An achievement the developer defined for a game: its server id and the developer's identifier.
 */
public class Achievement extends Property {
	public static final String CLASS_NAME = "Achievement";
	private static final long serialVersionUID = 2289645508106409153L;
	private static final String ID = "id";
	private static final String IDENTIFIER = "identifier";

	public String id;

	public String identifier;

	public static PropertyClass getPropertyClass() {
		PropertyClass pc = new PropertyClass(Achievement.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Achievement();
			}
		};

		HashMap<String, AbstractProperty> properties = pc.properties;
		properties.put(ID, new StringProperty(ID) {

			@Override
			public String get(Property res) {
				return ((Achievement) res).id;
			}

			@Override
			public void set(Property res, String value) {
				((Achievement) res).id = value;
			}
		});
		properties.put(IDENTIFIER, new StringProperty(IDENTIFIER) {

			@Override
			public String get(Property res) {
				return ((Achievement) res).identifier;
			}

			@Override
			public void set(Property res, String value) {
				((Achievement) res).identifier = value;
			}
		});
		return pc;
	}
}
