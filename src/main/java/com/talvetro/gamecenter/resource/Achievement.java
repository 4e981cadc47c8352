/*
 * Describes how the parser builds an Achievement. getPropertyClass supplies a factory for an empty
 * instance and a table that maps each JSON key to a getter and setter on one public field. The
 * four string fields use StringProperty, while game is a NestedProperty, so the parser knows which
 * class to create for it. The table is rebuilt on every call and holds no state.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;

import java.util.HashMap;

/**
 * An achievement the developer defined for a game: its server id, the developer's identifier, the
 * title and description the achievements screen shows, and the game it belongs to.
 */
public class Achievement extends Property {
	public static final String CLASS_NAME = "Achievement";
	private static final long serialVersionUID = 2289645508106409153L;
	private static final String ID = "id";
	private static final String IDENTIFIER = "identifier";
	private static final String TITLE = "title";
	private static final String DESCRIPTION = "description";
	private static final String GAME = "game";

	public String id;

	public String identifier;

	public String title;

	public String description;

	public Game game;

	public static PropertyClass getPropertyClass() {
		PropertyClass pc = new PropertyClass(Achievement.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Achievement();
			}
		};

		HashMap<String, AbstractProperty> properties = pc.properties;
		// The map key and the property name come from the same constant, so the JSON key and the
		// lookup key always match.
		properties.put(ID, new StringProperty(ID) {

			@Override
			public String get(Property res) {
				// The accessors cast the target to Achievement, so passing another resource type
				// throws ClassCastException.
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
		properties.put(TITLE, new StringProperty(TITLE) {

			@Override
			public String get(Property res) {
				return ((Achievement) res).title;
			}

			@Override
			public void set(Property res, String value) {
				((Achievement) res).title = value;
			}
		});
		properties.put(DESCRIPTION, new StringProperty(DESCRIPTION) {

			@Override
			public String get(Property res) {
				return ((Achievement) res).description;
			}

			@Override
			public void set(Property res, String value) {
				((Achievement) res).description = value;
			}
		});
		// Unlike the string entries, NestedProperty takes the class rather than the key name; the
		// key comes only from the map.
		properties.put(GAME, new NestedProperty(Game.class) {

			@Override
			public Property get(Property res) {
				return ((Achievement) res).game;
			}

			@Override
			public void set(Property res, Property value) {
				((Achievement) res).game = (Game) value;
			}
		});
		return pc;
	}
}
