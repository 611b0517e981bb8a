/*
 * Reads and writes the app's SQLite tables (help entries, player types and their dimensions,
 * season/period pairs, parameters, the user row, teams and their season links, standings and
 * notes) and turns rows into bean objects or JSON strings into rows. Each method gets its database
 * handle from the shared mDbHelper and runs its statements inside a try block that prints any
 * exception. On failure a method returns its starting value: an empty list, an empty string, a
 * fresh bean or a sentinel. Replacing methods clear a table and then insert the parsed JSON.
 * Merging methods such as updateTemporadaPeriodo and updateEquipos keep existing rows and add or
 * update others. Helpers that close their handle, such as getListTemporadaPeriodo and
 * getUserTemporadaPeriodo, are called before a writer opens its own writable handle.
 */
package com.obvotix.lvbp.utils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvotix.lvbp.ayuda.AyudaBean;
import com.obvotix.lvbp.core.Constants;
import com.obvotix.lvbp.core.model.DimensionTipoJugadorBean;
import com.obvotix.lvbp.core.model.EquipoBean;
import com.obvotix.lvbp.core.model.ParametroBean;
import com.obvotix.lvbp.core.model.TemporadaPeriodoBean;
import com.obvotix.lvbp.core.model.TipoJugadorBean;
import com.obvotix.lvbp.core.model.UsuarioBean;
import com.obvotix.lvbp.nota.NotaBean;
import com.obvotix.lvbp.posicion.PosicionEquipoBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/*
 * Clase con las operaciones básicas de consultas a las tablas del negocio
 */
public class CoreDAO {

    /**
     * Source of every database handle the methods use; it is assigned only by the constructor that
     * takes a DBHelper.
     */
    private DBHelper mDbHelper;
    /**
     * Used only by updateNotas to normalise note dates to the yyyy-MM-dd text that getListNota
     * matches on. SimpleDateFormat keeps mutable parse state, so this shared instance must not be
     * used from two threads at once.
     */
    private SimpleDateFormat fechaNotaFormat = new SimpleDateFormat("yyyy-MM-dd");

    public CoreDAO(SQLiteDatabase db) {
    }

    public CoreDAO(DBHelper mDbHelper) {
        this.mDbHelper = mDbHelper;
    }

