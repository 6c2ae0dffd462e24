/*
 * Decodes Base64 text to gzip bytes, inflates them into memory in 1024-byte chunks, and turns the
 * result into a string. The one-argument form uses the platform's file.encoding property as the
 * charset.
 */
package cn.xiaoneng.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class Base64Gzip {
	public static final String decodeGzipBase64(String srcBase64, String charSet) throws IOException {
		// A null input returns null before any decoding is attempted.
		if(srcBase64 == null)
		{
			return null;
		}
		
		byte[] original = null;
		
		String originalstr = null;
		byte[] bases = null;
		
		GZIPInputStream gzipInputStream = null;
		
		ByteArrayInputStream bis = null;
		
		/*
		 * decode the Base64 text into the gzip bytes
		 */
		original = srcBase64.getBytes();
		bases = Base64.decode(original, Base64.DEFAULT);
		
		ByteArrayOutputStream baos = null;
		
		try{
			baos  = new ByteArrayOutputStream();
			
			bis = new ByteArrayInputStream(bases);
			
			gzipInputStream = new GZIPInputStream(bis);
			
			int readLength = 0;  
			byte[] buffer = new byte[1024];
	          while((readLength = gzipInputStream.read(buffer)) != -1){
	        	  baos.write(buffer, 0 , readLength);  
	          }
			  
	          originalstr = baos.toString(charSet);  
	          return originalstr;  
	          
		}catch(IOException e)
		{
			// Any IOException inside the try yields null instead of propagating. That includes a
			// payload that is not valid gzip, or a charSet name the platform does not know
			// (UnsupportedEncodingException).
			return null;
		}
		
		finally{
			if(gzipInputStream != null)
			{
				try {
					gzipInputStream.close();
				} catch (IOException e) {
				}
			}
			
			if(bis != null)
			{
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
			if(baos != null)
			{
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
		}
		
	}
	public static final String decodeGzipBase64(String srcBase64) throws IOException {
		return decodeGzipBase64(srcBase64, System.getProperty("file.encoding"));
	}
	
}
