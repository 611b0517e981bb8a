/*
 * Holds one trivia question, its four options and the correct answer as text, and builds itself
 * from the service's JSON. fromJSONList parses an array, and fromJSON turns each element into a
 * bean; only the last bean is kept.
 */
package com.obvotix.lvbp.trivia;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TriviaBean 
{
	private int mId;
	private String mPregunta;
	private String mOp1;
	private String mOp2;
	private String mOp3;
	private String mOp4;
	private String mRespuesta;
	/**
	 * fromJSON never fills this, so beans parsed from JSON leave it null.
	 */
	private String mComplejidad;
	
	public TriviaBean()
	{		
	}
	
	public TriviaBean(int id, String pregunta, String op1, String op2, String op3, String op4, 
			String respuesta, String complejidad)
	{
		mId           = id;
		mPregunta     = pregunta;
		mOp1          = op1;
		mOp2          = op2;
		mOp3          = op3;
		mOp4          = op4;
		mRespuesta    = respuesta;
		mComplejidad  = complejidad;		
	}

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public String getPregunta() {
		return mPregunta;
	}

	public void setPregunta(String mPregunta) {
		this.mPregunta = mPregunta;
	}

	public String getOp1() {
		return mOp1;
	}

	public void setOp1(String mOp1) {
		this.mOp1 = mOp1;
	}

	public String getOp2() {
		return mOp2;
	}

	public void setOp2(String mOp2) {
		this.mOp2 = mOp2;
	}

	public String getOp3() {
		return mOp3;
	}

	public void setOp3(String mOp3) {
		this.mOp3 = mOp3;
	}

	public String getOp4() {
		return mOp4;
	}

	public void setOp4(String mOp4) {
		this.mOp4 = mOp4;
	}

	public String getRespuesta() {
		return mRespuesta;
	}

	public void setRespuesta(String mRespuesta) {
		this.mRespuesta = mRespuesta;
	}

	public String getComplejidad() {
		return mComplejidad;
	}

	public void setComplejidad(String mComplejidad) {
		this.mComplejidad = mComplejidad;
	}
	
	/**
	 * Joins the fields with no separator, so id 3 and question "Q?" start the text as "3Q?";
	 * complejidad is left out.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(1024);
		sb.append(this.getId());
		sb.append(this.getPregunta());
		sb.append(this.getOp1());
		sb.append(this.getOp2());
		sb.append(this.getOp3());
		sb.append(this.getOp4());
		sb.append(this.getRespuesta());
		return sb.toString();
	}

	/**
	 * Returns null if the text is not a JSON object or if any of id, pregunta, op1 to op4 or
	 * respuesta is missing or has the wrong type.
	 */
	public static TriviaBean fromJSON(String jsonString)
	{
		TriviaBean bean = new TriviaBean();		
		try 
		{
			JSONObject obj = new JSONObject(jsonString);
			bean.setId(obj.getInt("id"));
			bean.setPregunta(obj.getString("pregunta"));				
			bean.setOp1(obj.getString("op1"));
			bean.setOp2(obj.getString("op2"));
			bean.setOp3(obj.getString("op3"));
			bean.setOp4(obj.getString("op4"));
			bean.setRespuesta(obj.getString("respuesta"));
		}
		catch (JSONException e)
		{
			bean = null;
		}
		return bean;
	}
	
	
	/**
	 * Returns the bean from the last array element, so two elements yield the second. An empty
	 * string or an empty array yields a bean with every field unset. Text that is not a JSON array
	 * yields null, as does a last element that fromJSON rejects.
	 */
	public static TriviaBean fromJSONList(String jsonString)
	{
		TriviaBean result = new TriviaBean();
		TriviaBean bean = null;
		try 
		{
			int length = jsonString.length();
			if (length > 0)
			{			
				JSONArray jsonArray = new JSONArray(jsonString);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++)
				{
					bean = fromJSON(jsonArray.getString(i));
					result = bean;
				}
			}
		}
		catch (JSONException e)
		{
			result = null;
		}
		return result;
	}
}
