package com.zenvetia.camera;

/**
 * A handler for VCardException also catches this type.
 */
public class VCardNestedException extends VCardException {
	public VCardNestedException() {
		super();
	}

	public VCardNestedException(String message) {
		super(message);
	}

}
