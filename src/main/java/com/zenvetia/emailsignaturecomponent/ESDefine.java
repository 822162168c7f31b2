/*
 * Holds the integer result codes and the string keys used to pass data into and out of the
 * signature screen. A result bundle stores exactly one ReturnCode value under JUDGECODEID.
 */
package com.zenvetia.emailsignaturecomponent;

public class ESDefine {
	public final static class ReturnCode {
		public final static int SUCCESS = 0;
		public final static int FAIL =1;
		public final static int NONE = 2;
		public final static int NO_DATABASE_PATH =3;
	}
	
	public final static class Pref {
		public final static String DATABASEPATH = "DATABASEPATH";
		public final static int REQUESTCODE = 1001;
		public static String JUDGECODEID ="JUDGECODEID";
		public static String IDENTRESULT = "IDENTRESULT";
		public static String INTNET_ID_E_SIGNATURE_STRING = "e_signature_string";
		public static String INTNET_ID_IS_FIRST_OPEN = "is_first_open";
		
	}
}
