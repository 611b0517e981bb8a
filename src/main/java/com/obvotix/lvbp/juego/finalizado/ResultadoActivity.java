/*
 * Shows the score screen for one game. onCreate rebuilds the game from the JSON in the "detalle"
 * extra and fills in team names, logos from the local database, status and stadium. When the
 * device is online it starts DownLoadTask, which runs the HTTP GET off the UI thread and hands the
 * reply back through this activity's listener methods. onTaskComplete splits the reply on "~",
 * checks the status token, then fills the inning gallery, the run/hit/error totals and a summary
 * line. Every failure path ends in showAlertDialog, whose button closes the activity.
 */
package com.obvotix.lvbp.juego.finalizado;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotix.lvbp.R;
import com.obvotix.lvbp.core.AsyncTaskCompleteListener;
import com.obvotix.lvbp.core.Constants;
import com.obvotix.lvbp.core.model.PitcherBean;
import com.obvotix.lvbp.core.model.TemporadaPeriodoBean;
import com.obvotix.lvbp.juego.IningBean;
import com.obvotix.lvbp.juego.JuegoBean;
import com.obvotix.lvbp.utils.AndroidUtils;
import com.obvotix.lvbp.utils.LBPVUtils;
import com.obvotix.lvbp.utils.db.CoreDAO;
import com.obvotix.lvbp.utils.db.DBHelper;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The activity is its own download callback, so the task's result lands back on these fields.
 */
