/*
 * Loads and shows one player's photo and statistics on the season tab. onCreate builds two service
 * urls from the player and season extras, and DownLoadTask runs them in order: it decodes and
 * saves the photo from the first reply and returns the second reply as text. That text reaches
 * onTaskComplete or onTaskError on the UI thread through the AsyncTaskCompleteListener callback.
 * onTaskComplete checks the application status, parses the detail list, stores it in shared
 * preferences under "detalle" and calls showDetalle, which fills the views with column titles that
 * depend on whether the player is a pitcher.
 */
package com.obvotix.lvbp.equipo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotix.lvbp.R;
import com.obvotix.lvbp.core.AsyncTaskCompleteListener;
import com.obvotix.lvbp.core.Constants;
import com.obvotix.lvbp.core.model.JugadorBean;
import com.obvotix.lvbp.core.model.JugadorDetalleBean;
import com.obvotix.lvbp.core.model.TemporadaPeriodoBean;
import com.obvotix.lvbp.utils.AndroidUtils;
import com.obvotix.lvbp.utils.LBPVUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TemporadaActivity extends Activity implements
		AsyncTaskCompleteListener<String> {
	private Context mContext;
	private JugadorBean mJugadorBean;
	private String mNombreEquipo = "";
	private TemporadaPeriodoBean mUserTemporadaPeriodo;
	private ArrayList<JugadorDetalleBean> mJugadorDetalleList;
	/**
	 * Holds the last detail JSON received under the key "detalle", or an empty string when the
	 * service reports an error.
	 */
	private SharedPreferences.Editor mEditor;

	private TextView txtNombre;
	private TextView txtPosicion;
	private TextView txtEquipo;
	private TextView txtVBJGT;
	private TextView txtCJPT;
	private TextView txtHIPT;
	private TextView txtCICLT;
	private TextView txtBBT;
	private TextView txtKT;
	private TextView txtAVEEFET;
	private TextView txtVBJG;
	private TextView txtCJP;
	private TextView txtHIP;
	private TextView txtCICL;
	private TextView txtBB;
	private TextView txtK;
	private TextView txtAVEEFE;
	private ImageView ivwFoto;
	/**
	 * DownLoadTask writes this on the background thread, and showDetalle reads it only after the
	 * download has finished and onPostExecute has run.
	 */
	private Bitmap mFotoJugador;
	private TextView txtTituloVBJGT;
	private TextView txtTituloCJPT;
	private TextView txtTituloHIPT;
	private TextView txtTituloCICLT;
	private TextView txtTituloAVEEFET;
	private TextView txtTituloVBJG;
	private TextView txtTituloCJP;
	private TextView txtTituloHIP;
	private TextView txtTituloCICL;
	private TextView txtTituloAVEEFE;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.temporada);

		mContext = getApplicationContext();
		SharedPreferences settings = getSharedPreferences(
				Constants.PREFS_LBPV, Context.MODE_PRIVATE);
		mEditor = settings.edit();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String jsonString = extras.getString("jugador");
			mJugadorBean = JugadorBean.fromJSON(jsonString);
			mNombreEquipo = extras.getString("NombreEquipo");
			mUserTemporadaPeriodo = TemporadaPeriodoBean
					.fromJSON(extras.getString("temporada"));
		}
		ivwFoto = (ImageView) findViewById(R.id.ImageView01);
		txtTituloVBJGT = (TextView) findViewById(R.id.txtTituloVBJGT);
		txtTituloCJPT = (TextView) findViewById(R.id.txtTituloCJPT);
		txtTituloHIPT = (TextView) findViewById(R.id.txtTituloHIPT);
		txtTituloCICLT = (TextView) findViewById(R.id.txtTituloCICLT);
		txtTituloAVEEFET = (TextView) findViewById(R.id.txtTituloAVEEFET);
		txtVBJGT = (TextView) findViewById(R.id.txtVBJGT);
		txtCJPT = (TextView) findViewById(R.id.txtCJPT);
		txtHIPT = (TextView) findViewById(R.id.txtHIPT);
		txtCICLT = (TextView) findViewById(R.id.txtCICLT);
		txtBBT = (TextView) findViewById(R.id.txtBBT);
		txtKT = (TextView) findViewById(R.id.txtKT);
		txtAVEEFET = (TextView) findViewById(R.id.txtAVEEFET);

		txtTituloVBJG = (TextView) findViewById(R.id.txtTituloVBJG);
		txtTituloCJP = (TextView) findViewById(R.id.txtTituloCJP);
		txtTituloHIP = (TextView) findViewById(R.id.txtTituloHIP);
		txtTituloCICL = (TextView) findViewById(R.id.txtTituloCICL);
		txtTituloAVEEFE = (TextView) findViewById(R.id.txtTituloAVEEFE);
		txtVBJG = (TextView) findViewById(R.id.txtVBJG);
		txtCJP = (TextView) findViewById(R.id.txtCJP);
		txtHIP = (TextView) findViewById(R.id.txtHIP);
		txtCICL = (TextView) findViewById(R.id.txtCICL);
		txtBB = (TextView) findViewById(R.id.txtBB);
		txtK = (TextView) findViewById(R.id.txtK);
		txtAVEEFE = (TextView) findViewById(R.id.txtAVEEFE);

		txtNombre = (TextView) findViewById(R.id.txtNombre);
		txtPosicion = (TextView) findViewById(R.id.txtPosicion);
		txtEquipo = (TextView) findViewById(R.id.txtEquipo);

		txtNombre.setMovementMethod(ScrollingMovementMethod.getInstance());

		// Without a connection only the dialog is shown and nothing is downloaded; its button
		// finishes the activity.
		if (!AndroidUtils.isInternetAvailable(mContext)) {
			showAlertDialog(mContext.getResources().getString(
					R.string.msgNoHayConexion));
		} else {
			StringBuilder sb = new StringBuilder(1024);

			sb.append("http://api.example/LBServices/servicio/ServiceHelper.php?");
			sb.append("cmd=").append(Constants.CMD_GET_FOTO_JUGADOR).append("&");
			sb.append("idJugador=").append(mJugadorBean.getId());

			// The photo url must be passed first, because DownLoadTask treats the first url as the
			// photo and any later one as the detail request.
			String fotoUrl = sb.toString();

			sb.setLength(0);

			sb.append("http://api.example/LBServices/servicio/ServiceHelper.php?");
			sb.append("cmd=").append(Constants.CMD_GET_LIST_JUGADOR_DETALLE).append("&");
			sb.append("temporada=").append(mUserTemporadaPeriodo.getTemporada())
					.append("&");
			sb.append("periodo=").append(mUserTemporadaPeriodo.getPeriodo())
					.append("&");
			sb.append("posicion=").append(mJugadorBean.getPos()).append("&");
			sb.append("idJugador=").append(mJugadorBean.getId());

			DownLoadTask task = new DownLoadTask(this);
			task.execute(fotoUrl, sb.toString());
		}
	}

	/**
	 * Fills the views from mFotoJugador and mJugadorDetalleList. The header fields are set every
	 * time, while statistic fields keep their layout text for rows the list does not supply.
	 */
	private void showDetalle() {
		if (mFotoJugador != null)
			ivwFoto.setImageBitmap(mFotoJugador);
		// Pitchers get JG, JP, IP, CL and EFE titles and other players VB, C, H, CI and AVG, in
		// both rows; the BB and K titles never change.
		if (JugadorBean.JUGADOR_PITCHER.equalsIgnoreCase(mJugadorBean.getPos())) {
			txtTituloVBJGT.setText("JG");
			txtTituloCJPT.setText("JP");
			txtTituloHIPT.setText("IP");
			txtTituloCICLT.setText("CL");
			txtTituloAVEEFET.setText("EFE");

			txtTituloVBJG.setText("JG");
			txtTituloCJP.setText("JP");
			txtTituloHIP.setText("IP");
			txtTituloCICL.setText("CL");
			txtTituloAVEEFE.setText("EFE");
		} else {
			txtTituloVBJGT.setText("VB");
			txtTituloCJPT.setText("C");
			txtTituloHIPT.setText("H");
			txtTituloCICLT.setText("CI");
			txtTituloAVEEFET.setText("AVG");

			txtTituloVBJG.setText("VB");
			txtTituloCJP.setText("C");
			txtTituloHIP.setText("H");
			txtTituloCICL.setText("CI");
			txtTituloAVEEFE.setText("AVG");
		}

		if (mJugadorDetalleList != null) {
			// With two or more elements only the first two are used: element 0 fills the fields
			// ending in T and element 1 fills the others.
			if (mJugadorDetalleList.size() > 1) {
				JugadorDetalleBean temporada = mJugadorDetalleList.get(0);
				txtVBJGT.setText(temporada.getVb_mJg());
				txtCJPT.setText(temporada.getC_mJp());
				txtHIPT.setText(temporada.getH_mIp());
				txtCICLT.setText(temporada.getCi_mCl());
				txtBBT.setText(temporada.getBB());
				txtKT.setText(temporada.getK());
				txtAVEEFET.setText(temporada.getAve_mEfe());

				JugadorDetalleBean vida = mJugadorDetalleList.get(1);
				txtVBJG.setText(vida.getVb_mJg());
				txtCJP.setText(vida.getC_mJp());
				txtHIP.setText(vida.getH_mIp());
				txtCICL.setText(vida.getCi_mCl());
				txtBB.setText(vida.getBB());
				txtK.setText(vida.getK());
				txtAVEEFE.setText(vida.getAve_mEfe());

			} else if (!mJugadorDetalleList.isEmpty()) {
				JugadorDetalleBean jugador = mJugadorDetalleList.get(0);
				// A single element goes to the T fields when its fuente is "TR" and to the other
				// row otherwise, so the row it does not fill keeps its layout text.
				if (jugador.getFuente().equals("TR")) {
					txtVBJGT.setText(jugador.getVb_mJg());
					txtCJPT.setText(jugador.getC_mJp());
					txtHIPT.setText(jugador.getH_mIp());
					txtCICLT.setText(jugador.getCi_mCl());
					txtBBT.setText(jugador.getBB());
					txtKT.setText(jugador.getK());
					txtAVEEFET.setText(jugador.getAve_mEfe());
				} else {
					txtVBJG.setText(jugador.getVb_mJg());
					txtCJP.setText(jugador.getC_mJp());
					txtHIP.setText(jugador.getH_mIp());
					txtCICL.setText(jugador.getCi_mCl());
					txtBB.setText(jugador.getBB());
					txtK.setText(jugador.getK());
					txtAVEEFE.setText(jugador.getAve_mEfe());
				}
			}

		}

		txtNombre.setText(mJugadorBean.getNombreCompleto());
		txtPosicion.setText(mJugadorBean.getPos());
		txtEquipo.setText(mNombreEquipo);
	}

	private void showAlertDialog(String message) {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setMessage(message);
		dlg.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		dlg.show();
	}

	private class DownLoadTask extends AsyncTask<String, Void, String> {
		/**
		 * Replaced in onPreExecute by the dialog that ProgressDialog.show creates, and that is the
		 * one onPostExecute dismisses.
		 */
		private ProgressDialog mDialog = new ProgressDialog(
				TemporadaActivity.this);
		private AsyncTaskCompleteListener<String> mCallBack;

		/**
		 * The callback is this activity, so results arrive in onTaskComplete or onTaskError after
		 * onPostExecute, on the UI thread.
		 */
		public DownLoadTask(AsyncTaskCompleteListener<String> cb) {
			this.mCallBack = cb;
		}

		@Override
		protected void onPreExecute() {
			String title = getResources().getString(R.string.tituloDialogoDownload);
			String message = getResources().getString(R.string.msgDialogoDownload);

			mDialog = ProgressDialog.show(TemporadaActivity.this, title,
					message, true);
		}

		@Override
		protected String doInBackground(String... urls) {
			String result = "";
			boolean first = true;

			// The first url returns the photo, the second one the detail data
			for (String url : urls) {
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet(url);
					HttpResponse response = client.execute(request);

					InputStream is = response.getEntity().getContent();
					byte[] responseArray = IOUtils.toByteArray(is);
					// The photo reply is never returned; it only sets mFotoJugador and the saved
					// file.
					if (first) {
						first = false;
						String path = Environment.getExternalStorageDirectory()
								.toString();
						File file = new File(path, "FotoJugador.jpg");
						// The previous photo file is deleted first, so a reply without an image
						// leaves no old file behind.
						if (file.exists())
							file.delete();
						String s = new String(responseArray);
						// A reply that contains "code" is taken as a service error and gives no
						// photo.
						if (s.indexOf("code") == -1) {
							mFotoJugador = BitmapFactory.decodeByteArray(
									responseArray, 0, responseArray.length);
							try (OutputStream fOut = new FileOutputStream(file)) {
								fOut.write(responseArray);
								fOut.flush();
							}
						}
					} else {
						// If only the photo request failed, this assignment replaces its error
						// text with the detail text. If this request fails, result holds the error
						// instead.
						result = new String(responseArray);
					}
				} catch (Exception ex) {
					// A failed photo leaves no photo; the next url is still the detail data.
					first = false;
					result = "Error:" + ex.getMessage();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			mDialog.dismiss();

			// Any text starting with "Error", including the "Error:" prefix set in doInBackground,
			// goes to onTaskError.
			if (result.startsWith("Error"))
				mCallBack.onTaskError(result);
			else
				mCallBack.onTaskComplete(result);
		}
	}

	public void onTaskComplete(String result) {
		try {
			// The reply is split at "~": token 0 is the application status that LBPVUtils checks,
			// and token 1 is the detail JSON. A reply with fewer tokens throws, and its message is
			// shown in the dialog.
			String[] tokenArray = result.split("~");
			String[] statusApp = LBPVUtils.getStatusApp(tokenArray[0]);
			if (!LBPVUtils.isStatusAppOK(mContext, statusApp[0]))
				showAlertDialog(statusApp[1]);
			else {
				// A detail token that contains "code" clears the stored detail and shows the
				// screen with no statistics rows.
				if (tokenArray[1].indexOf("code") == -1) {
					mEditor.putString("detalle",
							tokenArray[1]);
					mEditor.commit();
					mJugadorDetalleList = (ArrayList<JugadorDetalleBean>) JugadorDetalleBean
							.fromJSONList(tokenArray[1]);
					showDetalle();
				} else {
					mEditor.putString("detalle",
							"");
					mEditor.commit();
					mJugadorDetalleList = null;
					showDetalle();
				}
			}
		} catch (Exception ex) {
			// Any parse failure shows its message in a dialog whose button closes this activity.
			showAlertDialog(ex.getMessage());
		}
	}

	/**
	 * Errors from DownLoadTask end the same way, with a dialog that closes the activity.
	 */
	public void onTaskError(String message) {
		showAlertDialog(message);
	}
}
