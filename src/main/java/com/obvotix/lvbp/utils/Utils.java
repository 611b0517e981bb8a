/*
 * Static helpers for splitting strings, formatting and parsing dd/MM/yyyy or yyyy-MM-dd dates with
 * SimpleDateFormat in the default time zone and locale, replacing escape text in strings, and
 * gunzipping byte arrays through a buffered stream copy.
 */
package com.obvotix.lvbp.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class Utils {
	private Utils() {
	}	
	/**
	 * Split the data according with the split character
	 */	
	public static List<String> split(String data, char splitChar) {
		// Keeps empty fields: "a,,b" on ',' gives [a, "", b], ",a" gives ["", a], "a," gives [a,
		// ""], and "" gives [""]; data must not be null.
		List<String> result = new ArrayList<String>();
		String working = data;
		int index = working.indexOf(splitChar);
		while (index != -1) {
			String tmp = "";
			if (index > 0) {
				tmp = working.substring(0, index);
			}			
			result.add(tmp);
			// a mi no me sirve, asi que lo avanzo
			working = working.substring(index + 1);
			index = working.indexOf(splitChar);
		}
		// como siempre quedan datos, aqui obtengo el ultimo
		result.add(working);		
		return result;
	}
	
	
	public static String getTodayAsString() {
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return  sdf.format(new Date());
	}

	public static String getTodayDDMMYYYY() {
		  SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");		  		  
		return  sdf.format(new Date());
	}

	/**
	 * Output uses a four-digit year, dd/MM/yyyy, the same pattern getFecha parses.
	 */
	public static String getFechaAsDDMMYY(Date fecha) {
		  SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");		  		  
		return  sdf.format(fecha);
	}
	
	/**
	 * Parses dd/MM/yyyy; a null input or any parse failure returns null, so callers must check the
	 * result.
	 */
	public static Date getFecha(String fechaString){
		Date result = null;
		
		try {
			DateFormat formatter; 
			formatter = new SimpleDateFormat("dd/MM/yyyy");	    
			result = formatter.parse(fechaString);
			
		} catch (Exception e) {
		}
		return result;
	}
	
	
	public static String trimChars(String str){
		String result = str;
		
		// These patterns are literal text, a backslash followed by letters or digits, not control
		// characters; each match becomes one space and real newline characters stay as they are.
		result = result.replace("\\n", " ").replace("\\r", " ");
		result =result.replace("\\u0085", " ");
		result =result.replace("\\u0091", " ");
		result =result.replace("\\u0093", " ");
		result =result.replace("\\u0093", " ");
		result =result.replace("\\u0094", " ");
		result =result.replace("\\u0095", " ");
		result =result.replace("\\u0096", " ");
		result =result.replace("\\u0097", " ");
		
		return result;
	}
	
    public static byte[] decompress(byte[] contentBytes) {        
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the gzip stream; the byte-array output needs no closing.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(contentBytes))) {
            Utils.copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
            // Any read error, including input that is not gzip, becomes an unchecked
            // RuntimeException with no message or cause.
            throw new RuntimeException();
        }
        return out.toByteArray();
    }	
    
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
	
    
    /**
     * Copies in 4 KB chunks until read returns -1 and returns the byte total as a long; neither
     * stream is closed here.
     */
    public static long copy(InputStream input, OutputStream output) throws IOException{
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		long count = 0;
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
    }    
}
