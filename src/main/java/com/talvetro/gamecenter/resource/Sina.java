package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.LongProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;

import java.util.HashMap;

/**
 * Sina binding data filled through the property map below. The wire keys token, secret and id map
 * to sinaToken, sinaSecret and sinaId.
 */
public class Sina extends Property {

	private static final long serialVersionUID = -7769830266055585914L;

	private static final String SINA_TOKEN = "token";
	private static final String SINA_SECRET = "secret";
	private static final String SINA_ID = "id";

	// the access_token of sina
	public String sinaToken;
	// the secret of sina
	public String sinaSecret;
	// the uid of sina
	public long sinaId;

	/**
	 * factory returns an empty Sina for the setters to fill. The id key is read through a
	 * LongProperty: uids go beyond the int range.
	 */
	public static final PropertyClass getResourceClass() {

		final PropertyClass pc = new PropertyClass(Sina.class, "Sina") {

			@Override
			public Property factory() {

				return new Sina();
			}
		};

		final HashMap<String, AbstractProperty> properties = pc.properties;

		// all properties below are very simple to understand.
		properties.put(SINA_TOKEN, new StringProperty(SINA_TOKEN) {

			@Override
			public String get(Property p) {

				return ((Sina) p).sinaToken;
			}

			@Override
			public void set(Property p, String value) {

				((Sina) p).sinaToken = value;
			}
		});

		properties.put(SINA_SECRET, new StringProperty(SINA_SECRET) {

			@Override
			public String get(Property p) {

				return ((Sina) p).sinaSecret;
			}

			@Override
			public void set(Property p, String value) {

				((Sina) p).sinaSecret = value;
			}
		});

		properties.put(SINA_ID, new LongProperty(SINA_ID) {

			@Override
			public long get(Property p) {

				return ((Sina) p).sinaId;
			}

			@Override
			public void set(Property p, long value) {

				((Sina) p).sinaId = value;
			}
		});

		return pc;
	}

	/**
	 * Overwrites all three fields from another Sina. A null argument throws NullPointerException
	 * before anything changes.
	 */
	public void copySina(Sina sina) {
		if (sina == null) {

			throw new NullPointerException("security is null");
		}

		this.sinaId = sina.sinaId;
		this.sinaToken = sina.sinaToken;
		this.sinaSecret = sina.sinaSecret;
	}
}
