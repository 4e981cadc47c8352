/*
 * Carries the error text of a failed response; getPropertyClass maps the "error" key onto the
 * errorDetail field.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;

/**
 * The body of a 4xx response, {"result":{"error":"..."}}; errorDetail is what reaches onFail.
 */
public class ServerError extends Property {
	public static final String CLASS_NAME = "ServerError";
	private static final long serialVersionUID = 4319257043520843102L;
	/**
	 * The JSON key and the field name differ; only the property pair below joins "error" to
	 * errorDetail.
	 */
	private static final String ERROR = "error";

	/**
	 * Null when the body has no "error" key.
	 */
	public String errorDetail;

	public static PropertyClass getPropertyClass() {
		PropertyClass pc = new PropertyClass(ServerError.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new ServerError();
			}
		};

		pc.properties.put(ERROR, new StringProperty(ERROR) {

			@Override
			public String get(Property res) {
				return ((ServerError) res).errorDetail;
			}

			@Override
			public void set(Property res, String value) {
				((ServerError) res).errorDetail = value;
			}
		});
		return pc;
	}
}
