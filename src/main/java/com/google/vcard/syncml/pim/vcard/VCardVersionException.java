/*
 * Subtype of VCardException, catchable alone or through its parent type.
 */
package com.google.vcard.syncml.pim.vcard;

public class VCardVersionException extends VCardException{
	public VCardVersionException() {
		super();
	}	

	public VCardVersionException(String message) {
		super(message);
	}
}
