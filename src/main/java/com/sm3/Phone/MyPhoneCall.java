/*
 * Reads phone details from the telephony service, but only while the SIM reports ready: network
 * country, line number, SIM serial and device ID. getPhInfo checks availability first, then fills
 * a four-slot array indexed by ETmRegister constants. The line number passes through checkPhNum
 * and the device ID through getIMEI, and null SIM and device IDs become empty strings.
 */
package com.sm3.Phone;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.sm3.eTrade.ETmRegister;

public class MyPhoneCall {
	private Context context;
	public MyPhoneCall(Context context){
		super();
		this.context = context;
	}
	
	
	/*
	 * get Phone info: network country, phone number, SIM ID and IMEI ID
	 */
	public String[] getPhInfo(){
		// Stays null when the SIM is not ready or there is no telephony service, so callers must
		// check for null before indexing.
		String[] phInfo = null;
		if (isAvaliablePhoneCall()){
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null){
				phInfo = new String[4];
				
				phInfo[ETmRegister.NETWORK_LOC] =tm.getNetworkCountryIso();
				phInfo[ETmRegister.PH_NUM] = tm.getLine1Number();
				
				phInfo[ETmRegister.SIM_ID] = tm.getSimSerialNumber();
				phInfo[ETmRegister.IMEI_ID] = this.getIMEI();
				/* Check Phone Number */
				phInfo[ETmRegister.PH_NUM] = checkPhNum(phInfo[ETmRegister.PH_NUM]);
						
				if (phInfo[ETmRegister.SIM_ID] == null){phInfo[ETmRegister.SIM_ID] = "";}
				if (phInfo[ETmRegister.IMEI_ID] == null) phInfo[ETmRegister.IMEI_ID] = "";
			}
		}
		return phInfo;
	}
	
	/**
	 * Returns an empty string for a null or empty number, or for one whose first character is not
	 * a digit; a number starting with "+" fails parseInt and is dropped.
	 */
	private String checkPhNum(String phNum){
		if (phNum == null){phNum = "";}
		else{
			int l = phNum.length();
			if (l < 1){phNum = "";}
			else{
				String firstChar = phNum.substring(0, 1);
				try{
					Integer.parseInt(firstChar);
				}catch (NumberFormatException e){
					e.printStackTrace();
					phNum = "";
				}
			}
		}
				
		return phNum;
	}
	
	public boolean isAvaliablePhoneCall(){
		
		boolean avaliable = false;
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		if (tm != null) {
			
			if (tm.getSimState() == TelephonyManager.SIM_STATE_READY){
			
				avaliable = true;
			
			}
		}
		
		return avaliable;
		
	}
	
	
	private String getIMEI(){
		int min_imei = 15;
		String imei = null;
		try{
			TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = manager.getDeviceId();
			
			int index;
			if (imei!= null){
				// The "IMEI " form is tested first so the space after the prefix is not left in
				// front of the ID.
				if ((index = imei .indexOf("IMEI ")) > -1){
					imei = imei.substring(index + 5);
				}else if ((index = imei.indexOf("IMEI")) > -1){
					imei = imei.substring(index+4);
				}
				
				// An ID shorter than 15 characters is read as hex and rewritten in decimal; if
				// that parse throws, the catch returns the stripped text, and a failure before the
				// parse returns null.
				if (imei.length() < min_imei){
					imei = "" + Long.parseLong(imei,16);
				}
			}
		}catch (Exception e){
		}
		return imei;
	}
}
