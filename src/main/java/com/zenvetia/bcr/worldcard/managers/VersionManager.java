/*
 * Static helpers that classify the installed build and the device, and that manage the OCR and
 * dictionary files kept in the app data directory. Build checks compare the package name, either
 * by prefix in getAppVersion or by exact case-insensitive match in the is...Version methods, and
 * getLiteLanguage builds on getAppVersion. The language helpers map the current configuration
 * locale to integer codes. copyLanguageDB writes each packaged raw resource, or several parts
 * joined into one, to a file only when that file is missing. checkIsDatabaseExist tests that a
 * fixed set of those files is readable, and deleteDatabase removes the same set so that a later
 * copy writes it again. The remaining methods start activities, show the lite-version dialog and
 * pick an account name.
 */
package com.zenvetia.bcr.worldcard.managers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.zenvetia.bcr.license.PPLicenseChecker;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.iap.Payment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class VersionManager {
	/**
	 * Log tag used only by getAppVersion when the package lookup fails; copyRawToDevice logs under
	 * its own tag.
	 */
	private static final String TAG = "VersionManager";

	/**
	 * 取得App 的版本。
	 * 
	 * @param aContext
	 *            Context, App 的context。
	 * @return Java int, App 的版本，例如0、1 、2、 3、4、5。
	 */
	public static int getAppVersion(Context aContext) {
		// Stays 0 for any package that matches none of the prefixes below, such as the plain
		// worldcard or worldcard.lite packages, and is reset to 0 if the lookup throws.
		int packageID = 0;
		String packageName = null;
		try {
			// Looks up the app's own package through PackageManager; both catch blocks below turn
			// any failed lookup into 0 instead of passing the exception on.
			ApplicationInfo ai = aContext.getApplicationContext().getPackageManager()
					.getApplicationInfo(aContext.getPackageName(), 0);
			packageName = ai.packageName;
			// These are prefix tests, so suffixed packages share a code: chinese, chinese.lite and
			// chinese.cn.lite all give 1, and japanese.kddi gives 2. The amazon.lite package also
			// gives 1, and getLiteLanguage tells it apart with its own prefix test.
			if (packageName.startsWith("com.zenvetia.bcr.worldcard.chinese")) {
				packageID = 1;
			} else if (packageName.startsWith("com.zenvetia.bcr.worldcard.japanese")) {
				packageID = 2;
			} else if (packageName.startsWith("com.zenvetia.bcr.worldcard.korean")) {
				packageID = 3; 
			} else if (packageName.startsWith("com.zenvetia.bcr.worldcard.amazon.lite")) {
				packageID = 1; // Amazon
			} else if (packageName.startsWith("com.zenvetia.bcr.worldcard.cloud")) {
				// Codes 4 and 5 reach the final else branch of getLiteLanguage, so those packages
				// count as lite ID 1 there.
				packageID = 4;
			} else if (packageName.startsWith("com.gigacloud.bcr.gigacard.cloud")) {
				packageID = 5; // GigaCloud
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.d(TAG, "NameNotFoundException: " + e.getMessage());
			packageID = 0;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "Exception: " + e.getMessage());
			packageID = 0;
		}

		return packageID;
	}

	/**
	 * 取得UI 語言，1:中文， 2:日文，3:韓文， 0:英文。
	 * 
	 * @param aContext
	 *            Context, App 的context。
	 * @return Java int, UI 語言。
	 */
	public static int getUILanguage(Context aContext) {
		// Only three languages map to non-zero codes: Japanese gives 2, Korean gives 3 and
		// Chinese, whatever its country, gives 1; every other language, English included, stays 0.
		int language = 0;
		// Compares only the ISO language part of the locale, e.g. "zh" for both zh_TW and zh_CN,
		// against the language of the Locale constants, so the country never affects this result.
		String deviceLang = aContext.getResources().getConfiguration().locale.getLanguage();
		
		if (deviceLang.equalsIgnoreCase(Locale.JAPAN.getLanguage())) {
			language = 2;
		} else if (deviceLang.equalsIgnoreCase(Locale.KOREA.getLanguage())) {
			language = 3;
		} else if (deviceLang.equalsIgnoreCase(Locale.CHINESE.getLanguage())) {
			language = 1;
		}

		return language;
	}

	/**
	 * 取得手機的系統語言。
	 * 
	 * @param aContext
	 *            Context。
	 * @return int value, 0: Traditional Chinese, 1: Simplify Chinese, 2:
	 *         Chinese, 3: English, 4: Germany, 5: French, 6: Italian, 7:
	 *         Spanish, 8: Norway, 9: Hungary, 10: Poland, 11: Sweden, 12:
	 *         Netherlands, 13: Turkish, 14: Russian, 15: Japanese, 16: Korean,
	 *         17: Denmark, 18: Finland, 19:Portuguese, 20:Greek 21:Brazil 22:Mexico 23:Czech 24:Slovak
	 *         25:Arabic
	 */
	public static int getSystemLang(Context aContext) {
		// The default 3 covers both unlisted languages and a Chinese locale whose country is not
		// TW, CN or HK, because the three country checks below leave the value unchanged in that
		// case.
		int language = 3;
		String deviceLang = aContext.getResources().getConfiguration().locale.getLanguage();
		// Chinese is split by country rather than language: zh_TW gives 0, zh_CN gives 2 and zh_HK
		// gives 1. For example, a zh_HK device has language "zh", so this branch is taken and the
		// HK test sets 1.
		if (deviceLang.equalsIgnoreCase(Locale.CHINESE.getLanguage())) {
			String country = aContext.getResources().getConfiguration().locale.getCountry();
			if (country.equalsIgnoreCase(Locale.TAIWAN.getCountry())) {
				language = 0;
			}
			if (country.equalsIgnoreCase(Locale.CHINA.getCountry())) {
				language = 2;
			}
			if (country.equalsIgnoreCase("HK")) {
				language = 1;
			}
		} else if (deviceLang.equalsIgnoreCase(Locale.JAPAN.getLanguage())) {
			language = 15;
		} else if (deviceLang.equalsIgnoreCase(Locale.KOREA.getLanguage())) {
			language = 16;
		} else if (deviceLang.equalsIgnoreCase(Locale.FRANCE.getLanguage())) {
			language = 5;
		} else if (deviceLang.equalsIgnoreCase(Locale.GERMANY.getLanguage())) {
			language = 4;
		} else if (deviceLang.equalsIgnoreCase(Locale.ITALY.getLanguage())) {
			language = 6;
		} else if (deviceLang.equalsIgnoreCase("es")) {
			language = 7;
		} else if (deviceLang.equalsIgnoreCase("mx")) {
			language = 22;
		} else if (deviceLang.equalsIgnoreCase("pt")) {
			language = 19;
		} else if (deviceLang.equalsIgnoreCase("br")) {
			language = 21;
		} else if (deviceLang.equalsIgnoreCase("nl")) {
			language = 12;
		} else if (deviceLang.equalsIgnoreCase("pl")) {
			language = 10;
		} else if (deviceLang.equalsIgnoreCase("hu")) {
			language = 9;
		} else if (deviceLang.equalsIgnoreCase("cs")) {
			language = 23;
		} else if (deviceLang.equalsIgnoreCase("sk")) {
			language = 24;
		} else if (deviceLang.equalsIgnoreCase("ru")) {
			language = 14;
		} else if (deviceLang.equalsIgnoreCase("tr")) {
			language = 13;
		} else if (deviceLang.equalsIgnoreCase("da")) {
			language = 17;
		} else if (deviceLang.equalsIgnoreCase("fi")) {
			language = 18;
		} else if (deviceLang.equalsIgnoreCase("el")) {
			language = 20;
		} else if (deviceLang.equalsIgnoreCase("sv")) {
			language = 11;
		} else if (deviceLang.equalsIgnoreCase("no")) {
			language = 8;
		} else if (deviceLang.equalsIgnoreCase("ar")) {
			language = 25;
		} else {
			language = 3;
		}

		return language;
	}

	/**
	 * 檢查database 是否已存在。
	 * 
	 * @param aContext
	 *            Context。
	 * @return boolean, True：已存在，False：需要copy database。
	 */
	public static boolean checkIsDatabaseExist(Context aContext) {
		// Returns true only when every listed name is a readable file in the data directory; one
		// missing or unreadable file is enough to return false.
		boolean flag = false;
		String databasePath = aContext.getApplicationInfo().dataDir + File.separator;
		// Check OCR database and dictionary file
		String dstFilePath = databasePath + "dict_eng.dat";
		// The three files in this first group are tested first. Because && short-circuits,
		// checking stops at the first failure and no later name is looked at.
		if (FileUtil.isReadableFile(dstFilePath)
				&& FileUtil.isReadableFile(databasePath + "engdict.dat")
				&& FileUtil.isReadableFile(databasePath + "ppkkc.dat")) {
			getAppVersion(aContext);
			// This list matches the files deleteDatabase removes. Dictionaries that copyLanguageDB
			// adds later, such as amedict.dat or dict_ar.dat, are not part of this test, so their
			// absence does not change the result.
			if (FileUtil.isReadableFile(databasePath + "cocr_dts")
					&& FileUtil.isReadableFile(databasePath + "bphrase1.gbk")
					&& FileUtil.isReadableFile(databasePath + "cocr_sim")
					&& FileUtil.isReadableFile(databasePath + "phgb.dat")
					&& FileUtil.isReadableFile(databasePath + "bphrase1.big")
					&& FileUtil.isReadableFile(databasePath + "phb5.dat")
					&& FileUtil.isReadableFile(databasePath + "phceng.dat")
					&& FileUtil.isReadableFile(databasePath + "cocr_trad")
					&& FileUtil.isReadableFile(databasePath + "dict_weu.dat")
					&& FileUtil.isReadableFile(databasePath + "eupdict.dat")
					&& FileUtil.isReadableFile(databasePath + "bphrase1.ksc")
					&& FileUtil.isReadableFile(databasePath + "kocr")
					&& FileUtil.isReadableFile(databasePath + "phceng.dat")
					&& FileUtil.isReadableFile(databasePath + "phks.dat")
					&& FileUtil.isReadableFile(databasePath + "bphrase1.jap")
					&& FileUtil.isReadableFile(databasePath + "jocr")
					&& FileUtil.isReadableFile(databasePath + "jocra")
					&& FileUtil.isReadableFile(databasePath + "phjeng.dat")
					&& FileUtil.isReadableFile(databasePath + "phjp.dat")
					&& FileUtil.isReadableFile(databasePath + "surname.dat")) {
				flag = true;
			}
		}

		return flag;
	}

	/**
	 * 刪除lite 版本的檔案。
	 * 
	 * @param aContext
	 *            Context。
	 */
	public static void deletePaymentFile(Context aContext) {
		// The three names lite.dat, lite2.dat and code.dat are fixed and sit directly in dataDir;
		// nothing else in this class creates or reads them.
		String paymentFlieName = aContext.getApplicationInfo().dataDir + "/lite.dat";

		FileUtil.deleteFile(paymentFlieName);

		paymentFlieName = aContext.getApplicationInfo().dataDir + "/lite2.dat";

		FileUtil.deleteFile(paymentFlieName);

		paymentFlieName = aContext.getApplicationInfo().dataDir + "/code.dat";

		FileUtil.deleteFile(paymentFlieName);
	}

	/**
	 * 刪除app database 檔案。
	 * 
	 * @param aContext
	 *            Context。
	 */
	public static void deleteDatabase(Context aContext) {
		// Removes exactly the files that checkIsDatabaseExist tests. Once they are gone that check
		// returns false, and copyLanguageDB, which skips existing files, writes them again from
		// the raw resources. The other dictionaries copyLanguageDB creates are left in place.
		String dstFilePath = aContext.getApplicationInfo().dataDir + "/dict_eng.dat";
		FileUtil.deleteFile(dstFilePath);

		dstFilePath = aContext.getApplicationInfo().dataDir + "/engdict.dat";
		FileUtil.deleteFile(dstFilePath);

		dstFilePath = aContext.getApplicationInfo().dataDir + "/ppkkc.dat";
		FileUtil.deleteFile(dstFilePath);

		getAppVersion(aContext);

		dstFilePath = aContext.getApplicationInfo().dataDir + "/cocr_dts";
		FileUtil.deleteFile(dstFilePath);

		dstFilePath = aContext.getApplicationInfo().dataDir + "/bphrase1.gbk";
		FileUtil.deleteFile(dstFilePath);

		dstFilePath = aContext.getApplicationInfo().dataDir + "/cocr_sim";
		FileUtil.deleteFile(dstFilePath);

		dstFilePath = aContext.getApplicationInfo().dataDir + "/phgb.dat";
		FileUtil.deleteFile(dstFilePath);

		dstFilePath = aContext.getApplicationInfo().dataDir + "/bphrase1.big";
		FileUtil.deleteFile(dstFilePath);

		dstFilePath = aContext.getApplicationInfo().dataDir + "/phb5.dat";
		FileUtil.deleteFile(dstFilePath);

		dstFilePath = aContext.getApplicationInfo().dataDir + "/phceng.dat";
		FileUtil.deleteFile(dstFilePath);

		dstFilePath = aContext.getApplicationInfo().dataDir + "/cocr_trad";
		FileUtil.deleteFile(dstFilePath);

		dstFilePath = aContext.getApplicationInfo().dataDir + "/dict_weu.dat";
		FileUtil.deleteFile(dstFilePath);

		dstFilePath = aContext.getApplicationInfo().dataDir + "/eupdict.dat";
		FileUtil.deleteFile(dstFilePath);

		dstFilePath = aContext.getApplicationInfo().dataDir + "/bphrase1.ksc";
		FileUtil.deleteFile(dstFilePath);

		dstFilePath = aContext.getApplicationInfo().dataDir + "/kocr";
		FileUtil.deleteFile(dstFilePath);

		dstFilePath = aContext.getApplicationInfo().dataDir + "/phceng.dat";
		FileUtil.deleteFile(dstFilePath);

		dstFilePath = aContext.getApplicationInfo().dataDir + "/phks.dat";
		FileUtil.deleteFile(dstFilePath);

		dstFilePath = aContext.getApplicationInfo().dataDir + "/bphrase1.jap";
		FileUtil.deleteFile(dstFilePath);

		dstFilePath = aContext.getApplicationInfo().dataDir + "/jocr";
		FileUtil.deleteFile(dstFilePath);

		dstFilePath = aContext.getApplicationInfo().dataDir + "/jocra";
		FileUtil.deleteFile(dstFilePath);

		dstFilePath = aContext.getApplicationInfo().dataDir + "/phjeng.dat";
		FileUtil.deleteFile(dstFilePath);

		dstFilePath = aContext.getApplicationInfo().dataDir + "/phjp.dat";
		FileUtil.deleteFile(dstFilePath);

		dstFilePath = aContext.getApplicationInfo().dataDir + "/surname.dat";
		FileUtil.deleteFile(dstFilePath);

	}

	/** Appends a packaged raw resource to the given output stream */
	private static void copyFile(Context aContext, BufferedOutputStream aOut, int aRawResId) throws IOException {
		InputStream in = aContext.getResources().openRawResource(aRawResId);
		BufferedInputStream inBuffer = new BufferedInputStream(in, 2048);
		// The finally block closes the resource stream whether the copy ends normally or with an
		// exception, so each part's input is released before the next part is opened.
		try {
			// Each read returns at least one byte or -1 at the end, and only the first len bytes
			// of buf are written. A short last read, e.g. 500 bytes of a 4596-byte resource after
			// two full 2048-byte chunks, therefore writes no stale data.
			byte[] buf = new byte[2048];
			int len = 0;

			// Appends to aOut without flushing or closing it; the caller owns the stream. A read
			// or write failure is passed to the caller, which removes the unfinished file.
			while ((len = inBuffer.read(buf)) != -1) {
				aOut.write(buf, 0, len);
			}
		} finally {
			inBuffer.close();
		}
	}

	/** Copies the packaged database file parts into the app data directory, unless it already exists */
	private static void copyRawToDevice(Context aContext, int aRawResId1, int aRawResId2, int aRawResId3, int aRawResId4, String aRawName) {
		// The target is dataDir plus the file name, the same location that checkIsDatabaseExist
		// and deleteDatabase use.
		String filename = aContext.getApplicationInfo().dataDir + File.separator + aRawName;
		Log.d("*****", filename);

		File file_new = new File(filename);
		// A file that already exists is never rewritten; a copy that stops partway removes its
		// file, as deleteDatabase does, so the next copyLanguageDB writes it again.
		if (!file_new.exists()) {
			OutputStream out;

			try {
				// Creates or truncates the target file. If it cannot be opened, the
				// FileNotFoundException branch below only prints the trace, and nothing is
				// written.
				out = new FileOutputStream(file_new);
				BufferedOutputStream outBuffer = new BufferedOutputStream(out, 2048);

				// Parts are appended in parameter order and -1 marks an unused slot. For example,
				// ppkkc1, ppkkc2, ppkkc3, -1 writes one file holding the three resources back to
				// back, so the order of the IDs is the byte order of the result.
				if (aRawResId1 != -1) {
					copyFile(aContext, outBuffer, aRawResId1);
				}

				if (aRawResId2 != -1) {
					copyFile(aContext, outBuffer, aRawResId2);
				}

				if (aRawResId3 != -1) {
					copyFile(aContext, outBuffer, aRawResId3);
				}

				if (aRawResId4 != -1) {
					copyFile(aContext, outBuffer, aRawResId4);
				}

				// Closing the buffered stream flushes its remaining buffered bytes to the file;
				// without it, up to 2048 bytes at the end could stay unwritten.
				outBuffer.close();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				file_new.delete();
			}
		}
	}

	/**
	 * 複製OCR Database。
	 * 
	 * @param aContext
	 *            Context。
	 */
	public static void copyLanguageDB(Context aContext) {
		// A null context makes the whole call do nothing.
		if (aContext != null) {
			// Each call is independent and skips a file that is already present, so running this
			// again only fills in missing files, for example those removed by deleteDatabase.
			copyRawToDevice(aContext, R.raw.dict_eng, -1, -1, -1, "dict_eng.dat");
			copyRawToDevice(aContext, R.raw.engdict, -1, -1, -1, "engdict.dat");
			// Large databases are shipped as two or three numbered raw parts and joined into one
			// file here. Adding a part means changing these argument lists, and copyRawToDevice
			// takes at most four.
			copyRawToDevice(aContext, R.raw.ppkkc1, R.raw.ppkkc2, R.raw.ppkkc3, -1, "ppkkc.dat");
			copyRawToDevice(aContext, R.raw.bphrase1_ksc, -1, -1, -1, "bphrase1.ksc");
			copyRawToDevice(aContext, R.raw.kocr1, R.raw.kocr2, R.raw.kocr3, -1, "kocr");
			copyRawToDevice(aContext, R.raw.phceng, -1, -1, -1, "phceng.dat");
			copyRawToDevice(aContext, R.raw.phks, -1, -1, -1, "phks.dat");
			copyRawToDevice(aContext, R.raw.bphrase1_jap, -1, -1, -1, "bphrase1.jap");
			copyRawToDevice(aContext, R.raw.jocr, -1, -1, -1, "jocr");
			copyRawToDevice(aContext, R.raw.jocra, -1, -1, -1, "jocra");
			copyRawToDevice(aContext, R.raw.phjeng, -1, -1, -1, "phjeng.dat");
			copyRawToDevice(aContext, R.raw.phjp, -1, -1, -1, "phjp.dat");
			copyRawToDevice(aContext, R.raw.bphrase1_gbk, -1, -1, -1, "bphrase1.gbk");
			copyRawToDevice(aContext, R.raw.cocr_sim1, R.raw.cocr_sim2, R.raw.cocr_sim3, -1, "cocr_sim");
			copyRawToDevice(aContext, R.raw.phgb, -1, -1, -1, "phgb.dat");
			copyRawToDevice(aContext, R.raw.bphrase1_big, -1, -1, -1, "bphrase1.big");
			copyRawToDevice(aContext, R.raw.phb5, -1, -1, -1, "phb5.dat");
			copyRawToDevice(aContext, R.raw.phceng, -1, -1, -1, "phceng.dat");
			copyRawToDevice(aContext, R.raw.cocr_dts, -1, -1, -1, "cocr_dts");
			copyRawToDevice(aContext, R.raw.cocr_trad1, R.raw.cocr_trad2, -1, -1, "cocr_trad");
			
			copyRawToDevice(aContext, R.raw.dict_weu, -1, -1, -1, "dict_weu.dat");
			copyRawToDevice(aContext, R.raw.eupdict1, R.raw.eupdict2, -1, -1, "eupdict.dat");
			copyRawToDevice(aContext, R.raw.amedict, -1, -1, -1, "amedict.dat");
			copyRawToDevice(aContext, R.raw.dict_br, -1, -1, -1, "dict_br.dat");
			copyRawToDevice(aContext, R.raw.dict_eeu, -1, -1, -1, "dict_eeu.dat");
			copyRawToDevice(aContext, R.raw.dict_gr, -1, -1, -1, "dict_gr.dat");
			copyRawToDevice(aContext, R.raw.dict_neu, -1, -1, -1, "dict_neu.dat");
			copyRawToDevice(aContext, R.raw.dict_rus, -1, -1, -1, "dict_rus.dat");
			copyRawToDevice(aContext, R.raw.dict_tky, -1, -1, -1, "dict_tky.dat");
			copyRawToDevice(aContext, R.raw.esteupdict, -1, -1, -1, "esteupdict.dat");
			copyRawToDevice(aContext, R.raw.grdict, -1, -1, -1, "grdict.dat");
			copyRawToDevice(aContext, R.raw.neudict, -1, -1, -1, "neudict.dat");
			copyRawToDevice(aContext, R.raw.russiadict, -1, -1, -1, "russiadict.dat");
			copyRawToDevice(aContext, R.raw.turkeydict, -1, -1, -1, "turkeydict.dat");
			copyRawToDevice(aContext, R.raw.arabicdict, -1, -1, -1, "arabicdict.dat");
			copyRawToDevice(aContext, R.raw.dict_ar, -1, -1, -1, "dict_ar.dat");

			copyRawToDevice(aContext, R.raw.surname, -1, -1, -1, "surname.dat");
		}
	}

	/**
	 * 判斷是否是 Google Play Market 版本。
	 * 
	 * @param aContext Context。
	 * @return True : is play market, False : others
	 */
	public static boolean isPlayMarket(Context aContext) {
		// These are exact case-insensitive comparisons, not prefix tests as in getAppVersion, so
		// only these eight package names count. For example, chinese.cn.lite and amazon.lite
		// return false here even though getAppVersion gives them 1.
		return aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.chinese") == 0
				|| aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.chinese.lite") == 0
		        || aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.japanese") == 0
		        || aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.japanese.lite") == 0
		        || aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.korean") == 0
		        || aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.korean.lite") == 0
				|| aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard") == 0
		        || aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.lite") == 0;

	}

	/**
	 * 判斷是否是lite 版本。
	 * 
	 * @param aContext
	 *            Context。
	 * @return True：lite 版本，False：非 lite 版本。
	 */
	public static boolean isLiteVersion(Context aContext) {
		// Six exact package names count as lite. A Play package from isPlayMarket that is not
		// listed here, such as worldcard.japanese, takes the store-page branch in
		// showDialogLiteWarning.
		return aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.chinese.lite") == 0
		        || aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.japanese.lite") == 0
		        || aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.korean.lite") == 0
		        || aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.lite") == 0
		        || aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.chinese.cn.lite") == 0
		        || aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.amazon.lite") == 0;

	}

	/**
	 * 判斷是否是中國版本。
	 * 
	 * @param aContext
	 *            Context。
	 * @return True：中國版本，False：非中國版本。
	 */
	public static boolean isChinaVersion(Context aContext) {
		// Only the chinese.cn.lite package qualifies; it is lite in isLiteVersion but not a Play
		// package in isPlayMarket.
		return aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.chinese.cn.lite") == 0;
	}

	/**
	 * Check is chinese simplify lite version.
	 * 
	 * @param aContext
	 *            Context
	 * @return boolean True：中國lite版本，False：非中國lite版本。
	 */
	public static boolean isChineseLite(Context aContext) {
		return aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.chinese.lite") == 0;
	}

	/**
	 * 判斷是否 Amazon market 的版本。
	 * 
	 * @param aContext
	 *            Context。
	 * @return True： Amazon market，False：非 Amazon market。
	 */
	public static boolean isAmazonMarket(Context aContext) {
		return aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.amazon.lite") == 0;
	}

	/**
	 * 判斷是否為平板的版本。
	 * 
	 * @param aContext Context。
	 * @return True：平板版本，False：手機版本。
	 */
	public static boolean isTablet(Context aContext) {
		// Reads the is_tablet boolean resource, so the result comes from whichever resource set
		// Android selects for the current configuration, not from a check in code.
		return aContext.getResources().getBoolean(R.bool.is_tablet);
	}

	/**
	 * 判斷是否為KDDI 的版本。
	 * 
	 * @param aContext Context。
	 * @return True：KDDI 版本。
	 */
	public static boolean isKddiVersion(Context aContext) {
		// Exact match on one package name; that package still gives 2 from getAppVersion because
		// it shares the japanese prefix.
		return aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.japanese.kddi") == 0;
	}

	/**
	 * Check is CJK version or not.
	 * 
	 * @param aContext
	 *            Context。
	 * @return True: CJK version, False: not CJK version.
	 */
	public static boolean isCJKVersion(Context aContext) {
		// Nine exact names: the Chinese, Japanese and Korean full and lite packages, plus
		// chinese.cn.lite, japanese.kddi and korean.tstore. The plain worldcard and amazon.lite
		// packages are not CJK here.
		return aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.chinese") == 0
				|| aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.chinese.lite") == 0
				|| aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.chinese.cn.lite") == 0
				|| aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.japanese.lite") == 0
				|| aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.japanese") == 0
		        || aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.japanese.kddi") == 0
		        || aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.korean.tstore") == 0
		        || aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.korean.lite") == 0
		        || aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.korean") == 0;
	}

	/**
	 * 取得lite version 的ID。
	 * 
	 * @param aContext
	 *            Context。
	 * @return Java int, 100: Amazon, 1: English and other lite, 2: Chinese lite, 3: Japanese lite, 4: Korean lite.
	 */
	public static int getLiteLanguage(Context aContext) {
		// The result starts from getAppVersion, and the amazon.lite prefix then overrides it.
		// Worked through: amazon.lite gets 1 from getAppVersion and returns 100, chinese.lite gets
		// 1 and returns 2, korean.lite gets 3 and returns 4, and worldcard.lite gets 0 and returns
		// 1, as do codes 4 and 5.
		int liteID = 100;

		int appVersionID = getAppVersion(aContext);

		if (appVersionID == 1) {
			// 1: Chinese version  
			if (aContext.getApplicationInfo().packageName.startsWith("com.zenvetia.bcr.worldcard.amazon.lite")) {
				liteID = 100;
			} else {
				liteID = 2;
			}
		} else if (appVersionID == 2) {
			// 2: Japanese version
			if (aContext.getApplicationInfo().packageName.startsWith("com.zenvetia.bcr.worldcard.amazon.lite")) {
				liteID = 100;
			} else {
				liteID = 3;
			}
		} else if (appVersionID == 3) {
			// 3: Korean version
			if (aContext.getApplicationInfo().packageName.startsWith("com.zenvetia.bcr.worldcard.amazon.lite")) {
				liteID = 100;
			} else {
				liteID = 4;
			}
		} else {
			// 0: English version and else
			if (aContext.getApplicationInfo().packageName.startsWith("com.zenvetia.bcr.worldcard.amazon.lite")) {
				liteID = 100;
			} else {
				liteID = 1;
			}
		}

		return liteID;
	}

	/**
	 * Starts a new activity, optionally finishing the old one.
	 * 
	 * @param aOldActivity
	 *            Activity
	 * @param aNewActivityCls
	 *            Class
	 * @param aIsFinishOldActivity
	 *            boolean
	 */
	public static void startActivity(Activity aOldActivity, Class<?> aNewActivityCls, boolean aIsFinishOldActivity) {
		// With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the task, the
		// activities above it are cleared instead of a new one being stacked on top of them.
		Intent intent = new Intent(aOldActivity, aNewActivityCls);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		aOldActivity.startActivity(intent);

		// finish runs after startActivity, so the new activity has already been requested when the
		// old one closes.
		if (aIsFinishOldActivity) {
			aOldActivity.finish();
		}
	}

	/**
	 * Show buy item dialog.
	 * 
	 * @param aContext
	 *            Context。
	 * @param aIsFinish
	 *            boolean。
	 */
	public static void showDialogLiteWarning(final Context aContext, final boolean aIsFinish) {
		// Play packages get two buttons; all other packages get only the OK button, which at most
		// finishes the activity. setCancelable(false) means back cannot dismiss either dialog, so
		// a button always has to be pressed.
		if (isPlayMarket(aContext)) {
			new AlertDialog.Builder(aContext).setCancelable(false).setMessage(R.string.Prot_lite_warning)
					.setPositiveButton(R.string.Com_lvl_dialog_get_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Lite packages open the Payment activity; that cast needs aContext to
							// be an Activity, or the click handler throws ClassCastException. Full
							// Play packages instead open the market details page for their own
							// package name.
							if (isLiteVersion(aContext)) {
            					startActivity((Activity) aContext, Payment.class, false);
							} else {
								// open the store page of this app
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + aContext.getPackageName()));
								aContext.startActivity(i);
							}
							
							// Runs after the Payment or store screen has been requested. When
							// aIsFinish is set and aContext is an activity it is finished;
							// FragmentActivity is an Activity subclass, so both branches end in
							// the same finish, and a non-activity context is left as it is.
							if (aIsFinish) {
								// finish the calling activity
								if (aContext instanceof FragmentActivity) {
									((FragmentActivity) aContext).finish();
								} else if (aContext instanceof Activity) {
									((Activity) aContext).finish();
								}
							}
						}
					}).setNegativeButton(R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (aIsFinish) {
								// finish the calling activity
								if (aContext instanceof FragmentActivity) {
									((FragmentActivity) aContext).finish();
								} else if (aContext instanceof Activity) {
									((Activity) aContext).finish();
								}
							}
						}
					}).show();
		} else {
			new AlertDialog.Builder(aContext).setCancelable(false).setMessage(R.string.Prot_lite_warning)
					.setNegativeButton(R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (aIsFinish) {
								// finish the calling activity
								if (aContext instanceof FragmentActivity) {
									((FragmentActivity) aContext).finish();
								} else if (aContext instanceof Activity) {
									((Activity) aContext).finish();
								}
							}
						}
					}).show();
		}
			
	}

	/**
	 * 取得device上的購買Google 帳號。
	 * 
	 * @param aContext
	 *            Context。
	 * @return String, 購買Google 帳號。
	 */
	public static String getBuyAccount(Context aContext) {
		// Starts empty so that the length check below can tell whether any Google account was
		// found.
		String gmail = "";
		int i = 0;
		AccountManager accountManager = AccountManager.get(aContext);
		if (accountManager != null) {
			Account[] accounts = accountManager.getAccountsByType("com.google");
			if (accounts != null) {
				// The counter i is 0 on the first pass, so the loop takes only the first account
				// returned for the "com.google" type and then stops.
				for (Account account : accounts) {
					if (i == 0) {
						gmail += account.name;
						break;
					}
					i++;
				}
			}
		}

		// With no Google account, or no AccountManager, the value from
		// PPLicenseChecker.getWifiMacAddress is returned instead, unchanged.
		if (gmail.length() == 0) {
			gmail = PPLicenseChecker.getWifiMacAddress(aContext);
		}
		return gmail;
	}
}
