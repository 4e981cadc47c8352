/*
 * Declares GameStatus as an empty Property type; getResourceClass returns a PropertyClass whose
 * factory builds a fresh GameStatus under that name, with nothing put in its properties map.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

/**
 * A game's status as parser type 102 returns it. Nothing on the client reads it yet, so no key is
 * mapped.
 */
public class GameStatus extends Property {
	public static final String CLASS_NAME = "GameStatus";
	private static final long serialVersionUID = 1859127386722468016L;

	public static PropertyClass getResourceClass() {
		return new PropertyClass(GameStatus.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new GameStatus();
			}
		};
	}
}
