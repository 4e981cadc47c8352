/*
 * Declares Options as an empty Property type that PlayerOptions nests under "options";
 * getResourceClass gives the parsers a factory for it and puts nothing in its properties map.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

/**
 * The player's options as the account calls return them. No option is read on the client yet, so no
 * key is mapped.
 */
public class Options extends Property {
	public static final String CLASS_NAME = "Options";
	private static final long serialVersionUID = 5836120949771650231L;

	public static PropertyClass getResourceClass() {
		return new PropertyClass(Options.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Options();
			}
		};
	}
}
