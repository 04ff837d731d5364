package com.melvatra.jdbc;

import java.io.UnsupportedEncodingException;

public class Utils {
    static public boolean bitwiseBool(int u_short_l) 
	{
		// Any non-zero value, negative included, is true.
		if (u_short_l != 0) {
			return true;
        } else {
			return false;
        }
    }
    
/**
 * Method getDefaultEncoding
 *
 * @return String
 *
 * @exception java.sql.SQLException
 *
 */
    static public String getDefaultEncoding()
        throws java.sql.SQLException {
        // file.encoding wins when readable and set. Otherwise Cp1252, then ISO8859_1, is tried,
        // and if neither is supported CODEPAGE_INVALID is thrown.
        try {

            String CharaterSet = System.getProperty("file.encoding");
            if (CharaterSet != null)
                return CharaterSet;
        } catch (SecurityException e) {
        }

        String def_enc1 = new String("Cp1252");
        String def_enc2 = new String("ISO8859_1");
        if (supportsEncoding(def_enc1)) {
            return def_enc1;
        } else if (supportsEncoding(def_enc2)) {
            return def_enc2;
        } else {
            throw NvSQLWarning.createSQLException("CODEPAGE_INVALID", null, null);
        }
    }    
/**
 * Method getHexadecimal
 *
 * @param bytes   
 *
 * @return String
 *
 */
    static public String getHexadecimal(byte[] bytes)
    {
    	// Each byte gives two uppercase hex digits, high nibble first, with no separator. {0x1F,
    	// (byte)0xA0} gives "1FA0", and an empty array gives an empty string.
    	String strHex = new String();
	    int left_bits, right_bits;
    	            
    	    for (int i=0;i<bytes.length ;i++) 
    	    {
    	        // The byte is promoted to a sign-extended int before the shift, so the mask is
    	        // required. For (byte)0xA0, 0xFFFFFFA0 >>> 4 is 0x0FFFFFFA, and masking gives 0xA.
    	        left_bits = bytes[i] >>> 4;
    	        left_bits = left_bits & 0xF;
    	        right_bits = bytes[i] & 0x0F;
    	         
    	        strHex = strHex.concat(byteToHex((byte)left_bits));
    	        strHex = strHex.concat(byteToHex((byte)right_bits));
    	    }    
    	    
    	    return (strHex);
    }

/**
 * Method bytesToHex
 *
 * @param binNumber   
 *
 * @return String
 *
 */
    
    static public String byteToHex(byte binNumber)
    {
		// Only 0..15 give a digit. Any other value gives an empty result.
		if (binNumber >= 0  && binNumber <= 9)
			return (String.valueOf(binNumber));
		else if (binNumber == 10)
			return ("A");
		else if (binNumber == 11)
			return ("B");
		else if (binNumber == 12)
			return ("C");
		else if (binNumber == 13)
			return ("D");
		else if (binNumber == 14)
			return ("E");
		else if (binNumber == 15)
			return ("F");
		
		return ("");
    }  
/**
 * Method hexToByte
 *
 * @param key   
 *
 * @return byte[]
 *
 * @exception java.io.UnsupportedEncodingException
 * @exception java.sql.SQLException
 *
 */
    static public byte[] hexToByte(String key) throws java.io.UnsupportedEncodingException,java.sql.SQLException
    {
    	    // A key starting with '{' is read as hex between the first and last character; the
    	    // last character is dropped whatever it is. Lowercase digits are accepted after
    	    // toUpperCase. "{1A2}" gives {0x1A, 0x20}.
    	    byte bytes[];
    	    byte hexalBite[];
    	    String strHexa;
    	    String strTmp;
    	    boolean bFirstIter = true;
		int val, encVal = 0, cnt = 0, cntByte = 0;
    	            
    	    //the key sent is not in Hexa format so we have to returned the sent key in bytes only
    	    if (key.charAt(0) != '{') {
    			bytes = new byte [key.length()];    			
    	        // key.getBytes() uses the platform charset. The copy takes key.length() bytes, so
    	        // extra bytes from multi-byte characters are cut off.
    	        System.arraycopy(key.getBytes(), 0, bytes, 0, key.length());
    	        return (bytes);
    	    }
    	        
    	    //get only the hexal string   	    
    	    strTmp = key.toUpperCase();
    	    strHexa = strTmp.substring(1,strTmp.length()-1);        	    	
    	    
    	    //initialize the array of bytes - round up always (according to the length of the hex string)	    
    	    hexalBite = new byte [strHexa.length()/2 + strHexa.length()%2];

    	    cntByte = hexalBite.length;
    	    
    	    for (int i = 0; i < strHexa.length(); i++) {
    	    	    //the char should be between "0-9" or "A-F" otherwise it is an ilegal key  
    	    	    if ((strHexa.charAt(i) < '0') ||
    	    	        (strHexa.charAt(i) > '9' && strHexa.charAt(i) < 'A') ||
    	    	        (strHexa.charAt(i) > 'F') ) 
    	    	        throw NvSQLWarning.createSQLException("ILLEGAL_KEY", null, null);
    	    	        
			if (bFirstIter == true) {    
    	                val = 0;    
	            	    //high nibble of the byte
	            	    if (strHexa.charAt(i) >= 'A') {        
	                	    // 'A'..'F' map to 10..15 and '0'..'9' to 0..9.
	                	    encVal = strHexa.charAt(i) - 65 + 10;
	            		}
	            	    else {              		
			    encVal = strHexa.charAt(i) - 48;
		}

			    bFirstIter = false;

    	                //in case this is the last char need to handle it
    	                if (i + 1 == strHexa.length()) {
    	                	   // With an odd digit count, the last digit fills the high nibble and
    	                	   // the low nibble stays 0.
    	                	   encVal = encVal << 4;
    	                	   hexalBite[i/2] |= encVal;
    	                	   hexalBite[i/2] |= 0;
			}
		    } 
		    else {
    	    	    	    	    
    	            val = 0;
    	        
    	            //low nibble of the byte
    	            if (strHexa.charAt(i) >= 'A') {        
    	                val = strHexa.charAt(i) - 65 + 10;
    	            }
    	    	    else              		
			val = strHexa.charAt(i) - 48;
    	        
    	            encVal = encVal << 4;
    	            hexalBite[i/2] |= encVal;
    	            hexalBite[i/2] |= val;
    	            bFirstIter = true;
    	        }
    	    }
    	    
    	    return (hexalBite);
    }  

