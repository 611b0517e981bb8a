/*
 * Plain holder for eight text statistics of one player, the name and seven stat columns, with a
 * getter and setter for each. The no-argument constructor leaves every field null.
 */
package com.obvotix.lvbp.juego.finalizado;

/**
 * Almacena la informacion Resumida de los Jugadores
 * Participante en el Juego.
 */
public class JuegoEstadisticaBean {
	private String mNombre;
	private String mVecBat;
	private String mCar;
	private String mHit;
	private String mCarImp;
	private String mBasBol;
	private String mPon;
	private String mAvg;
	
	public JuegoEstadisticaBean() {

	}
	
	/**
	 * Arguments are stored in order: vb into mVecBat, c into mCar, h into mHit, ci into mCarImp,
	 * bb into mBasBol, k into mPon, and avg into mAvg.
	 */
	public JuegoEstadisticaBean(String nombre, String vb, String c, String h, String ci, String bb, String k, String avg) {
		this.mNombre = nombre;
		this.mVecBat = vb;
		this.mCar = c;
		this.mHit = h;
		this.mCarImp = ci;
		this.mBasBol = bb;
		this.mPon = k;
		this.mAvg = avg;
	}
	
	public String getNombre() {
		return mNombre;
	}

	public void setNombre(String mNombre) {
		this.mNombre = mNombre;
	}

	public String getVecBat() {
		return mVecBat;
	}

	public void setVecBat(String mVecBat) {
		this.mVecBat = mVecBat;
	}

	public String getCar() {
		return mCar;
	}

	public void setCar(String mCar) {
		this.mCar = mCar;
	}

	public String getHit() {
		return mHit;
	}

	public void setHit(String mHit) {
		this.mHit = mHit;
	}

	public String getCarImp() {
		return mCarImp;
	}

	public void setCarImp(String mCarImp) {
		this.mCarImp = mCarImp;
	}

	public String getBasBol() {
		return mBasBol;
	}

	public void setBasBol(String mBasBol) {
		this.mBasBol = mBasBol;
	}

	public String getPon() {
		return mPon;
	}

	public void setPon(String mPon) {
		this.mPon = mPon;
	}

	public String getAvg() {
		return mAvg;
	}

	public void setAvg(String mAvg) {
		this.mAvg = mAvg;
	}
}
