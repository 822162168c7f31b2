package com.zenvetia.iap;

/** Thrown by {@link Base64#decode} when the text is not valid base64. */
public class Base64DecoderException extends Exception {
	public Base64DecoderException() {
		super();
	}

	public Base64DecoderException(String message) {
		super(message);
	}
}
