/*
 * Static helpers that turn contact fields into Android intents for calling, email, SMS, maps and
 * web pages. List overloads join their values into one string and go through the same URI building
 * as the single value forms. A null string argument throws before any intent is built.
 */
package com.zenvetia.bcr.worldcard.managers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;

/**
 * Console doing some actions for user interactions.
 */
public class ActionManager {
	public static void doActionIntentPhone(Context aContext, String aPhone) {
		String phone = aPhone;
		// Uri.parse would treat '#' as the start of a fragment; it becomes ',' so it stays in the
		// number, where a comma marks a dial pause.
		phone = phone.replace('#', ',');

		try {
			// ACTION_CALL places the call directly and can be refused, for example without call
			// permission; any exception falls back to ACTION_DIAL, which only opens the dialer
			// with the number filled in.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			aContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("ZenveTia", "Exception1=" + e.getMessage());

			try {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				aContext.startActivity(intent);
			} catch (Exception e0) {
				e0.printStackTrace();
				Log.i("ZenveTia", "Exception0=" + e0.getMessage());
			}
		}
	}

	/**
	 * Numbers are joined with commas, so ["123","456"] becomes "tel:123,456" and the later numbers
	 * follow pauses. The call falls back to the dialer as in the single-number version.
	 */
	public static void doActionIntentPhone(Context aContext, ArrayList<String> aPhones) {
		String phone = "";

		for (String temp : aPhones) {
			if (StringUtil.isNotEmpty(phone))
				phone += ",";
			phone += temp;
		}

		phone = phone.replace('#', ',');
		doActionIntentPhone(aContext, phone);
	}

	public static void doActionIntentEmail(Context aContext, String aEmail) {
		String email = aEmail;
		// Line breaks become commas, so a multi-line value turns into a comma-separated recipient
		// list in the mailto URI.
		email = email.replaceAll("\n", ",");
		aContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)), null));
	}

	public static void doActionIntentEmail(Context aContext, ArrayList<String> aEmails) {
		String email = "";

		for (String temp : aEmails) {
			if (StringUtil.isNotEmpty(email))
				email += ",";
			email += temp;
		}

		email = email.replaceAll("\n", ",");
		aContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)), null));
	}

	public static void doActionIntentSMS(Context aContext, String aSMS) {
		String SMS = aSMS;
		// SMS recipients are separated by ';' rather than the ',' used for email.
		SMS = SMS.replaceAll("\n", ";");
		aContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + SMS)), null));
	}

	public static void doActionIntentSMS(Context aContext, ArrayList<String> aSMSs) {
		String SMS = "";

		for (String temp : aSMSs) {
			if (StringUtil.isNotEmpty(SMS))
				SMS += ";";
			SMS += temp;
		}

		SMS = SMS.replaceAll("\n", ";");
		aContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + SMS)), null));
	}

	public static void doActionIntentAddress(Context aContext, String aAddress) {
		// A geo URI at 0,0 with the encoded address as query asks a map app to search for that
		// address.
		aContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,Uri.parse("geo:0,0?q=" + Uri.encode(aAddress))), null));
	}

	public static void doActionIntentWebsite(Context aContext, String aWebsite) {
		String website = aWebsite.matches("(?is)[a-z][a-z0-9+.-]*://.*") ? aWebsite : "http://" + aWebsite;
		aContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(website)), null));
	}

	/**
	 * True when the number holds any of p, w (either case) or a comma, the pause and wait
	 * characters of dial strings; a number passed through the '#' to ',' change therefore also
	 * reports true.
	 */
	public static boolean hasPhoneExtension(String aPhoneNumber) {
		if (aPhoneNumber.contains("p")
				|| aPhoneNumber.contains("w")
				|| aPhoneNumber.contains("P")
				|| aPhoneNumber.contains("W")
				|| aPhoneNumber.contains(",")) {
			return true;
		}

		return false;
	}
}
