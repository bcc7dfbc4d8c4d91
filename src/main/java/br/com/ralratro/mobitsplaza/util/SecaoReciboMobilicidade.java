/*
 * Holds one period label and the list of receipts under it, and lets the pair travel in a Parcel.
 * writeToParcel writes the string first, then the list, and readFromParcel reads them back in that
 * same order.
 */
package br.com.ralratro.mobitsplaza.util;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.mobitsplaza.model.ReciboMobilicidade;

import java.util.ArrayList;

public class SecaoReciboMobilicidade implements Parcelable {

	private String periodo;
	private ArrayList<ReciboMobilicidade> recibos;
	
	public SecaoReciboMobilicidade() {
		recibos = new ArrayList<ReciboMobilicidade>();
	}
	
	/**
	 * Delegates to this() so the list starts empty rather than null.
	 */
	public SecaoReciboMobilicidade(String periodo) {
		this();
		this.periodo = periodo;
	}
	
	public SecaoReciboMobilicidade(Parcel in) {
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(periodo);
		dest.writeList(recibos);
	}

	public static final Parcelable.Creator<SecaoReciboMobilicidade> CREATOR =
			new Parcelable.Creator<SecaoReciboMobilicidade>() {
		public SecaoReciboMobilicidade createFromParcel(Parcel in) {
			return new SecaoReciboMobilicidade(in);
		}
		
		public SecaoReciboMobilicidade[] newArray(int size) {
			return new SecaoReciboMobilicidade[size];
		}
	};
	
	private void readFromParcel(Parcel in) {
		this.periodo = in.readString();
		// Loads list elements with the receipt model's class loader so they can be rebuilt.
		this.recibos = in.readArrayList(ReciboMobilicidade.class.getClassLoader());
	}

	public String getPeriodo() {
		return periodo;
	}

	public void setPeriodo(String periodo) {
		this.periodo = periodo;
	}

	public ArrayList<ReciboMobilicidade> getRecibos() {
		return recibos;
	}

	public void setRecibos(ArrayList<ReciboMobilicidade> recibos) {
		this.recibos = recibos;
	}

}
