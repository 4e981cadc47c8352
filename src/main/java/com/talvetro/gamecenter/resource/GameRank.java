/*
 * Declares GameRank as an empty Property type: its PropertyClass only gives the parsers a factory
 * for new instances under the name GameRank, and adds no entry to properties.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

/**
 * A game's ranking as parser type 101 returns it. Nothing on the client reads it yet, so no key is
 * mapped.
 */
public class GameRank extends Property {
	public static final String CLASS_NAME = "GameRank";
	private static final long serialVersionUID = -6470716473905452866L;

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(GameRank.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new GameRank();
			}
		};
	}
}
