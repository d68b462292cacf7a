/*
 * Strips trailing 0x00 bytes from a byte array, either by reporting the trimmed length or by
 * returning a trimmed copy.
 */
package com.melsanix.qrules.util;

public class ByteUtil {

  	public static int getTrimmedLength(byte[] xmlString) {
				
		int retVal;
		
		// Walks back from the end to the last non-zero byte; an empty or all-zero array gives 0.
		for (retVal = xmlString.length; retVal > 0;retVal--){
			if (xmlString[retVal-1] != 0x00){
					break;
			}
		}		
		return retVal;
		
		
	}
    
    public static byte[] trimByteArray(byte[] xmlString){
        
       
        int len = xmlString.length-1;
        // Arrays of length 0 or 1 give null.
        if (len <= 0) return null;
        int originallen = xmlString.length-1;                
        while (xmlString[len] == 0x00 && len != 0) len--;

        // With no trailing zero the same array comes back, not a copy.
        if (len == originallen)
            return xmlString;       
        int oldlen = len;
        // For {5,0,0} the scan stops at index 0, so one byte is copied, giving {5}. An all-zero
        // array likewise keeps one zero byte.
        byte[] newxmlstring = new byte[len+1];
                        
        try {    	
	  		System.arraycopy(xmlString,0,newxmlstring,0,len+1);	
		}
		catch(Exception e){
			e.printStackTrace();
		}		
	
		return newxmlstring;
        
    }
}
