/*
 * Holds one group of issued coupons together with an int title string resource, and lets the group
 * travel in a Parcel. agruparCuponsEmSecao builds these groups: it buckets coupons by their status
 * string, then looks each status up in mapGrupos to get the section title resource. The int is
 * written to the Parcel before the list, and readFromParcel reads them back in that same order.
 */
package br.com.ralratro.mobitsplaza.util;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.CupomEmitido;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SecaoCuponsEmitidos implements Parcelable {
	
	public static final String EMITIDO = "emitido";
	public static final String CONSUMIDO = "consumido";
	public static final String CANCELADO = "cancelado";
	public static final String A_EXPIRAR = "a_expirar";
	public static final String EXPIRADO = "expirado";
	/**
	 * Maps each status key above to the string resource shown as that section's title; filled once
	 * in the static block.
	 */
	public static final HashMap<String, Integer> mapGrupos;
	
	/**
	 * Holds the title string resource from mapGrupos, not a status; it stays 0 when the section
	 * was built with the no-arg constructor.
	 */
	private int statusTemporal;
	private ArrayList<CupomEmitido> cuponsEmitidos;
	
	static {
		mapGrupos = new HashMap<String, Integer>();
		mapGrupos.put(SecaoCuponsEmitidos.EMITIDO, R.string.secao_disponiveis);
		mapGrupos.put(SecaoCuponsEmitidos.CONSUMIDO, R.string.secao_consumidos);
		mapGrupos.put(SecaoCuponsEmitidos.CANCELADO, R.string.secao_cancelados);
		mapGrupos.put(SecaoCuponsEmitidos.A_EXPIRAR, R.string.secao_prestes_a_expirar);
		mapGrupos.put(SecaoCuponsEmitidos.EXPIRADO, R.string.secao_expirados);
	}
	
	public SecaoCuponsEmitidos() {
		cuponsEmitidos = new ArrayList<CupomEmitido>();
	}
	
	public SecaoCuponsEmitidos(int statusTemporal) {
		this();
		this.statusTemporal = statusTemporal;
	}
	
	/**
	 * Skips this(), so the list comes only from the Parcel.
	 */
	public SecaoCuponsEmitidos(Parcel in) {
		readFromParcel(in);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(statusTemporal);
		dest.writeList(cuponsEmitidos);
	}
	
	public static final Parcelable.Creator<SecaoCuponsEmitidos> CREATOR =
			new Parcelable.Creator<SecaoCuponsEmitidos>() {
		public SecaoCuponsEmitidos createFromParcel(Parcel in) {
			return new SecaoCuponsEmitidos(in);
		}
		
		public SecaoCuponsEmitidos[] newArray(int size) {
			return new SecaoCuponsEmitidos[size];
		}
	};

	private void readFromParcel(Parcel in) {
		this.statusTemporal = in.readInt();
		// Reads in the same order writeToParcel wrote, int then list; the list elements load with
		// the Cupom class loader.
		this.cuponsEmitidos = in.readArrayList(Cupom.class.getClassLoader());
	}

	public int getStatusTemporal() {
		return statusTemporal;
	}

	public void setStatusTemporal(int statusTemporal) {
		this.statusTemporal = statusTemporal;
	}

	public ArrayList<CupomEmitido> getCuponsEmitidos() {
		return cuponsEmitidos;
	}

	public void setCuponsEmitidos(ArrayList<CupomEmitido> cuponsEmitidos) {
		this.cuponsEmitidos = cuponsEmitidos;
	}
	
	public static ArrayList<SecaoCuponsEmitidos> agruparCuponsEmSecao(ArrayList<CupomEmitido> listaEmitidos) {
		// Each distinct status string gets one bucket; coupons keep their input order within it.
		HashMap<String, ArrayList<CupomEmitido>> mapaStatus = new HashMap<String, ArrayList<CupomEmitido>>();
		for (CupomEmitido cupomEmitido : listaEmitidos) {
			String statusTemporal = cupomEmitido.getStatusTemporal();
			if (!mapaStatus.containsKey(statusTemporal)) {
				mapaStatus.put(statusTemporal, new ArrayList<CupomEmitido>());
			}
			
			mapaStatus.get(statusTemporal).add(cupomEmitido);
		}
		
		// HashMap iteration means the returned section order does not follow mapGrupos or the
		// input.
		Iterator<Map.Entry<String, ArrayList<CupomEmitido>>> iterator = mapaStatus.entrySet().iterator();
		ArrayList<SecaoCuponsEmitidos> listaSecoes = new ArrayList<SecaoCuponsEmitidos>();
		while (iterator.hasNext()) {
			Map.Entry<String, ArrayList<CupomEmitido>> entry = iterator.next();
			SecaoCuponsEmitidos secao = new SecaoCuponsEmitidos();
			// A status missing from mapGrupos still yields a section, but with title resource 0.
			if (mapGrupos.get(entry.getKey()) != null) {
				int tituloSecaoStringRes = mapGrupos.get(entry.getKey());
				secao = new SecaoCuponsEmitidos(tituloSecaoStringRes);
			}
			
			secao.setCuponsEmitidos(entry.getValue());
			listaSecoes.add(secao);
		}
		
		return listaSecoes;
	}
	
}
