/*
 * Subtype of VCardException, catchable alone or through its parent type.
 */
package com.google.vcard.syncml.pim.vcard;

public class VCardNestedException extends VCardException {
	public VCardNestedException() {
		super();
	}

	public VCardNestedException(String message) {
		super(message);
	}

}
