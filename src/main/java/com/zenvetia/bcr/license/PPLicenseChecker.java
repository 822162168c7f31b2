/*
 * Runs a license request against a server and reports the outcome as an int code. getUrlData
 * builds a newline-separated key:value request, and getWifiMacAddress or getMACAddress can supply
 * a colon-free hardware address for it. doServerChecker encodes that text with a native routine,
 * POSTs it, and then reads the reply. A reply starting with "ng" yields the server's numeric code;
 * an even-length hex reply is turned into bytes and passed to a native decoder, whose result is
 * returned. Local failures map to the -5000 to -5005 constants.
 */
package com.zenvetia.bcr.license;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.lite.JNISDK_LITE;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public class PPLicenseChecker {
	// The system property points the activation at another server.
	public static final String PROPERTY_LICENSE_URL = "zenvetia.license.url";
	
	public static final int RET_UNKNOW_ERR = -1; // 未知錯誤

	public static final int RET_PARAM_ERR = -2; // 傳進來的參數有誤

	public static final int RET_SNID_ERR = -3; // SNID傳進來有誤

	public static final int RET_QUOTA_ERR = -4; // 已達購買授權組數，請詢問您的經銷商是否需要購買更多的授權組數

	public static final int RET_REGISTER_SN_ERR = -21; // 授權碼SN輸入錯誤，請重新確認是否輸入錯誤

	public static final int RET_REGISTER_PLATFORM_ERR = -30; // 授權碼SN與授權平台不相符

	public static final int RET_CODE_REGISTER_SVR_ERR = -24; // 伺服器註冊中，請稍後再嘗試一次

	public static final int RET_DEVID_NOFOUND = -25; // 檢查到您的授權序號之標記異常，為避免影響您的權益，請重新以授權碼註冊

	public static final int RET_REGISTER_OK = 1; // 授權碼SN註冊成功

	public static final int RET_QUERY_ACTIVED = 3; // 查詢此授權碼是否已被註冊過

	public static final int RET_NOFOUND = -11; // SN or HWID or snid (database) 未找到
	
	/**
	 * This is the default result in doServerChecker, and it stays the result after an IOException,
	 * an odd-length or non-hex reply, or an "ng" reply whose code does not parse.
	 */
	public static final int RET_LICENSE_CHECKER_UNKNOW_ERROR = -5000;

	public static final int RET_LICENSE_CHECKER_DATA_NULL_ERROR = -5001;

	public static final int RET_LICENSE_CHECKER_DATA_LENGTH_ERROR = -5002;

	public static final int RET_LICENSE_CHECKER_TIMEOUT_ERROR = -5003;

	public static final int RET_LICENSE_CHECKER_RECEIVE_DATA_NULL_ERROR = -5004;

	public static final int RET_LICENSE_CHECKER_URL_NULL_ERROR = -5005;

	/**
	 * The parameter keys below are joined with their values by getUrlData, one "key:value" line
	 * each.
	 */
	private static final String   PARAM_CMD      = "cmd";

	/**
	 * Query if there is a serial number.
	 */
	public static final String   PARAM_CMD_QUERY = "query";

	/**
	 * Request serial number authorization.
	 */
	public static final String   PARAM_CMD_REGISTER = "register";

	private static final String   PARAM_SNID         = "snid";

	/**
	 * hardware ID
	 */
	private static final String   PARAM_HWID         = "hwid";

	private static final String   PARAM_DTYPE        = "dtype";

	private static final String   PARAM_EMAIL        = "email";

	/**
	 * iPhone (iOS)
	 */
	public static final int   PARAM_DTYPE_IPHONE  = 1;

	/**
	 * Android
	 */
	public static final int   PARAM_DTYPE_ANDROID = 2;

	/**
	 * Windows Phone 7
	 */
	public static final int   PARAM_DTYPE_WP7     = 4;

	/**
	 * Windows Phone 8
	 */
	public static final int   PARAM_DTYPE_WP8     = 8;

	private static final String   PARAM_RET_CODE     = "code";

	private static final String   PARAM_RET_HWID     = "hwid";

	public static final String   URL                = "http://license.example/Register/Manage.dll?v=100&dt=YOUR_DT_TOKEN";
	
	/**
	 * WifiManager's address is preferred; if it is null, the wlan0 interface is tried, then eth0.
	 * The result is upper-case hex without colons, or "" if nothing is found.
	 */
	public static String getWifiMacAddress(Context aContext) {
		String getAddress = "";
		WifiManager getWifiManager = (WifiManager)aContext.getSystemService(Context.WIFI_SERVICE);
		if (getWifiManager.getConnectionInfo().getMacAddress() != null) {
			getAddress = getWifiManager.getConnectionInfo().getMacAddress()
					.toUpperCase();
		} else {
			getAddress = getMACAddress("wlan0");
			if (getAddress.length() == 0) {
				getAddress = getMACAddress("eth0");
			}
		}
		// getMACAddress already strips colons, so this replace only changes the WifiManager
		// branch, e.g. "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
		return getAddress.replace(":", "");
	}

	/**
	 * Digits map to 0 to 9 and letters to 10 onward (e.g. 'f' and 'F' give 15, 'z' gives 35), but
	 * doServerChecker only passes bytes already checked to be 0-9, a-f or A-F, so it only ever
	 * sees 0 to 15.
	 */
	private int Hex2Value(byte wOne) {
		// characters outside 0-9, a-z and A-Z are returned unchanged
		byte wRet = wOne;
		if ((wOne >= (byte) '0') && (wOne <= (byte) '9')) {
			wRet = (byte) (wOne - (byte) '0');
		} else if ((wOne >= (byte) 'a') && (wOne <= (byte) 'z')) {
			wRet = (byte) ((wOne - (byte) 'a') + 10);
		} else if ((wOne >= (byte) 'A') && (wOne <= (byte) 'Z')) {
			wRet = (byte) ((wOne - (byte) 'A') + 10);
		}
		return wRet;
	}

	/**
	 * With a null name, the first interface listed is used. Otherwise interfaces are matched
	 * case-insensitively, and the method returns at the first match, so later interfaces with the
	 * same name are never checked.
	 */
	public static String getMACAddress(String aInterfaceName) {
		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (aInterfaceName != null) {
					if (!intf.getName().equalsIgnoreCase(aInterfaceName)) {
						continue;
					}
				}
				byte[] mac = intf.getHardwareAddress();
				if (mac == null) {
					// A matching interface without a hardware address ends the search with ""
					// instead of moving on to the next interface.
					return "";
				}
				StringBuilder buf = new StringBuilder();
				for (int idx = 0; idx < mac.length; idx++) {
					// %02X prints a negative byte as its unsigned value, e.g. (byte) -1 gives
					// "FF", so every byte adds exactly two digits. Bytes {0x00, 0x1A} give
					// "00:1A:", then "00:1A" after the trailing colon is removed, and "001A" after
					// the replace.
					buf.append(String.format("%02X:", mac[idx]));
				}
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
				return buf.toString().replace(":", "");
			}
		} catch (Exception e) {
			// Any failure, such as a SocketException from enumerating interfaces, is logged and
			// falls through to return "".
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * For example ("register", "X1", "001A", 2, "") gives
	 * "cmd:register\nsnid:X1\nhwid:001A\ndtype:2\nemail:\n". Values are not escaped, so a null
	 * argument appears as "null" and a value containing a newline adds lines.
	 */
	public static String getUrlData(final String aCmd, final String aSN,
			final String aHWID, final int aDeviceType,
			final String aEmail) {
		String getCmd = "";
		getCmd += PARAM_CMD;
		getCmd += ":";
		getCmd += aCmd;
		getCmd += "\n";

		getCmd += PARAM_SNID;
		getCmd += ":";
		getCmd += aSN;
		getCmd += "\n";

		getCmd += PARAM_HWID; // hw id
		getCmd += ":";
		getCmd += aHWID;
		getCmd += "\n";

		getCmd += PARAM_DTYPE; // hw type
		getCmd += ":";
		getCmd += aDeviceType;
		getCmd += "\n";

		getCmd += PARAM_EMAIL;
		getCmd += ":";
		getCmd += aEmail;
		getCmd += "\n";
		return getCmd;
	}
	
	public int doServerChecker(Context aContext, String aURL, String aSendData, String aKey, String aPath) {
		int doSuccess = RET_LICENSE_CHECKER_UNKNOW_ERROR;
		// A null URL or null data gives -5001, and an empty one gives -5002; no network work
		// happens in either case.
		if (aURL != null && aSendData != null) {
			int nURLSize = aURL.length();
			int nDataSize = aSendData.length();
			if (nURLSize > 0 && nDataSize > 0) {
				URL		getURL = null;
				try {
					getURL = new URL(aURL);
					if (getURL != null) {
						HttpURLConnection 	getURLConnect = (HttpURLConnection) getURL.openConnection();
						if (getURLConnect != null) {
							getURLConnect.setRequestMethod("POST");
							getURLConnect.setDoOutput(true);
							getURLConnect.setDoInput(true);
							getURLConnect.setUseCaches(false);
							// Only connecting has a timeout here; reads use the connection's
							// default, so a SocketTimeoutException comes from the connect step.
							getURLConnect.setConnectTimeout(5000);
							
							//add encode part
							byte encode_output[] = new byte[nDataSize * 2 + 10];
							// The native encoder fills encode_output and returns the encoded
							// length; a result of zero or less skips the request and gives -5005.
							int retCode = JNISDK_LITE.UrlEasyEncodeEx_Bin(aSendData.getBytes(), aSendData.getBytes().length, encode_output, VersionManager.getLiteLanguage(aContext));
							if (retCode > 0)
							{
								getURLConnect.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
								getURLConnect.setRequestProperty("Content-Length", String.valueOf(retCode));
							    // Only the first retCode bytes are copied, so the body matches the
							    // Content-Length header rather than the whole oversized buffer.
							    byte[] send_data = new byte[retCode];
							    for(int i=0; i < retCode; i++)
							    	send_data[i] = encode_output[i];
								try 
								{
								    DataOutputStream getOutputStream = new DataOutputStream(getURLConnect.getOutputStream());
								    if (getOutputStream != null) {
								    	getOutputStream.write(send_data);
								    	
								    	// Reading the input stream sends the request and waits for
								    	// the reply; lines are joined without separators, so any
								    	// line breaks in the reply are dropped.
								    	BufferedReader getBufferedReader = new BufferedReader(new InputStreamReader(getURLConnect.getInputStream(), "UTF8"));
								    	if (getBufferedReader != null) {
								    		String getLineData = "";
								    		String getReceiveData = "";
								    		do {
												getLineData = getBufferedReader.readLine();
												if (getLineData != null) {
													getReceiveData += getLineData;
												}
								    		} while (getLineData != null);
								    		
								    		// "ng:<code>" carries an error code from the server
								    		if (getReceiveData.length() > 1 && getReceiveData.charAt(0) == 'n' && getReceiveData.charAt(1) == 'g') {
								    			String getErrCode = "";
								    			int length = getReceiveData.length();
								    			// Copying starts at index 3, which skips "ng" and
								    			// one separator, so "ng:-21" gives "-21", which
								    			// parses to RET_REGISTER_SN_ERR. A bare "ng" gives
								    			// an empty string, which fails to parse and leaves
								    			// -5000.
								    			for (int k=3;k < length;k++) {
								    				getErrCode += getReceiveData.charAt(k);
								    			}
								    			doSuccess = RET_LICENSE_CHECKER_UNKNOW_ERROR;
								    			try {
								    					doSuccess = Integer.valueOf(getErrCode);
								    			} catch (NumberFormatException e) {
								    				e.printStackTrace();
								    			}								    			
								    		} else if (getReceiveData.length() > 0) {
								    			int nReceiveDataSize = getReceiveData.getBytes().length;
								    			boolean doDataVaild = true;
								    			// Each decoded byte takes two hex characters, so an
								    			// odd byte count, or any character outside 0-9, a-f
								    			// and A-F, skips decoding and leaves -5000.
								    			if ((nReceiveDataSize % 2) == 0) {
														for (int k = 0;k < nReceiveDataSize;k++) {
															byte getByte = getReceiveData.getBytes()[k];
															if ((getByte >= 97 && getByte <= 102) ||
																(getByte >= 65 && getByte <= 70) ||
																(getByte >= 48 && getByte <= 57)) {
															} else {
																doDataVaild = false;
																break;
															}
														}
														
														if (doDataVaild == true) {
												    			// decode the hex string into bytes
												    			int count = 0;
												    			byte getData[] = new byte[nReceiveDataSize * 2 + 10];
												    			if (getData != null) {
													    				for (int k=0;k < nReceiveDataSize;k += 2) {
													    					// For the pair "3F", '3' gives 3, shifted to 0x30,
													    					// and ORing 'F' as 15 gives 0x3F. count ends at half
													    					// the reply length.
													    					byte val = (byte) (Hex2Value(getReceiveData.getBytes()[k]) << 4);
													    					getData[count] = (byte)(val & 0xf0);
													    					getData[count] |= Hex2Value(getReceiveData.getBytes()[k + 1]) & 0xf;
 													    					count += 1;
												    					}
												    			}
											    			// aPath and aKey are dereferenced here without
											    			// checks, so both must be non-null once a hex reply
											    			// arrives, or a NullPointerException leaves the
											    			// method.
											    			doSuccess = JNISDK_LITE.ServerEasyDecodeEx_Bin(aPath.getBytes(), getData, count, aKey.toCharArray(), VersionManager.getLiteLanguage(aContext));
								    					}
								    			}
								    		} else {
								    			doSuccess = RET_LICENSE_CHECKER_RECEIVE_DATA_NULL_ERROR;
								    		}
								    		getBufferedReader.close();
								    	}
								    }
								} catch (SocketTimeoutException e) {
									e.printStackTrace();
									doSuccess = RET_LICENSE_CHECKER_TIMEOUT_ERROR;
								}
							} 
							else 
							{		//encode fail
								doSuccess = RET_LICENSE_CHECKER_URL_NULL_ERROR;
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				doSuccess = RET_LICENSE_CHECKER_DATA_LENGTH_ERROR;
			}
		} else {
			doSuccess = RET_LICENSE_CHECKER_DATA_NULL_ERROR;
		}		
		return doSuccess;
	}

}
