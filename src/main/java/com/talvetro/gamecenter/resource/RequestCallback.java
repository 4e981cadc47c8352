/*
 * Every request in these classes passes its failure text to this one method.
 */
package com.talvetro.gamecenter.resource;

/**
 * Base of the resource callbacks; each sub-interface adds the onSuccess that carries its result.
 */
public interface RequestCallback {
	public void onFail(String reason);
}
