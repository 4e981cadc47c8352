/*
 * Holds the account's bound phone and its pay-password switch, and lets one Security take over
 * another's values. getResourceClass maps "phone" to a string field and "pay_security_required" to
 * a boolean one; copySecurity copies both fields across.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.BooleanProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;

import java.util.HashMap;

/**
 * The account's security settings: the bound cellphone and whether a payment asks for the password.
 */
public class Security extends Property {
	public static final String CLASS_NAME = "Security";
	private static final long serialVersionUID = -1180532264985427045L;
	private static final String PHONE = "phone";
	/**
	 * The JSON key is snake case while the field is paySecurityRequired; the only link between
	 * them is the getter and setter below.
	 */
	private static final String PAY_SECURITY_REQUIRED = "pay_security_required";

	public String phone;

	/**
	 * False unless the response sets it, so a missing key reads as payments not asking for the
	 * password.
	 */
	public boolean paySecurityRequired;

	public static PropertyClass getResourceClass() {
		PropertyClass pc = new PropertyClass(Security.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Security();
			}
		};

		HashMap<String, AbstractProperty> properties = pc.properties;
		properties.put(PHONE, new StringProperty(PHONE) {

			@Override
			public String get(Property res) {
				return ((Security) res).phone;
			}

			@Override
			public void set(Property res, String value) {
				((Security) res).phone = value;
			}
		});
		properties.put(PAY_SECURITY_REQUIRED, new BooleanProperty(PAY_SECURITY_REQUIRED) {

			@Override
			public boolean get(Property res) {
				return ((Security) res).paySecurityRequired;
			}

			@Override
			public void set(Property res, boolean value) {
				((Security) res).paySecurityRequired = value;
			}
		});
		return pc;
	}

	/**
	 * Overwrites both fields from another Security. A null argument throws NullPointerException
	 * before anything changes.
	 */
	public void copySecurity(Security security) {
		if (security == null) {
			throw new NullPointerException("security is null");
		}

		// Both fields are taken as they are, so a null phone in the source clears this one.
		this.phone = security.phone;
		this.paySecurityRequired = security.paySecurityRequired;
	}
}
