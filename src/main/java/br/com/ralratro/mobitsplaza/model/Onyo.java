/*
 * Carries a single on/off flag read from the "ativo" JSON key and passed between components as a
 * Parcel. A missing or null key leaves the flag false.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Onyo implements Parcelable {

	private boolean ativo;

	public static final Parcelable.Creator<Onyo> CREATOR =
			new Parcelable.Creator<Onyo>() {

				public Onyo createFromParcel(Parcel in) {
					return new Onyo(in);
				}

				public Onyo[] newArray(int size) {
					return new Onyo[size];
				}
			};

	public Onyo() {
		// Construtor padrão.
	}

	public Onyo(Parcel in) {
		readFromParcel(in);
	}

	public Onyo(JSONObject json) throws JSONException {

		if (!json.isNull("ativo")) {
			ativo = json.getBoolean("ativo");
		}
	}

	private void readFromParcel(Parcel in) {
		// The flag is stored as 1 or 0, and any value other than 1 reads back as false.
		ativo = in.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ativo ? 1 : 0);
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

}
