/*
 * Checked exception for vCard handling, with an optional message.
 */
package com.google.vcard.syncml.pim.vcard;

public class VCardException extends Exception {
	public VCardException() {
		super();
	}

	public VCardException(String message) {
		super(message);
	}	
}
