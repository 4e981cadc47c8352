package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

/**
 * A message the server pushes for a popup, as parser type 110 returns it. Nothing on the client
 * reads it yet, so no key is mapped.
 */
public class PopupMessage extends Property {
	public static final String CLASS_NAME = "PopupMessage";
	private static final long serialVersionUID = 8961410453378294271L;

	public static PropertyClass getResourceClass() {
		return new PropertyClass(PopupMessage.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new PopupMessage();
			}
		};
	}
}
