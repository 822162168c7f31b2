package com.google.vcard.syncml.pim.vcard;

import com.google.vcard.syncml.pim.PropertyNode;
import com.google.vcard.syncml.pim.VDataBuilder;
import com.google.vcard.syncml.pim.VNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads vCard 2.1 and 3.0 text. Each BEGIN:VCARD..END:VCARD block becomes one VNode in the
 * builder, with its properties in the order of the text. Folded lines are joined,
 * QUOTED-PRINTABLE values are decoded with their CHARSET, BASE64 values (also the 2.1 form that
 * runs on over the following lines up to a blank line) are kept as one base64 string, and group
 * prefixes such as "item1." are dropped from the names.
 */
public class VCardParser {

	public VCardParser() {
	}

	/**
	 * Returns true when at least one card was read. aCharset decodes QUOTED-PRINTABLE values that
	 * carry no CHARSET parameter. Text outside the cards is skipped; a broken card throws.
	 */
	public boolean parse(String aText, String aCharset, VDataBuilder aBuilder) throws VCardException, IOException {
		if (aText == null || aBuilder == null) {
			return false;
		}

		String[] lines = aText.split("\r\n|\r|\n", -1);
		VNode node = null;
		int count = 0;
		int i = 0;

		while (i < lines.length) {
			String line = lines[i++];

			// Unfold: a line that starts with a space or tab continues the one before it.
			while (i < lines.length && lines[i].length() > 0 && (lines[i].charAt(0) == ' ' || lines[i].charAt(0) == '\t')) {
				line += lines[i++].substring(1);
			}

			if (line.trim().length() == 0) {
				continue;
			}

			int colon = line.indexOf(':');
			if (colon < 0) {
				if (node == null) {
					continue;
				}
				throw new VCardException("Invalid vCard line: " + line);
			}

			String head = line.substring(0, colon).trim();
			String value = line.substring(colon + 1);
			String name = head;
			String params = "";
			int semicolon = head.indexOf(';');
			if (semicolon >= 0) {
				name = head.substring(0, semicolon);
				params = head.substring(semicolon + 1);
			}
			int dot = name.lastIndexOf('.');
			if (dot >= 0) {
				name = name.substring(dot + 1);
			}
			name = name.trim();

			if ("BEGIN".equalsIgnoreCase(name)) {
				if (node != null) {
					throw new VCardNestedException("Nested BEGIN:" + value.trim());
				}
				if ("VCARD".equalsIgnoreCase(value.trim())) {
					node = new VNode();
				}
				continue;
			}

			if (node == null) {
				continue;
			}

			if ("END".equalsIgnoreCase(name)) {
				aBuilder.vNodeList.add(node);
				count++;
				node = null;
				continue;
			}

			if ("VERSION".equalsIgnoreCase(name)) {
				String version = value.trim();
				if (!"2.1".equals(version) && !"3.0".equals(version)) {
					throw new VCardVersionException("Unsupported vCard version: " + version);
				}
				continue;
			}

			PropertyNode prop = new PropertyNode();
			prop.propName = name;
			String encoding = "";
			String charset = aCharset;

			for (String param : params.split(";")) {
				param = param.trim();
				if (param.length() == 0) {
					continue;
				}
				int equal = param.indexOf('=');
				if (equal >= 0) {
					String key = param.substring(0, equal).trim().toUpperCase(Locale.US);
					String paramValue = param.substring(equal + 1).trim();
					if ("TYPE".equals(key)) {
						for (String type : paramValue.split(",")) {
							type = type.replace("\"", "").trim();
							if (type.length() > 0) {
								prop.paramMap_TYPE.add(type);
							}
						}
					} else if ("ENCODING".equals(key)) {
						encoding = paramValue.toUpperCase(Locale.US);
					} else if ("CHARSET".equals(key)) {
						charset = paramValue;
					}
				} else {
					String upper = param.toUpperCase(Locale.US);
					if ("QUOTED-PRINTABLE".equals(upper) || "BASE64".equals(upper) || "B".equals(upper)
							|| "8BIT".equals(upper) || "7BIT".equals(upper)) {
						encoding = upper;
					} else {
						prop.paramMap_TYPE.add(param);
					}
				}
			}

			if ("BASE64".equals(encoding) || "B".equals(encoding)) {
				// The 2.1 form goes on over unindented lines and ends at a blank line.
				while (i < lines.length && lines[i].trim().length() > 0 && lines[i].indexOf(':') < 0) {
					value += lines[i++];
				}
				value = value.replaceAll("\\s", "");
				prop.propValue = value;
				prop.propValue_vector.add(value);
				node.propList.add(prop);
				continue;
			}

			if ("QUOTED-PRINTABLE".equals(encoding)) {
				// A trailing '=' is a soft line break.
				while (value.endsWith("=") && i < lines.length) {
					value = value.substring(0, value.length() - 1) + lines[i++];
				}
				value = decodeQuotedPrintable(value, charset);
			}

			prop.propValue = unescape(value);
			for (String component : splitComponents(value)) {
				prop.propValue_vector.add(unescape(component));
			}
			node.propList.add(prop);
		}

		if (node != null) {
			throw new VCardException("END:VCARD missing");
		}

		return count > 0;
	}

	/**
	 * Splits at every ';' that is not escaped with a backslash; the parts keep their escapes.
	 */
	private static List<String> splitComponents(String aValue) {
		List<String> components = new ArrayList<String>();
		StringBuilder current = new StringBuilder();

		for (int k = 0; k < aValue.length(); k++) {
			char c = aValue.charAt(k);
			if (c == '\\' && k + 1 < aValue.length()) {
				current.append(c).append(aValue.charAt(++k));
			} else if (c == ';') {
				components.add(current.toString());
				current.setLength(0);
			} else {
				current.append(c);
			}
		}
		components.add(current.toString());

		return components;
	}

	/**
	 * Resolves the text escapes \n, \N, \, \; and \\.
	 */
	private static String unescape(String aValue) {
		StringBuilder result = new StringBuilder();

		for (int k = 0; k < aValue.length(); k++) {
			char c = aValue.charAt(k);
			if (c == '\\' && k + 1 < aValue.length()) {
				char next = aValue.charAt(++k);
				if (next == 'n' || next == 'N') {
					result.append('\n');
				} else if (next == ',' || next == ';' || next == '\\') {
					result.append(next);
				} else {
					result.append(c).append(next);
				}
			} else {
				result.append(c);
			}
		}

		return result.toString();
	}

	/**
	 * Turns =XX sequences into bytes and reads the bytes in aCharset (UTF-8 when it is missing or
	 * unknown). An '=' not followed by two hex digits is kept as it is.
	 */
	private static String decodeQuotedPrintable(String aValue, String aCharset) {
		Charset charset = Charset.forName("UTF-8");
		try {
			if (aCharset != null && aCharset.length() > 0) {
				charset = Charset.forName(aCharset);
			}
		} catch (IllegalArgumentException e) {
			// Unknown charset names fall back to UTF-8.
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int k = 0; k < aValue.length(); k++) {
			char c = aValue.charAt(k);
			if (c == '=' && k + 2 < aValue.length()
					&& Character.digit(aValue.charAt(k + 1), 16) >= 0
					&& Character.digit(aValue.charAt(k + 2), 16) >= 0) {
				bytes.write(Character.digit(aValue.charAt(k + 1), 16) * 16 + Character.digit(aValue.charAt(k + 2), 16));
				k += 2;
			} else {
				byte[] raw = String.valueOf(c).getBytes(charset);
				bytes.write(raw, 0, raw.length);
			}
		}

		return new String(bytes.toByteArray(), charset);
	}
}
