/*
 * Reads device, account, telephony and network details from Android system services and Build
 * fields. Most getters return an empty string instead of null. Instance methods use the Context
 * given to the constructor, while the static helpers take their own Context. isTablet relies on
 * getUserAgentString, which builds WebSettings reflectively and falls back to creating a new
 * WebView.
 */
package com.obvotix.lvbp.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Constructor;

public class AndroidUtils {
	
	/**
	 * Context used for the system-service lookups of the instance methods; it must not be null.
	 */
	private Context mContext;
	
	public AndroidUtils(Context inContext){
		mContext = inContext;
	}
	
	/**
	 * Walks every account but keeps only the name of the last one returned, so the result follows
	 * AccountManager's order; with no accounts it stays "".
	 */
	public String getEmail(){
		String result = "";
		String possibleEmail = "";
		Account[] accounts = AccountManager.get(mContext).getAccounts();
		for (Account account : accounts) {
		    possibleEmail = account.name;	    		    
		}
		
		result = possibleEmail;
		if(result == null){
			result ="";
		}

		return result;
	}
	
	public String getDeviceOS(){
			return "ANDROID";
	}

	public String getDeviceSoftwareVersion(){
		
		String result = android.os.Build.VERSION.RELEASE;
		if(result == null){
			result ="";
		}

		return result;
	}

	/**
	 * Builds DEVICE followed by MODEL in parentheses, e.g. DEVICE "abc" and MODEL "x1" give
	 * "abc(x1)"; a null DEVICE returns "" and drops the model too.
	 */
	public String getDeviceName(){
		String result = Build.DEVICE;
		if(result == null){
			result ="";
		}else{
			result = result+"("+ Build.MODEL+")";
		}
		return result;
	}
	
	/**
	 * Returns the identifier reported by the telephony service, or "" when it reports none.
	 */
	public String getDevicePIN(){
		TelephonyManager tManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);		
		String result = tManager.getDeviceId();
		if(result == null){
			result ="";
		}
		return result;
	}

	public String getDeviceType(){
		String result = "S";
		return result;
	}
	
	public String getDevicePhoneNumber(){
		TelephonyManager tManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);		
		String result = tManager.getLine1Number();
		if(result == null){
			result ="";
		}
		return result;
	}
	
	/**
	 * Unlike the other getters, a missing brand becomes "Desconocida" rather than "".
	 */
	public String getDeviceBrand(){
		
		String result = Build.BRAND;
		if(result == null){
			result ="Desconocida";
		}
		return result;
	}
	
	//método para ponerle subrayado a un nombre o título
		
	public static void setUnderline(TextView tw, String contenido){
		SpannableString content = new SpannableString(contenido);
		// The span runs from 0 to the full length, so the whole text is underlined; an empty
		// string gives an empty, unstyled text.
		content.setSpan(new UnderlineSpan(), 0, contenido.length(), 0);
		tw.setText(content);		
	}
	
	//método para saber si hay conexion a internet disponible
	public static boolean isInternetAvailable(Context context) {
    	
    	boolean hayConexion = false;
    	ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	//mobile (a device without a mobile or wifi radio has no NetworkInfo for it)
    	NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	// A missing NetworkInfo becomes a null state, which matches neither CONNECTED nor
    	// CONNECTING below.
    	NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
    	
    	//wifi
    	NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();

    	// Mobile is checked first and wifi only as a fallback; CONNECTING counts as available, so
    	// true can come before any traffic is possible.
    	if(mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING ){
    		hayConexion = true;
    	}else{
    		if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING){
    			hayConexion = true;
    		}
    	}
    	
    	return hayConexion;
	}
	
	//método para obtener el User agent desde un web view
    public static String getUserAgentString(Context context) {
        try {
            // Calls the two-argument WebSettings constructor reflectively with a null WebView to
            // read the agent without building a view; any failure there falls to the catch.
            Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
            constructor.setAccessible(true);
            try {
                WebSettings settings = constructor.newInstance(context, null);
                return settings.getUserAgentString();
            } finally {
                // Restores the accessibility flag whether newInstance returned or threw.
                constructor.setAccessible(false);
            }
        } catch (Exception e) {
            // Fallback builds a real WebView, which needs a Context able to host one.
            return new WebView(context).getSettings().getUserAgentString();
        }
    }
    
	//método para saber si el equipo es una tableta
    public static boolean isTablet(Context context){
    	boolean result = true;
    	
    	String userAgentString = getUserAgentString(context);
    	// "Mobile" in the agent, in any case, marks a phone; everything else is treated as a tablet.
    	int pos =userAgentString.toLowerCase().indexOf("mobile");
    	
    	// An agent containing "Mobile" in any case gives pos > -1 and so false; any other agent
    	// gives true.
    	if(pos>-1){
    		result = false;
    	}
    	
    	return result;
    	
    }
}
