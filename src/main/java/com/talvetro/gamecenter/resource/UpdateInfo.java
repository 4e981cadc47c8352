/*
 * Holds the answer of the update check; getResourceClass maps its one key, "url", onto the url
 * field.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;

/**
 * Result of the client update check; url is where the client is downloaded.
 */
public class UpdateInfo extends Property {
	public static final String CLASS_NAME = "UpdateInfo";
	private static final long serialVersionUID = 6652372440174805279L;
	private static final String URL = "url";

	/**
	 * Null when the answer has no url; nothing here checks whether it is a valid address.
	 */
	public String url;

	public static PropertyClass getResourceClass() {
		PropertyClass pc = new PropertyClass(UpdateInfo.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new UpdateInfo();
			}
		};

		// A single string property, so any other key in the answer has no setter here.
		pc.properties.put(URL, new StringProperty(URL) {

			@Override
			public String get(Property res) {
				return ((UpdateInfo) res).url;
			}

			@Override
			public void set(Property res, String value) {
				((UpdateInfo) res).url = value;
			}
		});
		return pc;
	}
}
