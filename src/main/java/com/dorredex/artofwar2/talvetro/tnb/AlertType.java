/*
 * An empty type; with only a protected constructor, only subclasses or same-package code can
 * create one.
 */
package com.dorredex.artofwar2.talvetro.tnb;

/**
 * Type of an Alert. Alert only stores it and hands it back, so it carries nothing.
 */
public class AlertType {

	protected AlertType() {
	}
}
