/*
 * Computes an uppercase hexadecimal MD5 digest of a file's contents, returning null if anything
 * fails along the way.
 */
package com.ixroto.mobile.impl.utilities;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Helpers {
	
	/**
     * @param pathToFile
     * @return MD5 checksum of specified file, or null on failure
     */
	public static String calculateMD5Hash(String pathToFile) {
        InputStream inputStream = null;
        String hashString = null;
        try {
            inputStream = new FileInputStream(pathToFile);
            
            byte[] buffer = new byte[1024];
            MessageDigest md5Hash = MessageDigest.getInstance("MD5");
            int numRead = 0;
            
            // Reads 1024-byte chunks until read returns -1, and only positive counts are fed to
            // the digest.
            while (numRead != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0)
                    md5Hash.update(buffer, 0, numRead);
            }
            
            byte[] md5Bytes = md5Hash.digest();
            hashString = convertHashToString(md5Bytes);
        } catch (Exception e) {
        } finally {
            // The stream is closed on every path; a failing close is ignored and does not change
            // the result.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    
        // Null here means that opening, reading or hashing the file threw an exception, which the
        // catch block above absorbed.
        return hashString;
    }
	
    private static String convertHashToString(byte[] md5Bytes) {
        String returnVal = "";
        for (int i = 0; i < md5Bytes.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, which
            // preserves a leading zero. For example, byte 0x0A gives 10 + 256 = 266, which is
            // "10a", then "0a", and finally "0A" after the upper-casing.
            returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
        }
        return returnVal.toUpperCase();
    }
}
