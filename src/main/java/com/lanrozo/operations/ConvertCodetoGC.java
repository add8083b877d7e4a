package com.lanrozo.operations;

import com.lanrozo.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

public class ConvertCodetoGC {
	
	/**
	 * Unrecognised code types are sent as raw UTF-8. A hex code with four or fewer words, a first
	 * word other than 0000, or a header parse error yields an empty array.
	 */
	public static byte[] getConvertCommand(String command, String codetype, int repetition){
		boolean parseBinary = false;
		boolean parseHex = false;
		ByteArrayOutputStream finalData = new ByteArrayOutputStream();
		
		if(codetype.equalsIgnoreCase("Network Codes") || codetype.equalsIgnoreCase("Global Cache Codes"))
			parseBinary = true;
		if(codetype.equalsIgnoreCase("Hex Codes") || codetype.equalsIgnoreCase("Database Codes"))
			parseHex = true;
		
		
		if (parseBinary) {
			byte [] binData;
			
			binData = Utility.convertMixedStringToByteArray(command);
			finalData.write(binData, 0, binData.length);
		}
		if (parseHex) {
			String[] nodes = command.split("\\s+");
			if (nodes.length>4){
				try {
					//The second word is the hex frequency value; it is only
					//converted when the first word is 0000.
					//The decimal frequency is rounded to the nearest 1000 for GC
					if (nodes[0].equalsIgnoreCase("0000")){
						String frequencyNode = nodes[1];
						int frequencyValue = Integer.parseInt(frequencyNode, 16);
						if (frequencyValue!=0)
							//send in decimal
							frequencyValue = (int) ((4145146.0/(frequencyValue*1000))+.5)*1000;

						//Number of burst pairs in sequence 1
						String numberOfPairsInSeq1 = nodes[2];
						
						int numberSeq1 = Integer.parseInt(numberOfPairsInSeq1,16);
						int repetitionValue;
						// -1 means the default of 3 repeats.
						if(repetition!=-1)
							repetitionValue = repetition;
						else
							repetitionValue = 3;
						
						//Offset at which repeats start, i.e. the beginning of sequence 2
						int maxValueOfPairsInSeq1 = Math.max(1, numberSeq1*2+1);
						//fall back to the start if the offset lies beyond the
						//burst data, e.g. a wrongly entered sequence 1 count
						if (maxValueOfPairsInSeq1>=nodes.length-4) //minus the four header words
							maxValueOfPairsInSeq1 = 1;
						// e.g. "38000,3,7," followed by the burst values.
						String convertedData = frequencyValue+","+repetitionValue+","+maxValueOfPairsInSeq1+",";
						
						//followed by the burst values, comma separated
						for (int i = 4; i<nodes.length; i++){
							try{
								// The bytes are read as signed two's complement, so 0015 gives 21.
								// A word that fails to parse is copied unchanged.
								BigInteger bi = new BigInteger(Utility.hexStringToByteArray(nodes[i]));
								convertedData += bi.toString();
								if(i<nodes.length-1)
									convertedData += ",";
							}catch(NumberFormatException e){
								convertedData += nodes[i];
								if(i<nodes.length-1)
									convertedData += ",";
							}
						}
						
						finalData.write(convertedData.getBytes("UTF8"));
					}
				} catch (NumberFormatException e) {
				}catch (Exception e) {
				}
			}
		}
		
		//its still a command, so try to send it anyhow
		if (!parseBinary && !parseHex){
			try {
				finalData.write(command.getBytes("UTF8"));				
			} catch (UnsupportedEncodingException e1) {
				// this shouldn't happen...ever
			} catch (IOException e) {
				// this definitely shouldn't happen
			}
		}
		
		return finalData.toByteArray();
	}
}
