package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

/**
 * The player's coin balance as parser type 116 returns it. Nothing on the client reads it yet, so
 * no key is mapped.
 */
public class Coins extends Property {
	public static final String CLASS_NAME = "Coins";
	private static final long serialVersionUID = -2264703518839740617L;

	public static PropertyClass getResourceClass() {
		return new PropertyClass(Coins.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Coins();
			}
		};
	}
}