    /**
     * Maps each ayuda row to an AyudaBean in the order SQLite returns them, since there is no
     * ORDER BY. An exception partway through returns the rows added so far.
     */
    public List<AyudaBean> getListAyuda() {

        List<AyudaBean> result = new ArrayList<AyudaBean>();

        try {

            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            Cursor cur = db.rawQuery("SELECT _id, titulo, texto FROM ayuda", null);

            // On an empty result moveToFirst fails and isAfterLast is already true, so the body
            // never runs and the method returns an empty list. The same loop shape is used by the
            // methods below.
            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {

                AyudaBean bean = new AyudaBean(cur.getInt(0), cur.getString(1), cur.getString(2));
                result.add(bean);
            }

            // Cursor and database are closed only on the normal path. The next call reopens a
            // handle through mDbHelper.
            cur.close();
            db.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public List<TipoJugadorBean> getListTipoJugador() {

        List<TipoJugadorBean> result = new ArrayList<TipoJugadorBean>();

        try {

            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            Cursor cur = db.rawQuery("SELECT _id, nombre FROM tipo_jugador", null);

            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {

                TipoJugadorBean bean = new TipoJugadorBean(cur.getInt(0), cur.getString(1));
                result.add(bean);
            }

            cur.close();
            db.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;

    }

    /**
     * Unfiltered overload that returns all dimensions for every player type, unsorted.
     */
    public List<DimensionTipoJugadorBean> getListDimensionTipoJugador() {

        List<DimensionTipoJugadorBean> result = new ArrayList<DimensionTipoJugadorBean>();

        try {

            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            Cursor cur = db.rawQuery("SELECT idTipoJugador, id, nombre, siglas, campo FROM dimension_tipo_jugador", null);

            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {

                DimensionTipoJugadorBean bean = new DimensionTipoJugadorBean(cur.getInt(0), cur.getInt(1),
                        cur.getString(2), cur.getString(3), cur.getString(4));

                result.add(bean);
            }

            cur.close();
            db.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;

    }

    /**
     * Returns only the dimensions whose idTipoJugador equals the argument, sorted by nombre. The
     * int is appended straight into the SQL text. An id with no dimensions gives an empty list.
     */
    public List<DimensionTipoJugadorBean> getListDimensionTipoJugador(int tipoJugador) {

        List<DimensionTipoJugadorBean> result = new ArrayList<DimensionTipoJugadorBean>();

        try {

            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            StringBuilder sb = new StringBuilder(2048);

            sb.append("SELECT idTipoJugador, id, nombre, siglas, campo FROM dimension_tipo_jugador ");
            sb.append("WHERE idTipoJugador=").append(tipoJugador);
            sb.append(" ORDER BY nombre");

            Cursor cur = db.rawQuery(sb.toString(), null);

            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {

                DimensionTipoJugadorBean bean = new DimensionTipoJugadorBean(cur.getInt(0), cur.getInt(1),
                        cur.getString(2), cur.getString(3), cur.getString(4));

                result.add(bean);
            }

            cur.close();
            db.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;

    }

    /**
     * Returns the stored fecha text for the season/period list entry, or "" when the fechas table
     * has no such row. If several rows matched, the last one read would win.
     */
    public String getFechaUltimaActualizacionTemporadaPeriodo() {

        String result = "";

        try {

            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            StringBuilder sb = new StringBuilder(1024);

            sb.append("SELECT fecha FROM fechas where id=");
            // The constant is placed inside single quotes in the SQL text rather than passed as a
            // bound argument.
            sb.append("'").append(Constants.FEC_ULT_ACT_LIST_TEMPORADA_PERIODO).append("'");

            Cursor cur = db.rawQuery(sb.toString(), null);

            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                result = cur.getString(0);
            }

            cur.close();
            db.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }

    public List<TemporadaPeriodoBean> getListTemporadaPeriodo() {

        List<TemporadaPeriodoBean> result = new ArrayList<TemporadaPeriodoBean>();

        try {

            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            Cursor cur = db.rawQuery("SELECT temporada,periodo FROM temporada_periodo", null);

            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {

                TemporadaPeriodoBean bean = new TemporadaPeriodoBean(cur.getString(0), cur.getString(1));
                result.add(bean);
            }

            cur.close();
            db.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Replaces the whole temporada_periodo table with the pairs parsed from the JSON. The table is
     * cleared before parsing, so malformed JSON leaves it empty. The single ContentValues is
     * reused, which is fine because both keys are overwritten on every pass.
     */
    public void insertTemporadaPeriodo(String jsonString) {

        try {

            mDbHelper.clearTable("temporada_periodo");

            SQLiteDatabase db = mDbHelper.getWriteableDatabase();

            ContentValues cv = new ContentValues();

            List<TemporadaPeriodoBean> list = TemporadaPeriodoBean.fromJSONList(jsonString);

            for (TemporadaPeriodoBean bean : list) {

                cv.put("temporada", bean.getTemporada());
                cv.put("periodo", bean.getPeriodo());

                db.insert("temporada_periodo", null, cv);
            }

            db.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Merges JSON pairs into temporada_periodo without deleting anything and returns the full
     * parsed list, not just the new pairs. Exceptions are caught inside, so despite the throws
     * clause a parse failure returns an empty list.
     */
    public List<TemporadaPeriodoBean> updateTemporadaPeriodo(String jsonString) throws Exception {

        List<TemporadaPeriodoBean> list;
        List<TemporadaPeriodoBean> result = new ArrayList<TemporadaPeriodoBean>();

        try {

            // Read first: getListTemporadaPeriodo closes the helper's database when it is done.
            list = getListTemporadaPeriodo();

            SQLiteDatabase db = mDbHelper.getWriteableDatabase();

            ContentValues cv = new ContentValues();

            result = TemporadaPeriodoBean.fromJSONList(jsonString);

            // Inserting happens only when the stored count and the JSON count differ. Example:
            // with 2 stored pairs and 3 in the JSON, of which 2 are equal by
            // TemporadaPeriodoBean.equals, one row is inserted. With 3 stored and 3 in the JSON
            // nothing is written, even if the pairs differ.
            if (list.size() != result.size()) {

                for (TemporadaPeriodoBean bean : result) {

                    boolean isInList = false;

                    for (TemporadaPeriodoBean tpb : list) {

                        if (tpb.equals(bean)) {
                            isInList = true;
                            break;
                        }
                    }

                    if (!isInList) {

                        cv.put("temporada", bean.getTemporada());
                        cv.put("periodo", bean.getPeriodo());

                        db.insert("temporada_periodo", null, cv);
                    }
                }
            }

            db.close();

        } catch (Exception ex) {

            ex.printStackTrace();

        }

        return result;
    }

    /**
     * Looks up one parametro value by id with a bound argument and returns "" when no row exists.
     * String.valueOf turns a null id into the text "null".
     */
    public String getParametro(String parametro) {

        String result = "";

        try {

            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            Cursor cur = db.rawQuery("SELECT valor FROM parametro where id=?",
                    new String[]{String.valueOf(parametro)});

            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {

                result = cur.getString(0);
            }

            cur.close();
            db.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Builds a bean from the two parametro rows whose ids are temporada and periodo, matching ids
     * without regard to case. A missing row leaves that field as the no-arg constructor set it.
     */
    public TemporadaPeriodoBean getCurrentTemporadaPeriodo() {

        TemporadaPeriodoBean result = new TemporadaPeriodoBean();

        try {

            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            Cursor cur = db.rawQuery("SELECT id, valor FROM parametro WHERE id='temporada' OR id='periodo'", null);

            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {

                String id = cur.getString(0);
                String value = cur.getString(1);

                if (id.equalsIgnoreCase("temporada")) result.setTemporada(value);
                if (id.equalsIgnoreCase("periodo")) {

                    result.setPeriodo(value);
                }
            }

            cur.close();
            db.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }

    /**
     * The UPDATE has no WHERE clause, so it sets temporada and periodo on every usuario row.
     * insertUsuario keeps that table to a single row.
     */
    public void updateUserTemporadaPeriodo(TemporadaPeriodoBean bean) {

        try {

            SQLiteDatabase db = mDbHelper.getWriteableDatabase();

            StringBuilder sb = new StringBuilder(1024);

            sb.append("UPDATE usuario SET ");
            sb.append("temporada=?, ");
            sb.append("periodo=?");

            db.execSQL(sb.toString(), new Object[]{String.valueOf(bean.getTemporada()),
                    String.valueOf(bean.getPeriodo())});

            db.close();

        } catch (Exception ex) {

            ex.printStackTrace();

        }
    }

    /**
     * Returns the season and period of the usuario row, the last one if there are several. An
     * empty table gives the bare bean from the no-arg constructor. insertEquipos and updateEquipos
     * rely on this to tag team links.
     */
    public TemporadaPeriodoBean getUserTemporadaPeriodo() {

        TemporadaPeriodoBean result = new TemporadaPeriodoBean();

        try {

            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            Cursor cur = db.rawQuery("SELECT temporada, periodo FROM usuario", null);

            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {

                result.setTemporada(cur.getString(0));
                result.setPeriodo(cur.getString(1));
            }

            cur.close();
            db.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Fills a UsuarioBean from the usuario row. insertUsuario writes only email, temporada and
     * periodo, so the other four columns hold whatever else put there or the schema default.
     */
    public UsuarioBean getCurrentUser() {

        UsuarioBean result = new UsuarioBean();

        try {

            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            Cursor cur = db.rawQuery("SELECT email, temporada, periodo, in_update, f_ing, in_activo, f_ing_trivia  FROM usuario", null);

            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {

                result.setEmail(cur.getString(0));
                result.setTemporada(cur.getString(1));
                result.setPeriodo(cur.getString(2));
                result.setInUpdate(cur.getString(3));
                result.setFecIng(cur.getString(4));
                result.setActivo(cur.getString(5));
                result.setFecIngTrivia(cur.getString(6));
            }

            cur.close();
            db.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Lists all teams with their logo blobs, which Cursor.getBlob returns as null when the column
     * is NULL.
     */
    public List<EquipoBean> getListEquipo() {

        List<EquipoBean> result = new ArrayList<EquipoBean>();

        try {

            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            Cursor cur = db.rawQuery("SELECT _id , nombre, nombre_corto , logo  FROM equipo", null);

            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {

                EquipoBean bean = new EquipoBean(cur.getInt(0), cur.getString(1), cur.getString(2), cur.getBlob(3));
                result.add(bean);
            }

            cur.close();
            db.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Returns only teams that have an equipo_temporada row for the given season and period, sorted
     * by nombre. Both values are bound as text through String.valueOf.
     */
    public List<EquipoBean> getListEquipoByTemporadaPeriodo(TemporadaPeriodoBean tpb) {

        List<EquipoBean> result = new ArrayList<EquipoBean>();

        try {

            StringBuilder sb = new StringBuilder(2048);

            sb.append("SELECT _id , nombre, nombre_corto , logo  FROM equipo ");
            sb.append("WHERE _id IN ( SELECT id_equipo FROM equipo_temporada WHERE _id = id_equipo AND ");
            sb.append("temporada=? AND ");
            sb.append("periodo=?)");
            sb.append(" ORDER BY nombre");

            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            Cursor cur = db.rawQuery(sb.toString(), new String[]{String.valueOf(tpb.getTemporada()),
                    String.valueOf(tpb.getPeriodo())});

            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {

                EquipoBean bean = new EquipoBean(cur.getInt(0), cur.getString(1), cur.getString(2), cur.getBlob(3));
                result.add(bean);
            }

            cur.close();
            db.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Starts from an empty array so a missing team returns zero bytes rather than null. A team
     * whose logo column is NULL makes getBlob return null instead.
     */
    public byte[] getLogoEquipo(int equipoId) {

        byte[] result = new byte[0];

        try {

            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            StringBuilder sb = new StringBuilder(1024);

            sb.append("SELECT logo FROM equipo WHERE _id=").append(equipoId);

            Cursor cur = db.rawQuery(sb.toString(), null);

            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {

                result = cur.getBlob(0);
            }

            cur.close();
            db.close();


        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Replaces the parametro table with the parsed id/valor pairs. Because clearing comes first,
     * malformed JSON leaves no parameters, and getParametro and getBannerInfo then fall back to ""
     * or "0".
     */
    public void insertParametros(String jsonString) {

        try {

            mDbHelper.clearTable("parametro");

            SQLiteDatabase db = mDbHelper.getWriteableDatabase();

            ContentValues cv = new ContentValues();

            List<ParametroBean> list = ParametroBean.fromJSONList(jsonString);

            for (ParametroBean bean : list) {

                cv.put("id", bean.getId());
                cv.put("valor", bean.getValor());

                db.insert("parametro", null, cv);
            }

            db.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Stores the first user in the JSON array as the only usuario row and returns that user's
     * notificacion text, or "" on any failure.
     */
    public String insertUsuario(String jsonString) {

        String result = "";

        try {

            // Parsing runs before clearTable, so malformed JSON or an empty array throws here and
            // the existing user row is kept.
            UsuarioBean bean = UsuarioBean.fromJSON(new JSONArray(jsonString).getString(0));

            mDbHelper.clearTable("usuario");

            SQLiteDatabase db = mDbHelper.getWriteableDatabase();

            ContentValues cv = new ContentValues();

            cv.put("email", bean.getEmail());
            cv.put("temporada", bean.getTemporada());
            cv.put("periodo", bean.getPeriodo());

            db.insert("usuario", null, cv);

            db.close();

            result = bean.getNotificacion();

        } catch (Exception ex) {

            ex.printStackTrace();

        }

        return result;
    }

    /**
     * Rebuilds equipo and equipo_temporada from the JSON teams, linking each team to the user's
     * current season and period. It then adds id-only rows for logo ids that are not among those
     * teams. Nothing runs in a transaction, so an exception partway leaves the rows inserted up to
     * that point.
     */
    public void insertEquipos(String jsonString, String logosString) {

        try {

            mDbHelper.clearTable("equipo");
            mDbHelper.clearTable("equipo_temporada");

            // Read before opening the writable handle because getUserTemporadaPeriodo closes the
            // database it opened.
            TemporadaPeriodoBean tpb = getUserTemporadaPeriodo();

            SQLiteDatabase db = mDbHelper.getWriteableDatabase();

            ContentValues cv = new ContentValues();

            List<EquipoBean> list = EquipoBean.fromJSONList(jsonString);

            /** Recuperar los equipos recibidos por json */
            for (EquipoBean bean : list) {

                cv.put("_id", bean.getId());
                cv.put("nombre", bean.getNombre());

                db.insert("equipo", null, cv);

                // Cleared so the equipo_temporada insert carries only its own three columns, and
                // cleared again afterwards so the next equipo insert carries only _id and nombre.
                cv.clear();

                /** Insertar en la tabla equipo-temporada */
                cv.put("id_equipo", bean.getId());
                cv.put("temporada", tpb.getTemporada());
                cv.put("periodo", tpb.getPeriodo());

                db.insert("equipo_temporada", null, cv);

                cv.clear();
            }

            /** Recuperar los equipos recibidos por listado de ids de equipos con logos */
            JSONArray arr = new JSONArray(logosString);

            // Each entry is parsed as a base-10 int. A non-numeric entry throws
            // NumberFormatException and ends the loop.
            for (int i = 0; i < arr.length(); i++) {

                int id = Integer.parseInt(arr.getString(i), 10);

                boolean isInList = false;

                for (EquipoBean bean : list) {

                    if (id == bean.getId()) {

                        isInList = true;
                        break;

                    }
                }

                // Example: JSON teams 1 and 2 with logo ids ["2","5"] insert a bare equipo row
                // with only _id 5. That row gets no equipo_temporada link, so
                // getListEquipoByTemporadaPeriodo will not return it.
                if (!isInList) {

                    cv.put("_id", id);
                    db.insert("equipo", null, cv);
                }
            }

            db.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Merges JSON teams into equipo without deleting teams missing from the JSON. Unknown ids are
     * inserted with a season link. Known ids get their nombre updated and a link only if they lack
     * one for the user's current season and period.
     */
    public void updateEquipos(String jsonString) {

        try {

            TemporadaPeriodoBean tpb = getUserTemporadaPeriodo();

            ContentValues cv = new ContentValues();

            List<EquipoBean> list = EquipoBean.fromJSONList(jsonString);

            /** Recuperar los equipos recibidos por json */
            for (EquipoBean bean : list) {

                // Done before opening the writable handle for this pass. An id of -1 on the
                // returned bean means no row was found, and it is also what an exception inside
                // getEquipoById yields.
                EquipoBean eb = getEquipoById(bean.getId());

                SQLiteDatabase db = mDbHelper.getWriteableDatabase();

                System.out.println(eb.getId());

                if (eb.getId() == -1) {  // No existe en la tabla

                    cv.put("_id", bean.getId());
                    cv.put("nombre", bean.getNombre());

                    db.insert("equipo", null, cv);

                    cv.clear();

                    /** Insertar en la tabla equipo-temporada */
                    cv.put("id_equipo", bean.getId());
                    cv.put("temporada", tpb.getTemporada());
                    cv.put("periodo", tpb.getPeriodo());

                    db.insert("equipo_temporada", null, cv);

                    cv.clear();

                } else {

                    // Guarantees the update writes only nombre, whatever keys the shared
                    // ContentValues held.
                    cv.clear();

                    cv.put("nombre", bean.getNombre());

                    String where = "_id=?";

                    String[] args = {Integer.toString(bean.getId())};

                    db.update("equipo", cv, where, args);

                    // Prevents a duplicate link when the team already belongs to the current
                    // season and period.
                    if (!isEquipoInTemporadaPeriodo(bean.getId(), tpb)) {

                        cv.clear();

                        /** Insertar en la tabla equipo-temporada */
                        cv.put("id_equipo", bean.getId());
                        cv.put("temporada", tpb.getTemporada());
                        cv.put("periodo", tpb.getPeriodo());

                        db.insert("equipo_temporada", null, cv);

                        cv.clear();

                    }
                }

                db.close();
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Adds the team-to-season link only when isEquipoInTemporadaPeriodo finds none, so repeat
     * calls with the same arguments insert at most one row.
     */
    public void updateEquipoTemporadaPeriodo(int id, TemporadaPeriodoBean tpb) {

        try {

            if (!isEquipoInTemporadaPeriodo(id, tpb)) {

                SQLiteDatabase db = mDbHelper.getWriteableDatabase();

                ContentValues cv = new ContentValues();

                /** Insertar en la tabla equipo-temporada */
                cv.put("id_equipo", id);
                cv.put("temporada", tpb.getTemporada());
                cv.put("periodo", tpb.getPeriodo());

                db.insert("equipo_temporada", null, cv);
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Writes the logo bytes onto the team with this _id. An id with no row updates nothing and
     * creates nothing.
     */
    public void updateLogoEquipo(int id, byte[] imageArray) {

        try {

            SQLiteDatabase db = mDbHelper.getWriteableDatabase();

            ContentValues cv = new ContentValues();

            cv.put("logo", imageArray);

            db.update("equipo", cv, "_id=" + id, null);

            db.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Replaces tipo_jugador with the parsed types. Clearing happens first, so a parse failure
     * leaves the table empty.
     */
    public void insertTipoJugador(String jsonString) {

        try {

            mDbHelper.clearTable("tipo_jugador");

            SQLiteDatabase db = mDbHelper.getWriteableDatabase();

            ContentValues cv = new ContentValues();

            List<TipoJugadorBean> list = TipoJugadorBean.fromJSONList(jsonString);

            for (TipoJugadorBean bean : list) {

                cv.put("_id", bean.getId());
                cv.put("nombre", bean.getNombre());

                db.insert("tipo_jugador", null, cv);
            }

            db.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Replaces dimension_tipo_jugador with the parsed rows, keeping the same clear-then-parse
     * order and empty-table outcome on bad JSON.
     */
    public void insertDimensionTipoJugador(String jsonString) {

        try {

            mDbHelper.clearTable("dimension_tipo_jugador");

            SQLiteDatabase db = mDbHelper.getWriteableDatabase();

            ContentValues cv = new ContentValues();

            List<DimensionTipoJugadorBean> list = DimensionTipoJugadorBean.fromJSONList(jsonString);

            for (DimensionTipoJugadorBean bean : list) {

                cv.put("idTipoJugador", bean.getIdTipoJugador());
                cv.put("id", bean.getId());
                cv.put("nombre", bean.getNombre());
                cv.put("siglas", bean.getSiglas());
                cv.put("campo", bean.getCampo());

                db.insert("dimension_tipo_jugador", null, cv);
            }

            db.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }

    }

    /**
     * Maps every posicion_equipo row to a bean. Columns ju, gan, per and dif are read as text.
     */
    public List<PosicionEquipoBean> getListPosicionEquipo() {

        List<PosicionEquipoBean> result = new ArrayList<PosicionEquipoBean>();

        try {

            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            StringBuilder sb = new StringBuilder(1024);

            sb.append("SELECT _id, nombre, ju, gan, per, dif FROM posicion_equipo");

            Cursor cur = db.rawQuery(sb.toString(), null);

            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {

                PosicionEquipoBean bean = new PosicionEquipoBean(cur.getInt(0), cur.getString(1), cur.getString(2),
                        cur.getString(3), cur.getString(4), cur.getString(5));

                result.add(bean);
            }

            cur.close();
            db.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Deletes every note, then inserts the parsed notes with dates rewritten as yyyy-MM-dd. A
     * parse error stops the loop, leaving only the notes inserted before it, or none.
     */
    public void updateNotas(String jsonString) {

        try {

            SQLiteDatabase db = mDbHelper.getWriteableDatabase();

            db.execSQL("DELETE FROM nota");

            ContentValues cv = new ContentValues();

            List<NotaBean> list = NotaBean.fromJSONList(jsonString);

            for (NotaBean bean : list) {

                // parse reads the leading date and ignores trailing text such as a time.
                // Formatting it again zero-pads month and day, so the stored text matches what
                // getListNota compares with =.
                Date fecha = fechaNotaFormat.parse(bean.getFechaIngreso());
                String fechaString = fechaNotaFormat.format(fecha);

                cv.put("_id", bean.getId());
                cv.put("titulo", bean.getTitulo());
                cv.put("texto", bean.getTexto());
                cv.put("fuente", bean.getFuente());
                cv.put("fecha_ingreso", fechaString);

                db.insert("nota", null, cv);
            }

            db.close();

        } catch (Exception ex) {

            ex.printStackTrace();

        }
    }

    /**
     * Returns the notes whose fecha_ingreso text equals the argument exactly. The date is not
     * loaded, so the fifth bean field is null.
     */
    public List<NotaBean> getListNota(String fecha) {

        List<NotaBean> result = new ArrayList<NotaBean>();

        try {

            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            Cursor cur = db.rawQuery("SELECT _id, titulo, texto, fuente FROM nota " +
                    "where fecha_ingreso=?", new String[]{String.valueOf(fecha)});

            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {

                NotaBean bean = new NotaBean(cur.getInt(0), cur.getString(1), cur.getString(2),
                        cur.getString(3), null);

                result.add(bean);
            }

            cur.close();
            db.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Returns a bean with the requested id and its nombre when the team exists, otherwise the
     * sentinel id -1 with an empty name that updateEquipos tests for. The query text is printed to
     * standard output.
     */
    public EquipoBean getEquipoById(int id) {

        EquipoBean result = new EquipoBean(-1, "");
        Cursor cur;

        try {

            StringBuilder sb = new StringBuilder(1024);

            sb.append("SELECT nombre FROM equipo WHERE _id=");
            sb.append(id);

            System.out.println("getEquipoById=" + sb.toString());

            SQLiteDatabase db = mDbHelper.getWriteableDatabase();

            cur = db.rawQuery(sb.toString(), null);

            if (cur.moveToFirst()) {

                do {

                    result.setId(id);
                    result.setNombre(cur.getString(0));

                } while (cur.moveToNext());
            }

            cur.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }

    /**
     * True when at least one equipo_temporada row links this team to the given season and period.
     * False when none exists or the query throws.
     */
    public boolean isEquipoInTemporadaPeriodo(int idEquipo, TemporadaPeriodoBean tpb) {

        boolean result = false;

        try {

            StringBuilder sb = new StringBuilder(1024);

            sb.append("SELECT id_equipo,temporada,periodo FROM equipo_temporada WHERE ");
            sb.append("id_equipo=").append(idEquipo).append(" AND ");
            sb.append("temporada=? AND ");
            sb.append("periodo=?");

            SQLiteDatabase db = mDbHelper.getWriteableDatabase();

            Cursor cur = db.rawQuery(sb.toString(), new String[]{String.valueOf(tpb.getTemporada()),
                    String.valueOf(tpb.getPeriodo())});

            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {

                result = true;
            }

            cur.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }

    /* BANNER */

    /**
     * Método que retorna la información del Banner, en orden: servidor, delay inicial, periodo y estado
     *
     * @return servidor, delay inicial, periodo y estado del banner
     */

    public String[] getBannerInfo() {

        // Example: an empty server, delay "5", no periodo row and status "1" give {"", "5", "0",
        // "1"}. Only the delay and period get "0" as a default, while server and status can stay
        // "".
        String[] result = new String[]{"", "", "", ""};

        result [0] = getParameterValue("banner_server");
        result [1] = getParameterValue("banner_init_delay");
        result [2] = getParameterValue("banner_periodo");
        result [3] = getParameterValue("banner_status");

        if (result [1].length() ==0) {
            result [1] = "0";
        }

        if (result [2].length() ==0) {
            result [2]= "0";
        }

        return result;
    }

    /**
     * Returns the parameter's valor, or "" when getParametroBanner finds no row and returns null.
     */
    public String getParameterValue(String id) {

        String result = "";

        ParametroBean pb = getParametroBanner(id);

        if (pb != null) {

            result = pb.getValor();
        }

        return result;
    }

    /**
     * Returns null rather than an empty bean when the id has no parametro row, and the last row
     * when there are several.
     */
    public ParametroBean getParametroBanner(String id) {

        ParametroBean result = null;

        try {

            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            StringBuilder sb = new StringBuilder(1024);

            sb.append("SELECT id, valor FROM parametro where id=?;");

            Cursor cur = db.rawQuery(sb.toString(), new String[]{String.valueOf(id)});

            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {

                result = new ParametroBean(cur.getString(0), cur.getString(1));
            }

            cur.close();

            db.close();

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
	}

}
