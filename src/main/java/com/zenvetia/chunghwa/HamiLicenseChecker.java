/*
 * Runs a license check against an HTTP authorization service. The caller constructs it with a
 * Handler and an IMSI, then calls doHamiChecker. That call starts a thread which POSTs to the URL
 * built by getAuthUrl with the IMSI as a request header and parses the XML reply into an RDATA.
 * One Message always goes back to the Handler: what is HAMI_CHECK_FINISH, arg1 is a RESPONSE code
 * and obj is the parsed RDATA or null.
 */
package com.zenvetia.chunghwa;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HamiLicenseChecker {

    private static final String OS_NAME = "Android";
    public static final String SERVICE_NAME = "OOO";
    public static final String SERVICE_ID = "Z014";
    public static final String RESULT_CODE = "RESULT_CODE";
    public static final int HAMI_CHECK_FINISH = 1;
    public static final int HIRE_TYPE_23G = 1;
    public static final int HIRE_TYPE_ASSURED_TALK = 2;
    public static final int HIRE_TYPE_PREPAID_CARD = 3;
    public static final int HIRE_TYPE_4G = 41;

    public static final long MAX_CHECK_SECOND = 86400000L;

    public static final String ERROR_001 = "001";
    public static final String ERROR_002 = "002";
    public static final String ERROR_011 = "011";
    public static final String ERROR_012 = "012";
    public static final String ERROR_013 = "013";
    public static final String ERROR_014 = "014";
    public static final String ERROR_015 = "015";
    public static final String ERROR_016 = "016";
    public static final String ERROR_050 = "050";
    public static final String ERROR_051 = "051";
    public static final String ERROR_099 = "099";

    /**
     * Sent as the appId query parameter.
     */
    private static final String APP_ID = "YOUR_APP_ID";
    /**
     * Ends with '?', so getAuthUrl appends the parameters directly.
     */
    private static final String AUTH_URL = "https://hamifans.emome.net/HamiPass/AuthCS?";
    // The system property points the check at another server.
    public static final String PROPERTY_AUTH_URL = "zenvetia.hami.url";

	/**
	 * Milliseconds, applied only to connecting and not to reading the response.
	 */
	private static final int MAX_CONNECT_TIMEOUT = 5000;
	
	/**
	 * doHamiChecker places one of these in Message.arg1; that method sets only FAIL, SUCCESS or
	 * ERROR.
	 */
	public static final class RESPONSE {
		public static final int SUCCESS = 0;
		public static final int FAIL = -1;
		public static final int MANUAL = -2;
		public static final int DISCONNECT = -3;
		public static final int ERROR = -4;
	}
	
	/**
	 * Each field holds the text of the last element with the matching tag in the reply, or null
	 * when the tag is absent.
	 */
	public static final class RDATA {
		public String mResult;
		public String mNop;
		public String mSubType;
		public String mSubNo;
		public String mSac;
		public String mTransID;
		public String mMac;
		public String mMessage;
	}
	
	private Handler mHandler = null;
	/**
	 * Sent unchanged as the IMSI request header.
	 */
	private String mIMSDI;
	
	HamiLicenseChecker(Handler aHandler, String aIMSI)
	{
		mHandler = aHandler;
		mIMSDI = aIMSI;
	}
	
	/**
	 * Values are appended without URL encoding; doHamiChecker replaces spaces with underscores
	 * afterwards.
	 */
	private String getAuthUrl(String aOsVersion, String aDeviceModel)
	{
		String getUrlData = System.getProperty(PROPERTY_AUTH_URL, AUTH_URL);
		getUrlData += "serviceId=" + SERVICE_ID;
		getUrlData += "&appId=" + APP_ID;
		getUrlData += "&os=" + aOsVersion;
		getUrlData += "&device=" + aDeviceModel;
		
		return getUrlData;
	}
	
	// checksum over the subscriber number and the transaction id
	protected String ComputeMac(String aSubNo, String aTransID)
	{
		// Returns "0" when either argument is null.
		int getMac = 0;
		if(null == aSubNo || null == aTransID)
			return String.valueOf(getMac);
	
		// This branch reads characters 0 to 9 of both strings, so each needs at least ten
		// characters; char values are promoted to int in the arithmetic.
		if(!aSubNo.endsWith("*"))
		{
			getMac = (int) (aSubNo.charAt(0)*7 * aTransID.charAt(0) - aSubNo.charAt(1)*6 - aTransID.charAt(1) + aSubNo.charAt(2)*5 * aTransID.charAt(2) -
					aSubNo.charAt(3)*6 * aTransID.charAt(3) + aSubNo.charAt(4)*7 * aTransID.charAt(4) - aSubNo.charAt(5)*3 - aTransID.charAt(5) +
					aSubNo.charAt(6)*3 - aTransID.charAt(6) + aSubNo.charAt(7)*6 + aTransID.charAt(7) + aSubNo.charAt(8)*7 * aTransID.charAt(8) + 
					aSubNo.charAt(9)*2 * aTransID.charAt(9));
		}
		else
		{
			// This branch parses the whole subscriber number and adds 2184, which is 26*84.
			int getSubNo = Integer.valueOf(aSubNo);
			getMac = getSubNo + (26*84);
		}
		
		return String.valueOf(getMac);
	}
	
	/**
	 * Tags are found anywhere under the root by getElementsByTagName, so nesting does not matter.
	 * If the root has no child nodes the loop never runs and every field stays null.
	 */
	protected RDATA parserDataXML(InputStream aXmlData) throws Exception
	{
		RDATA getResult = new RDATA();

		DocumentBuilderFactory getFactory = DocumentBuilderFactory.newInstance();
		// keep entity references unexpanded
		getFactory.setExpandEntityReferences(false);
		DocumentBuilder getBuilder = getFactory.newDocumentBuilder();
		Document getDocument=getBuilder.parse(aXmlData);
		Element getRoot=getDocument.getDocumentElement();
		NodeList getRootNotes=getRoot.getChildNodes();
		for (int i = 0; i < getRootNotes.getLength(); i++) {

			NodeList getResultNode =getRoot.getElementsByTagName("result");
			for(int j=0;j<getResultNode.getLength();j++) {
				getResult.mResult = getResultNode.item(j).getTextContent();
			}

			NodeList getNopNodes =getRoot.getElementsByTagName("nop");
			for(int j=0;j<getNopNodes.getLength();j++) {
				getResult.mNop = getNopNodes.item(j).getTextContent();
			}

			NodeList getSubTypeNodes =getRoot.getElementsByTagName("subType");
			for(int j=0;j<getSubTypeNodes.getLength();j++){
				getResult.mSubType = getSubTypeNodes.item(j).getTextContent();
			}

			NodeList getSubNoNodes =getRoot.getElementsByTagName("subNo");
			for(int j=0;j<getSubNoNodes.getLength();j++){
				getResult.mSubNo = getSubNoNodes.item(j).getTextContent();
			}

			NodeList getSacNodes =getRoot.getElementsByTagName("sac");
			for(int j=0;j<getSacNodes.getLength();j++){
				getResult.mSac = getSacNodes.item(j).getTextContent();
			}

			NodeList getTransIDNodes =getRoot.getElementsByTagName("transId");
			for(int j=0;j<getTransIDNodes.getLength();j++){
				getResult.mTransID = getTransIDNodes.item(j).getTextContent();
			}

			NodeList getMacNodes =getRoot.getElementsByTagName("mac");
			for(int j=0;j<getMacNodes.getLength();j++){
				getResult.mMac = getMacNodes.item(j).getTextContent();
			}

			NodeList getMessageNodes =getRoot.getElementsByTagName("message");
			for(int j=0;j<getMessageNodes.getLength();j++) {
				getResult.mMessage = getMessageNodes.item(j).getTextContent();
			}
		}

		return getResult;
	}
	
	/**
	 * Returns at once; the network work runs on a new thread, and mHandler must be non-null
	 * because the finally block always uses it.
	 */
	public void doHamiChecker()
	{
		new Thread(){
			@Override
			public void run() {

				int getConnectStatus = RESPONSE.FAIL;
				RDATA getRData = null;
				HttpURLConnection getURLConnect = null;
				try {
					// For example, an OS string of "Android_" plus the release and a device string
					// of manufacturer "_" model are passed to getAuthUrl.
					String getUrl = getAuthUrl(OS_NAME + "_" + Build.VERSION.RELEASE, Build.MANUFACTURER + "_" + Build.MODEL);
					getUrl = getUrl.replace(" ", "_");
					URL getURL = new URL(getUrl);

					if(null != getURL)
					{
						getURLConnect =  (HttpURLConnection)getURL.openConnection();
						if(null != getURLConnect)
						{
							getURLConnect.setRequestMethod("POST");
							getURLConnect.setDoOutput(true);
							getURLConnect.setDoInput(true);
							getURLConnect.setUseCaches(false);
							getURLConnect.setConnectTimeout(MAX_CONNECT_TIMEOUT);
							getURLConnect.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
							getURLConnect.setRequestProperty("IMSI", mIMSDI);
							DataOutputStream getOutputStream = new DataOutputStream(getURLConnect.getOutputStream());
							if(null != getOutputStream)
							{
								// getInputStream sends the request and waits for the reply; an
								// HTTP error status makes it throw an IOException, which is
								// reported as ERROR.
								InputStream getInputStream = getURLConnect.getInputStream();
								if(null != getInputStream)
								{
									getRData = parserDataXML(getInputStream);
									// Only a result of "success", ignoring case, counts as
									// SUCCESS; any other reply keeps FAIL but still passes the
									// parsed data.
									if(null != getRData && getRData.mResult != null
											&& 0 == getRData.mResult.compareToIgnoreCase("success"))
										getConnectStatus = RESPONSE.SUCCESS;
									getInputStream.close();
								}								
								getOutputStream.close();
							}
							getURLConnect.disconnect();
						}
					}
				} catch (IOException e) {
					// getRData may already hold parsed data here if the exception came while
					// closing a stream.
					getConnectStatus = RESPONSE.ERROR;
					if(null != getURLConnect)
						getURLConnect.disconnect();
				}catch (Exception e) {
                    // Catches parser and other failures, so a malformed XML reply is reported as
                    // ERROR with null data.
                    getConnectStatus = RESPONSE.ERROR;
					e.printStackTrace();
				}finally{
					// Runs on every path, so the Handler always receives exactly one message per
					// check.
					Message msg = new Message();
					msg.obj = getRData;
					msg.arg1 = getConnectStatus;
					msg.what = HAMI_CHECK_FINISH;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
    }
	
}
