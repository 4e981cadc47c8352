/*
 * Only subclasses or same-package code can create one.
 */
package com.dorredex.artofwar2.talvetro.tnb;

/**
 * Indicator item of an Alert. Alert neither stores nor shows one, so it has no view of its own.
 */
public class Gauge extends Item {

	protected Gauge() {
	}
}
