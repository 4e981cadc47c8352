/*
 * Bundles the three parts of an account answer into one object. getResourceClass registers
 * "player", "options" and "security" as nested Properties of the types Player, Options and
 * Security. Each key has its own get and set pair that casts the target to PlayerOptions, so the
 * parser can fill the fields in any order.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

import java.util.HashMap;

/**
 * What the account create and update calls return: the player with its options and security.
 */
public class PlayerOptions extends Property {
	public static final String CLASS_NAME = "PlayerOptions";
	private static final long serialVersionUID = 7946640016519383542L;
	private static final String PLAYER = "player";
	private static final String OPTIONS = "options";
	private static final String SECURITY = "security";

	/**
	 * Each of these stays null when its key is absent from the answer, since only the matching
	 * setter assigns it.
	 */
	public Player player;

	public Options options;

	public Security security;

	public static PropertyClass getResourceClass() {
		PropertyClass pc = new PropertyClass(PlayerOptions.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new PlayerOptions();
			}
		};

		HashMap<String, AbstractProperty> properties = pc.properties;
		properties.put(PLAYER, new NestedProperty(Player.class) {

			@Override
			public Property get(Property res) {
				return ((PlayerOptions) res).player;
			}

			@Override
			public void set(Property res, Property value) {
				((PlayerOptions) res).player = (Player) value;
			}
		});
		properties.put(OPTIONS, new NestedProperty(Options.class) {

			@Override
			public Property get(Property res) {
				return ((PlayerOptions) res).options;
			}

			@Override
			public void set(Property res, Property value) {
				((PlayerOptions) res).options = (Options) value;
			}
		});
		// The security part comes as its own Security object; Security.copySecurity copies its two
		// fields into another instance.
		properties.put(SECURITY, new NestedProperty(Security.class) {

			@Override
			public Property get(Property res) {
				return ((PlayerOptions) res).security;
			}

			@Override
			public void set(Property res, Property value) {
				((PlayerOptions) res).security = (Security) value;
			}
		});
		return pc;
	}
}