public class ResultadoActivity extends Activity implements
		AsyncTaskCompleteListener<String> {

	private Context mContext;

	private DBHelper mdbHelper;
	private CoreDAO mDAO;
	/**
	 * Season and period read from the local database; both are sent in the request query string.
	 */
	private TemporadaPeriodoBean mUserTemporadaPeriodo;

	private JuegoBean mJuegoBean;
	/**
	 * Inning rows from the reply: element 0 holds the game totals and the last element the current
	 * play state, as read in onTaskComplete.
	 */
	private ArrayList<IningBean> mInningModel;

	/**
	 * Kept as fields because onTaskComplete fills them after the download, long after onCreate
	 * returns.
	 */
	private TextView txtCVis, txtCLoc, txtHVis, txtHLoc, txtEVis, txtELoc,
			txtResumen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juego_resultado);

		// The game must arrive as JSON under "detalle"; every later step reads mJuegoBean.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String jsonString = extras.getString("detalle");
			this.mJuegoBean = JuegoBean.fromJSON(jsonString);
		}

		this.mContext = getApplicationContext();
		this.mdbHelper = new DBHelper(mContext);
		this.mDAO = new CoreDAO(mdbHelper);
		// Read before the request is built, since its season and period go into the query.
		mUserTemporadaPeriodo = mDAO.getUserTemporadaPeriodo();

		ImageView imgLogoVisitante = (ImageView) findViewById(R.id.imgLogoVisitante);
		ImageView imgLogoLocal = (ImageView) findViewById(R.id.imgLogoLocal);

		TextView txtEF = (TextView) findViewById(R.id.txtEstatus);
		TextView txtSF = (TextView) findViewById(R.id.txtFechaHora);
		TextView txtStadium = (TextView) findViewById(R.id.txtStadium);
		TextView txtVis = (TextView) findViewById(R.id.txtVis);
		TextView txtLoc = (TextView) findViewById(R.id.txtLoc);

		TextView txtVisitante = (TextView) findViewById(R.id.txtVisitante);
		TextView txtLocal = (TextView) findViewById(R.id.txtLocal);

		this.txtCVis = (TextView) findViewById(R.id.txtCVis);
		this.txtCLoc = (TextView) findViewById(R.id.txtCLoc);

		this.txtHVis = (TextView) findViewById(R.id.txtHVis);
		this.txtHLoc = (TextView) findViewById(R.id.txtHLoc);

		this.txtEVis = (TextView) findViewById(R.id.txtEVis);
		this.txtELoc = (TextView) findViewById(R.id.txtELoc);

		this.txtResumen = (TextView) findViewById(R.id.txtResumen);
		TextView txtPlay = (TextView) findViewById(R.id.txtPlay);

		txtSF.setText(this.mJuegoBean.getFecha() + " "
				+ this.mJuegoBean.getHoraFinal());

		// A missing or empty logo leaves the image view as the layout defines it.
		byte[] logoArray = mDAO.getLogoEquipo(this.mJuegoBean.getIdVisitante());
		if (logoArray != null && logoArray.length > 0)
			imgLogoVisitante.setImageBitmap(BitmapFactory.decodeByteArray(
					logoArray, 0, logoArray.length));
		txtVisitante.setText(this.mJuegoBean.getNbVisitante());
		txtVis.setText(this.mJuegoBean.getNbVisitante());

		logoArray = mDAO.getLogoEquipo(this.mJuegoBean.getIdHomeClub());
		if (logoArray != null && logoArray.length > 0)
			imgLogoLocal.setImageBitmap(BitmapFactory.decodeByteArray(
					logoArray, 0, logoArray.length));
		txtLoc.setText(this.mJuegoBean.getNbHomeClub());
		txtLocal.setText(this.mJuegoBean.getNbHomeClub());
		
		txtEF.setText(this.mJuegoBean.getStatus());
		
		txtStadium.setText(this.mJuegoBean.getStadium());

		// Offline, no request is made and the dialog closes the screen once accepted.
		if (!AndroidUtils.isInternetAvailable(mContext)) {
			showAlertDialog(mContext.getResources().getString(
					R.string.msgNoHayConexion));
		} else {
			// Query: the command constant, season, period and the game id.
			StringBuilder sb = new StringBuilder(1024);
			sb.append("http://www.service-host.example/LBServices/servicio/ServiceHelper.php?");
			sb.append("cmd=").append(Constants.CMD_GET_LIST_ONLINE_RESULTADO);

			sb.append("&temporada=").append(
					mUserTemporadaPeriodo.getTemporada());
			sb.append("&periodo=").append(mUserTemporadaPeriodo.getPeriodo());
			// Only the game id is URL-encoded; season and period are appended as they stand.
			sb.append("&idJuego=").append(
					URLEncoder.encode(this.mJuegoBean.getIdGame()));

			// Passing this routes the result to onTaskComplete or onTaskError.
			DownLoadTask task = new DownLoadTask(this);
			task.execute(new String[] { sb.toString() });
		}

		// Lets the play text scroll inside its own view.
		txtPlay.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	/**
	 * Used for the offline case and for every error; pressing Aceptar finishes the activity,
	 * returning the user to the previous screen.
	 */
	private void showAlertDialog(String message) {
		AlertDialog dlg = new AlertDialog.Builder(ResultadoActivity.this)
				.create();
		dlg.setMessage(message);
		dlg.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ResultadoActivity.this.finish();
					}
				});
		dlg.show();
	}

	/**
	 * Fetches the given URLs on a worker thread and reports the text of the last reply to the
	 * callback on the UI thread.
	 */
	private class DownLoadTask extends AsyncTask<String, Void, String> {
		private ProgressDialog mDialog;
		private AsyncTaskCompleteListener<String> mCallBack;

		public DownLoadTask(AsyncTaskCompleteListener<String> cb) {
			// Replaced in onPreExecute; the dialog shown there is the one dismissed in
			// onPostExecute.
			this.mDialog = new ProgressDialog(ResultadoActivity.this);
			mCallBack = cb;
		}

		// can use UI thread here
		@Override
		protected void onPreExecute() {
			// Indeterminate progress dialog shown on the UI thread before the request starts.
			this.mDialog = ProgressDialog
					.show(ResultadoActivity.this, getResources().getString(
							R.string.tituloDialogoDownload), getResources()
							.getString(R.string.msgDialogoDownload), true);
		}

		// automatically done on worker thread (separate from UI thread)
		@Override
		protected String doInBackground(final String... args) {

			// Each URL overwrites dataJSON, so only the last reply (or its error) is returned;
			// with no URLs the result is empty.
			String dataJSON = "";
			for (String urlString : args) {
				try {
					DefaultHttpClient mHttpClient = new DefaultHttpClient();
					HttpGet request = new HttpGet(urlString);
					HttpResponse response = mHttpClient.execute(request);

					InputStream is = response.getEntity().getContent();
					byte[] responseArray = IOUtils.toByteArray(is);

					// Bytes are decoded with the platform default charset.
					dataJSON = new String(responseArray);
				} catch (Exception e) {
					// Exceptions become text with the "Error:" prefix, which onPostExecute checks
					// to choose onTaskError.
					dataJSON = "Error:" + e.getMessage();
				}
			}

			return dataJSON;
		}

		// can use UI thread here
		@Override
		protected void onPostExecute(final String result) {
			this.mDialog.dismiss();
			// Any reply starting with "Error", including a body sent that way by the server, goes
			// to onTaskError.
			if (result.startsWith("Error"))
				mCallBack.onTaskError(result);
			else
				mCallBack.onTaskComplete(result);
		}
	}

	/**
	 * Reply tokens split on "~": token 0 is the app status, token 1 the inning list JSON and token
	 * 3, when present, the pitcher JSON. Any exception while parsing or drawing is shown in the
	 * alert dialog.
	 */
	@Override
	public void onTaskComplete(String result) {
		try {
			// chequear el status....
			String[] tokenArray = result.split("~");
			// statusApp[0] is the code checked below and statusApp[1] the message shown when it
			// fails.
			String[] statusApp = LBPVUtils.getStatusApp(tokenArray[0]);

			if (!LBPVUtils.isStatusAppOK(mContext, statusApp[0])) {
				showAlertDialog(statusApp[1]);
			} else {
				// A reply with only the status token leaves the screen as onCreate drew it.
				if (tokenArray.length >= 2) {
					System.out.println(tokenArray[1]);

					mInningModel = (ArrayList<IningBean>) IningBean
							.fromJSONList(tokenArray[1]);

					Gallery g = (Gallery) findViewById(R.id.Gallery01);
					g.setAdapter(new ResultadoAdapter(mContext, mInningModel));

					int inings = mInningModel.size();
					if (inings >= 1) {
						// Centres the gallery: with 10 rows it selects position 5.
						g.setSelection(inings / 2);

						// Row 0 carries the totals; literal "null" strings from the JSON are
						// blanked to a space before display.
						IningBean total = mInningModel.get(0);
						if (total.getTo_ca_vis().equals("null"))
							total.setTo_ca_vis(" ");
						if (total.getTo_h_vis().equals("null"))
							total.setTo_h_vis(" ");
						if (total.getTo_e_vis().equals("null"))
							total.setTo_e_vis(" ");

						if (total.getTo_ca_hc().equals("null"))
							total.setTo_ca_hc(" ");
						if (total.getTo_h_hc().equals("null"))
							total.setTo_h_hc(" ");
						if (total.getTo_e_hc().equals("null"))
							total.setTo_e_hc(" ");

						this.txtCVis.setText(total.getTo_ca_vis());
						this.txtHVis.setText(total.getTo_h_vis());
						this.txtEVis.setText(total.getTo_e_vis());

						this.txtCLoc.setText(total.getTo_ca_hc());
						this.txtHLoc.setText(total.getTo_h_hc());
						this.txtELoc.setText(total.getTo_e_hc());
						
						
						// While the game is in progress the last row gives outs and runners on
						// first, second and third, with empty bases shown as two spaces.
						if (JuegoBean.STATUS_JUEGO_EN_PROCESO.equalsIgnoreCase(this.mJuegoBean.getStatus())) {
							IningBean jugadas = mInningModel.get(inings - 1);
							if (jugadas.getPrimera().equals("null"))
								jugadas.setPrimera("  ");
							if (jugadas.getSegunda().equals("null"))
								jugadas.setSegunda("  ");
							if (jugadas.getTercera().equals("null"))
								jugadas.setTercera("  ");
							this.txtResumen.setText("Outs: " + jugadas.getOuts() + " Primera: "
									+ jugadas.getPrimera() + " Segunda: "
									+ jugadas.getSegunda() + " Tercera: "
									+ jugadas.getTercera());
						}
						
						// For a finished game the pitcher summary from token 3, when the reply has
						// one, is shown in the summary field.
						if (JuegoBean.STATUS_JUEGO_FINALIZADO.equalsIgnoreCase(this.mJuegoBean.getStatus())
								&& tokenArray.length > 3) {
							PitcherBean mPitcher = PitcherBean.fromJSON(tokenArray[3]);
							this.txtResumen.setText(mPitcher.getPitcher());
						}
					}
				}
			}
		} catch (Exception ex) {
			showAlertDialog(ex.getMessage());
		}
	}

	@Override
	public void onTaskError(String message) {
		// Receives the "Error:" text built in doInBackground.
		showAlertDialog(message);
	}

}
