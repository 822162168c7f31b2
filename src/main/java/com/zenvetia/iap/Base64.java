package com.zenvetia.iap;

/** Base64 for the billing signatures and the vCard photos, on android.util.Base64. */
public class Base64 {
	private Base64() {
	}

	/** Encodes to one line of standard base64, with padding and no line breaks. */
	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	/** Decodes standard base64; whitespace and line breaks are skipped, any other stray character is an error. */
	public static byte[] decode(String s) throws Base64DecoderException {
		String text = s.replaceAll("\\s", "");
		if (!text.matches("[A-Za-z0-9+/]*={0,2}")) {
			throw new Base64DecoderException("Bad base64 character");
		}
		try {
			return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