    /**
     * Each char becomes 1 to 3 UTF-8 bytes written from offset, and the byte count is returned.
     * The caller must allow 3 bytes per char. 'é' (0xE9) becomes 0xC3 0xA9, and 0x20AC becomes
     * 0xE2 0x82 0xAC.
     */
    public static int StringToUtf8(String str, byte[] utfArray, int offset) throws UnsupportedEncodingException {
		int initial=offset;
		long ch;		
		for (int i=0; i<str.length(); i++) {
			ch = str.charAt(i);					
			if(ch<128 && 0==(ch&0x80)) //if char<128 and it's MBS then higher byte=0
			{
				
				utfArray[offset++] = (byte)ch;
				continue;
			}
			
			if(ch<2048) //if it's two bytes UTF
			{
				utfArray[offset++] = (byte)((ch&0x7c0)>>6 | 0xc0);
				utfArray[offset++] = (byte)(ch&0x3f | 0x80);
				continue;
			}
			
			//we support up to 16bits
			if(ch>=65536)
			{
				System.out.println("Error in decoding !");
				throw new UnsupportedEncodingException();
			}
			
			utfArray[offset++] = (byte)((ch&0xf000)>>12 | 0xe0);
			utfArray[offset++] = (byte)((ch&0xfc0)>>6 | 0x80);
			utfArray[offset++] = (byte)(ch&0x3f | 0x80);
		}
		return offset-initial;
    }
    
    /**
     * The bytes from uOffset to uOffset+length are decoded into buffer. The whole buffer is
     * returned, including any text already in it.
     */
    public static String Utf8ToString(byte[]utfArray,StringBuffer buffer,int uOffset,int length){
                
		int k;
		int bytesCnt = 0;
		int end = uOffset+length;
		for(k=uOffset; k<end; k++)
		{
			// A byte starting 10xxxxxx outside a sequence matches no branch and is skipped.
			if((utfArray[k]&0x80)==0)
			{
				buffer.append((char)utfArray[k]);
				continue;
			}
			
			if((utfArray[k]&0xe0)==0xc0) { //two bytes => 11bits
				// Java evaluates operands left to right, so k++ reads the lead byte before the
				// continuation byte.
				buffer.append((char)(((utfArray[k++]&0x1f)<<6) | (utfArray[k]&0x3f))); //5bits+6bits=11
				continue;
			}
			
			if((utfArray[k]&0xf0)==0xe0) {	//for three bytes => 16bit
				buffer.append((char)(((utfArray[k++]&0xf)<<12) | ((utfArray[k++]&0x3f)<<6) | (utfArray[k]&0x3f))); //4bits+6bits+6bits=16
				continue;
			}

			// A value that is not a code point has no character, and becomes U+FFFD.
			if((utfArray[k]&0xf8)==0xf0) {	// For 4 bytes =>  21 bits
				int cp = ((utfArray[k++]&0x7)<<18) | ((utfArray[k++]&0x3f)<<12) | ((utfArray[k++]&0x3f)<<6) | ((utfArray[k]&0x3f));
				buffer.appendCodePoint(Character.isValidCodePoint(cp) ? cp : 0xFFFD);
				continue;
			}

			if((utfArray[k]&0xfc)==0xf8) {	// For 5 bytes =>  26 bits
				int cp = ((utfArray[k++]&0x3)<<24) | ((utfArray[k++]&0x3f)<<18) | ((utfArray[k++]&0x3f)<<12) | ((utfArray[k++]&0x3f)<<6) | (utfArray[k]&0x3f);
				buffer.appendCodePoint(Character.isValidCodePoint(cp) ? cp : 0xFFFD);
				continue;
			}

			if((utfArray[k]&0xfe)==0xfc) {	// For 6 bytes =>  31 bits
				int cp = ((utfArray[k++]&0x1)<<30) | ((utfArray[k++]&0x3f)<<24) | ((utfArray[k++]&0x3f)<<18) | ((utfArray[k++]&0x3f)<<12) | ((utfArray[k++]&0x3f)<<6) | (utfArray[k]&0x3f);
				buffer.appendCodePoint(Character.isValidCodePoint(cp) ? cp : 0xFFFD);
				continue;
			}
			
		}
                return buffer.toString();
        }
                        
    static public boolean supportsEncoding(String encoding) {
	boolean supported = true;
        try {
            byte[] some_hello = new byte[] {(byte) 0x48, (byte) 0x65, (byte) 0x79, (byte) 0x0};
            // Support is decided only by whether this constructor throws
            // UnsupportedEncodingException. The bytes decoded do not matter.
            new String( some_hello, encoding );
        } catch (java.io.UnsupportedEncodingException e) {
	    supported = false;
        }
	return supported;
    }

}
