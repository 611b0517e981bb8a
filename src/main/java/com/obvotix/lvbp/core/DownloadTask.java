/*
 * Fetches URLs with GET on a background thread while an indeterminate progress dialog is shown,
 * and hands the raw body of the last URL to an AsyncTaskCompleteListener. An exception ends the
 * loop with "Error:" plus the message. onPostExecute sends any result starting with "Error" to
 * onTaskError, so a server body that begins with that word is also reported as an error. The
 * dialog is dismissed after the listener returns.
 */
package com.obvotix.lvbp.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.obvotix.lvbp.R;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadTask extends AsyncTask<String, Void, String>{

	private AsyncTaskCompleteListener<String> mListener;
	private Context mContext;
	private ProgressDialog mDlg;
	
	public DownloadTask(Context context, AsyncTaskCompleteListener<String> listener) 
	{
		mListener = listener;
		mContext = context;
		mDlg = new ProgressDialog(mContext);
	}

	@Override
	protected void onPreExecute() 
	{
		String title = mContext.getResources().getString(R.string.tituloDialogoDownload);
		String message = mContext.getResources().getString(R.string.msgDialogoDownload);
		
		mDlg = ProgressDialog.show(mContext, title, message, true);
	}
	
	@Override
	protected String doInBackground(String... urls) 
	{
		String result = "";
		
		try
		{
			for (String url : urls) 
			{
		    	DefaultHttpClient client = new DefaultHttpClient();
		    	HttpGet request = new HttpGet(url);
	
		    	HttpResponse response = client.execute(request);
		    	InputStream is = response.getEntity().getContent();

		        byte[] responseArray = IOUtils.toByteArray(is);
		        
		        result = new String(responseArray);

			}
		}
		catch(Exception ex){
			result = "Error:" + ex.getMessage();
			ex.printStackTrace();
		}
		
		return result;
	}
   
	@Override
	protected void onPostExecute(String result) {
		
		if (result.startsWith("Error")) {
			mListener.onTaskError(result);
		} else {
			mListener.onTaskComplete(result);
		}
		mDlg.dismiss();
	}
}
