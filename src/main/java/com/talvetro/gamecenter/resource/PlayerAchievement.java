package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

/**
 * The player's progress on one achievement, as parser types 13, 14 and 112 return it. Nothing on
 * the client reads it yet, so no key is mapped.
 */
public class PlayerAchievement extends Property {
	public static final String CLASS_NAME = "PlayerAchievement";
	private static final long serialVersionUID = -4917358811645092766L;

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(PlayerAchievement.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new PlayerAchievement();
			}
		};
	}
}
