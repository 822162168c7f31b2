/*
 * Returns true only when the model equals one fixed model string and the brand is either null or
 * equal to one fixed brand string; comparisons are exact and case-sensitive.
 */
package com.zenvetia.bcr.worldcard.model;

public class DeviceVerify {
	
	public static boolean IsVaildDevice(String brand, String model )
	{
		boolean bResult = false;
		if(brand == null){
			if(model.compareTo("Dell Thunder") == 0)
			    bResult = true;
			else
				bResult = false;
		}
		else{
			if(brand.compareTo("Dell") == 0){
				if(model.compareTo("Dell Thunder") == 0)
					bResult = true;
				else
					bResult = false;
			}
			else
				bResult = false;
		}   
		return bResult;
	}

}
