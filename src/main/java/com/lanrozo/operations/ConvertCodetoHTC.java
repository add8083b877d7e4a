package com.lanrozo.operations;

import android.util.Log;

import com.htc.htcircontrol.HtcIrData;
import com.lanrozo.utils.Utility;

import java.math.BigInteger;

public class ConvertCodetoHTC {
	private static final String LOG_TAG = "HTC_CONV";
	
	/**
	 * Returns an empty HtcIrData unless the code has more than four words and starts with 0000. A
	 * parse error in the header gives the same result.
	 */
	public static HtcIrData getConvertCommand(String command,String codetype){
		HtcIrData irData = new HtcIrData();
		if (!codetype.equalsIgnoreCase("Hex Codes") || !codetype.equalsIgnoreCase("Database Codes")){
	        String[] nodes = command.split("\\s+");
	        int length = nodes.length;
	        
	        try {
		        //The second word is the hex frequency value; it is only
		        //converted when the first word is 0000.
				if (length>4 && nodes[0].equalsIgnoreCase("0000")){
					int frequencyValue = Integer.parseInt(nodes[1],16); 
					if (frequencyValue!=0)
						frequencyValue = (int) ((4145146.0/(frequencyValue*1000))+.5)*1000;
					
					//parsing the sequence 1 count also validates the header
					int maxValueOfPairsInSeq1 = Math.max(1, Integer.parseInt(nodes[2],16)*2+1);
					if (maxValueOfPairsInSeq1>=nodes.length-4)
	                    maxValueOfPairsInSeq1 = 1;
	                irData.setFrequency(frequencyValue);
					// The repeat count is fixed at one.
					irData.setRepeatCount(1);
					int[] frameData = new int[nodes.length-4];
					//the burst values follow the four header words
					for (int i = 4; i<nodes.length; i++){
						try{
							BigInteger bi = new BigInteger(Utility.hexStringToByteArray(nodes[i]));
							// A word that fails to parse leaves its slot at 0.
							frameData[i-4] = bi.intValue();
						}catch(NumberFormatException e){
							Log.e(LOG_TAG, "Number Format Exception", e);
						}
					}
					irData.setFrame(frameData);
				}
	        } catch (NumberFormatException e) {
	        }catch (Exception e) {
	        }
		}		

        return irData;
	}
}
