/*
 * Declares Related as an empty Property type; getPropertyClass gives the parsers a factory for it
 * under that name and leaves its properties map empty.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

/**
 * Registered for name lookup only; nothing on the client builds or reads it yet.
 */
public class Related extends Property {
	public static final String CLASS_NAME = "Related";
	private static final long serialVersionUID = 7745961017519361364L;

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(Related.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Related();
			}
		};
	}
}
