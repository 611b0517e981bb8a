/*
 * Shows the help list screen. Help entries are read from the local database, and only when that
 * table is empty are they fetched from the help service by DownLoadTask. The reply comes back
 * through onTaskComplete or onTaskError, is stored in the database, and is then reread for
 * display. Tapping an entry opens AyudaDetalleActivity with its title and text. When the stored
 * banner settings name a server and an enabled status, a Timer repeatedly runs downloadBannerTask,
 * which shares mUrlTapa, nombreBanner and busyFlag with the UI thread through mHandler; tapping
 * the banner logs the click via saveClick and opens mUrlTapa, and onDestroy cancels the timer.
 */
package com.obvotix.lvbp.ayuda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvotix.lvbp.R;
import com.obvotix.lvbp.core.AsyncTaskCompleteListener;
import com.obvotix.lvbp.core.Constants;
import com.obvotix.lvbp.core.model.TemporadaPeriodoBean;
import com.obvotix.lvbp.utils.AndroidUtils;
import com.obvotix.lvbp.utils.LBPVUtils;
import com.obvotix.lvbp.utils.Utils;
import com.obvotix.lvbp.utils.db.CoreDAO;
import com.obvotix.lvbp.utils.db.DBHelper;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AyudaActivity extends Activity implements AsyncTaskCompleteListener<String> {

    private Context mContext;
    private DBHelper mdbHelper;
    private ListView lwAyuda;
    private AyudaAdapter mAdapter = null;
    private ArrayList<AyudaBean> mAyudaModel;
    private TextView txtTemporada;
    private Timer timer;
    /**
     * Set while a banner download or its image update is pending; volatile because the timer
     * thread sets it and the UI thread clears it.
     */
    private volatile boolean busyFlag;
    private ImageView ivBanner;
    /**
     * Link target of the current banner; empty means a tap does nothing. It is written by the
     * timer thread and read on the UI thread.
     */
    private String mUrlTapa = "";
    private String url = "";
    /**
     * Banner settings from CoreDAO, indexed by the BANNER_* constants below; the delay and period
     * entries must parse as integers.
     */
    private String[] bannerInfo;
    /**
     * URL-encoded banner name from the last text/richtext payload, sent as nbBanner by saveClick.
     */
    private String nombreBanner;

    /**
     * Positions inside bannerInfo.
     */
    public static final int BANNER_SERVER = 0;
    public static final int BANNER_INIT_DELAY = 1;
    public static final int BANNER_PERIODO = 2;
    public static final int BANNER_STATUS = 3;

    /**
     * Created on the UI thread in onCreate so that posts from the timer thread run there; it
     * exists only when the banner timer is started.
     */
    public Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ayuda);
        lwAyuda = (ListView) findViewById(R.id.lwAyuda);

        mContext = getApplicationContext();
        mdbHelper = new DBHelper(mContext);
        CoreDAO dao = new CoreDAO(mdbHelper);

        txtTemporada = (TextView) findViewById(R.id.txtTemporada);

        TemporadaPeriodoBean userTemporadaPeriodo = dao.getUserTemporadaPeriodo();
        AndroidUtils.setUnderline(txtTemporada, userTemporadaPeriodo.toString());

        // Cached entries come first; the network is used only when the table has none.
        mAyudaModel = (ArrayList<AyudaBean>) dao.getListAyuda();
        if ( mAyudaModel.isEmpty() ) {
            if(AndroidUtils.isInternetAvailable(mContext)) {

                StringBuilder sb = new StringBuilder(1024);
                sb.append("http://api.example/LBServices/servicio/ServiceHelper.php?");
                // The command asks for the help list; the reply is handled by onTaskComplete or
                // onTaskError.
                sb.append("cmd=").append(Constants.CMD_GET_LIST_AYUDA);

                DownLoadTask downLoadTask = new DownLoadTask(this);
                downLoadTask.execute(sb.toString());

            } else {
                // With no connection and no cached entries, the dialog's button closes the screen.
                showAlertDialog(mContext.getResources().getString(R.string.msgNoHayConexion));
            }
        } else {
            refreshListAyuda();
        }

        lwAyuda.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {

                // The position maps straight into mAyudaModel because the adapter was built from
                // that same list.
                AyudaBean info = mAyudaModel.get(position);

                Intent intent = new Intent(AyudaActivity.this, AyudaDetalleActivity.class);
                intent.putExtra("titulo", info.getTitulo());
                intent.putExtra("texto", info.getTexto());

                startActivity(intent);
            }
        });

        ivBanner = (ImageView) findViewById(R.id.ivBanner);
        ivBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty until a link-bearing banner has loaded, so plain PNG banners ignore taps.
                if (mUrlTapa.length() > 0) {
                    saveClick();

                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(mUrlTapa));
                    startActivity(intent);
                }
            }
        });

        CoreDAO coreDAO = new CoreDAO(new DBHelper(getApplicationContext()));
        bannerInfo = coreDAO.getBannerInfo();

        boolean flagBanner = true;

        // The banner stays off when no server is stored or when the status equals "00".
        if (bannerInfo[BANNER_SERVER].length() == 0) {
            flagBanner = false;
        } else {
            if ("00".equals(bannerInfo[BANNER_STATUS])) {
                flagBanner = false;
            }
        }

        if (flagBanner) {
            StringBuilder sb = new StringBuilder(1024);
            sb.append(bannerInfo[BANNER_SERVER]);
            sb.append("?cmd=00&idApp=LBPV&bt=B&");
            sb.append("idCanal=").append(8);

            url = sb.toString();
            System.out.println(url);

            // Stored values are minutes; for example, a delay of 2 becomes 2*60*1000 = 120000 ms.
            // A non-numeric value throws here and aborts onCreate.
            int initDelay = Integer.parseInt(bannerInfo[BANNER_INIT_DELAY]);
            initDelay = initDelay * 60 * 1000;

            int currentPeriod = Integer.parseInt(bannerInfo[BANNER_PERIODO]);
            currentPeriod = currentPeriod * 60  * 1000;

            timer = new Timer();
            mHandler = new Handler();
            // A periodic schedule waits the period between runs, and all runs happen on the
            // timer's single background thread.
            timer.schedule(new AyudaActivity.downloadBannerTask(url), initDelay, currentPeriod);
        }
    }

    private void refreshListAyuda() {
        // The first call creates the adapter over the current list; later calls only notify it.
        if (mAdapter == null) {
            mAdapter = new AyudaAdapter(mContext, mAyudaModel);
            lwAyuda.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showAlertDialog(String msg) {
        AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.setMessage(msg);

        dlg.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar" , new DialogInterface.OnClickListener()
        {

            public void onClick(DialogInterface dialog, int which)
            {
                // Every dialog path ends the screen, reporting "Error" to the caller under
                // RESULT_OK.
                Intent returnIntent = getIntent();
                returnIntent.putExtra("returnedData","Error");
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        dlg.show();
    }

    /**
     * Called on the UI thread by DownLoadTask.onPostExecute for any reply that does not start with
     * "Error".
     */
    @Override
    public void onTaskComplete(String result) {
        try {
            // The reply holds a status part, a '~', then the JSON array; a missing part throws and
            // ends in the catch's dialog.
            String[] tokens = result.split("~");
            String[] statusToken = LBPVUtils.getStatusApp(tokens[0]);
            if (LBPVUtils.isStatusAppOK(mContext, statusToken[0])){

                tokens[1] = Utils.trimChars(tokens[1]);
                mAyudaModel = (ArrayList<AyudaBean>) AyudaBean.fromJSONList(tokens[1]);

                SQLiteDatabase db = mdbHelper.getWriteableDatabase();

                ContentValues values = new ContentValues();
                // ContentValues is reused because every put overwrites the same three keys before
                // each insert.
                for(AyudaBean ayuda : mAyudaModel) {
                    values.put("_id", ayuda.getId());
                    values.put("titulo", ayuda.getTitulo());
                    values.put("texto", ayuda.getTexto());
                    db.insert("ayuda", null, values);
                }
                db.close();

                // The list is reread from the database, so the screen shows the stored rows rather
                // than only the parsed ones.
                mAyudaModel = (ArrayList<AyudaBean>) new CoreDAO(mdbHelper).getListAyuda();
                refreshListAyuda();
            } else {
                // statusToken[1] carries the message shown for a status that is not OK.
                showAlertDialog( statusToken[1] );
            }

        } catch (Exception ex) {
            showAlertDialog( ex.getMessage() );
        }
    }

    @Override
    public void onTaskError(String result) {
        showAlertDialog(result);
    }


    private class DownLoadTask extends AsyncTask<String, Void, String> {

        /**
         * Replaced in onPreExecute by the dialog actually shown.
         */
        private ProgressDialog mDialog = new ProgressDialog(AyudaActivity.this);
        private AsyncTaskCompleteListener<String> mCallBack;

        public DownLoadTask(AsyncTaskCompleteListener<String> callback) {
            this.mCallBack = callback;
        }

        @Override
        protected void onPreExecute() {
            String title = AyudaActivity.this.getResources().getString(R.string.tituloDialogoDownload);
            String message = AyudaActivity.this.getResources().getString(R.string.msgDialogoDownload);
            mDialog = ProgressDialog.show(AyudaActivity.this, title, message, true);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseBody = "";
            // Each URL overwrites responseBody, so with several params only the last response is
            // returned.
            for (String url : params) {
                try {

                    DefaultHttpClient httpclient = new DefaultHttpClient();
                    HttpGet httpget = new HttpGet(url);

                    HttpResponse response = httpclient.execute(httpget);
                    InputStream is = response.getEntity().getContent();
                    byte[] arrayBytesRespond = IOUtils.toByteArray(is);

                    responseBody = new String(arrayBytesRespond);

                } catch (Exception ex) {
                    // The "Error" prefix is what onPostExecute uses to choose onTaskError; a
                    // server reply that itself starts with "Error" takes that path too.
                    responseBody = "Error:" + ex.getMessage();
                }
            }
            return responseBody;
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread, so the listener may touch views directly.
            mDialog.dismiss();
            if ( result.startsWith("Error") ) {
                mCallBack.onTaskError(result);
            } else {
                mCallBack.onTaskComplete(result);
            }

        }
    }

    /**
     * Runs on the Timer thread; the fields it writes are read later on the UI thread.
     */
    private class downloadBannerTask extends TimerTask {
        private String url;

        public downloadBannerTask(String url){
            this.url = url;
        }

        @Override
        public void run() {

            try {
                // Skips this tick while the previous image is still waiting to be applied on the
                // UI thread.
                if ( !busyFlag) {
                    // Cleared first so that a tap during the download, or after a failure, does
                    // nothing.
                    mUrlTapa = "";

                    busyFlag = true;
                    Bitmap bmp = null;
                    DefaultHttpClient httpclient = new DefaultHttpClient();
                    HttpGet httpget = new HttpGet(url);
                    HttpResponse response = httpclient.execute(httpget);

                    String tc = response.getEntity().getContentType().getValue();
                    byte[] respArray = IOUtils.toByteArray(response.getEntity().getContent());

                    // A PNG response is shown as it is and carries no link.
                    if (tc.indexOf("image/png") != -1) {
                        mUrlTapa = "";
                        bmp = BitmapFactory.decodeByteArray( respArray, 0, respArray.length);
                    }

                    // A text/richtext response is compressed and holds the name, a '~', the link,
                    // a '~', then the image bytes.
                    if (tc.indexOf("text/richtext") != -1) {
                        byte separador = '~';
                        //pos1 - nombre cadena
                        //pos2 - direccion favor
                        byte[] resultado = Utils.decompress(respArray);
                        // Example: 20 decompressed bytes with '~' at positions 4 and 10 give a
                        // name from bytes 0–3, a link from bytes 5–9 (len = 10-4-1 = 5) and image
                        // bytes 11–19 (20-10-1 = 9).
                        int pos1 = 0;
                        while( pos1 < resultado.length && resultado[pos1] != separador ) { pos1++; }

                        // Without any '~' the payload is ignored and bmp stays null.
                        if ( pos1 != resultado.length ) {

                            //hubo separador
                            byte[] nbBytes = new byte[pos1];
                            System.arraycopy(resultado,0, nbBytes, 0, nbBytes.length);
                            nombreBanner = new String(nbBytes);
                            // Encoded once here, so saveClick appends it without encoding again.
                            nombreBanner = URLEncoder.encode(nombreBanner);

                            int pos2 = pos1+1;
                            while( pos2 < resultado.length && resultado[pos2] != separador ) { pos2++; }
                            int len = pos2-pos1-1;
                            nbBytes = new byte[ len ];
                            System.arraycopy(resultado,pos1+1, nbBytes, 0, nbBytes.length);
                            mUrlTapa = new String(nbBytes);
                            nbBytes = null;
                            nbBytes = new byte[ resultado.length-pos2-1 ];
                            System.arraycopy(resultado,pos2+1, nbBytes, 0, nbBytes.length);
                            bmp = BitmapFactory.decodeByteArray( nbBytes,0, nbBytes.length);
                        }
                    }

                    respArray = null;

                    // busyFlag is released only after the image is set, or at once when nothing
                    // decoded.
                    if (bmp != null) {
                        final Bitmap bmpFinal = bmp;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // Posted to the UI thread through mHandler; the finally
                                    // releases busyFlag even if setting the image fails.
                                    ivBanner.setImageBitmap(bmpFinal);
                                    ivBanner.invalidate();

                                } catch (Exception e) {
                                    // ignored, the banner is just not updated
                                } finally {
                                    busyFlag = false;
                                }

                            }
                        });
                    } else {
                        busyFlag = false;
                    }
                }
            } catch ( Exception ex ){
                // Any failure, including a response without a content type, releases the flag so
                // the next tick tries again.
                busyFlag = false;
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reports a banner tap to the banner server in the background; the caller opens the link
     * whatever the outcome.
     */
    private void saveClick() {

        if (AndroidUtils.isInternetAvailable(mContext)) {

            try {

                StringBuilder sb = new StringBuilder(1024);

                AndroidUtils au = new AndroidUtils(mContext);

                sb.append(bannerInfo[BANNER_SERVER]);
                sb.append("?cmd=").append(Constants.CMD_REGISTER_CLICK);
                sb.append("&idApp=").append("LBPV");
                sb.append("&idCanal=").append(8);
                sb.append("&urlBanner=").append(URLEncoder.encode(mUrlTapa));
                // nombreBanner was already encoded by downloadBannerTask.
                sb.append("&nbBanner=").append(nombreBanner);
                sb.append("&txEmail=").append(URLEncoder.encode(au.getEmail()));
                sb.append("&deviceOS=").append(URLEncoder.encode(au.getDeviceOS()));
                sb.append("&deviceName=").append(URLEncoder.encode(au.getDeviceName()));
                sb.append("&deviceNumber=").append(URLEncoder.encode(au.getDevicePhoneNumber()));
                sb.append("&deviceBrand=").append(URLEncoder.encode(au.getDeviceBrand()));
                sb.append("&txPinImei=").append(URLEncoder.encode(au.getDevicePIN()));


                DownLoadSaveTask downLoadSave = new DownLoadSaveTask();
                // The String[] argument binds to AsyncTask.execute(Params...), not to the
                // single-String execute declared below.
                downLoadSave.execute(new String[]{sb.toString()});


            } catch (Exception ex) {
                showAlertDialog(ex.getMessage());
            }
        } else {
            showAlertDialog(mContext.getResources().getString(R.string.msgNoHayConexion));
        }
    }

    /**
     * Sends the click report; the decompressed reply is only printed.
     */
    protected class DownLoadSaveTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            String responseBody = "";
            for (String url : params) {
                try {
                    DefaultHttpClient httpclient = new DefaultHttpClient();
                    HttpGet httpget = new HttpGet(url);

                    HttpResponse response = httpclient.execute(httpget);
                    InputStream is = response.getEntity().getContent();
                    byte[] arrayBytesRespond = IOUtils.toByteArray(is);
                    // The reply must be compressed; one that cannot be decompressed becomes an
                    // "Error:" string.
                    byte[] resultado = Utils.decompress(arrayBytesRespond);
                    responseBody = new String(resultado);

                } catch (Exception ex) {
                    responseBody = "Error:" + ex.getMessage();
                }
            }
            return responseBody;
        }

        public void execute(String s) {
        }

        protected void onPostExecute(String result)
        {
            System.out.println(result);
        }
    }

    /** The banner timer's thread ends with the screen. */
    @Override
    protected void onDestroy() {
        // timer is null when the banner was off, because it is created only when flagBanner holds.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
