package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

/**
 * A friendship as parser type 3 returns it. Nothing on the client reads it yet, so no key is
 * mapped.
 */
public class Friendship extends Property {
	public static final String CLASS_NAME = "Friendship";
	private static final long serialVersionUID = 3104476822160412655L;

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(Friendship.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Friendship();
			}
		};
	}
}
