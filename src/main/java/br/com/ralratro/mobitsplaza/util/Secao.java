package br.com.ralratro.mobitsplaza.util;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Piso;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Seção de lojas por segmento, por ordem alfabética, etc...
 */
public class Secao implements Parcelable{
	public static final Parcelable.Creator<Secao> CREATOR = new Parcelable.Creator<Secao>() {
        public Secao createFromParcel(Parcel in) {
            return new Secao(in);
        }

        public Secao[] newArray(int size) {
            return new Secao[size];
        }
    };

	public Secao(Parcel in) {
		this();
		
		readFromParcel(in);
	}
	public Secao(String nome){
		this();
		this.nome = nome;
	}
	public Secao(String nome, ArrayList<Loja> lojas){
		this();

		this.nome = nome;
		this.lojas = lojas;
	}
	public Secao() {
		super();
	}
	/*
	 * GETTERS & SETTERS
	 */
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	
	public ArrayList<Loja> getLojas() {
		return lojas;
	}
	public void setLojas(ArrayList<Loja> lojas) {
		this.lojas = lojas;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/*
	 * VARIÁVEIS DA CLASSE
	 */
	private String nome;
	private ArrayList<Loja> lojas = new ArrayList<Loja>();

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(nome);
		dest.writeList(lojas);
	}

	private void readFromParcel(Parcel in) {
		this.nome = in.readString();
		
		in.readList(lojas, Loja.class.getClassLoader());
	}
	
	/**
	 * Criar as seções das lojas por segmento
	 * @param lojas Lojas que devem ser colocadas na seção
	 * @return Seções das lojas divididas pelo segmento
	 */
	public static ArrayList<Secao> secoesPorSegmento(ArrayList<Loja> lojas){
		ArrayList<Secao> secoes = new ArrayList<Secao>();

		//Ordena a lista de lojas pelo nome do segmento
		ArrayList<Loja> listaDeLojasOrdenada = new ArrayList<Loja>(lojas);
		Collections.sort(listaDeLojasOrdenada, new Comparator<Loja>() {
			@Override
			public int compare(Loja o1, Loja o2) {
				Collator collator = Collator.getInstance(new Locale("pt", "BR"));
				int c = collator.compare(o1.getSegmento(), o2.getSegmento());
				if (c == 0){
					return collator.compare(o1.getNome(), o2.getNome());
				}
				return collator.compare(o1.getSegmento(), o2.getSegmento());
			};
		});

		Secao secao = null;

		for(Loja loja : listaDeLojasOrdenada){
			if(secao == null || !secao.getNome().equals(loja.getSegmento())){
				secao = new Secao(loja.getSegmento());
				secoes.add(secao);
			}

			secao.getLojas().add(loja);
		}

		return secoes;
	}

	/**
	 * Criar as seções das lojas por ordem alfabética
	 * @param lojas Lojas que devem ser colocadas na seção
	 * @return Seções das lojas divididas pela ordem alfabética
	 */
	public static ArrayList<Secao> secoesPorInicial(ArrayList<Loja> lojas){
		ArrayList<Secao> secoes = new ArrayList<Secao>();

		//Ordena a lista de lojas pelo nome da loja
		ArrayList<Loja> listaDeLojasOrdenada = new ArrayList<Loja>(lojas);
		Collections.sort(listaDeLojasOrdenada, new Comparator<Loja>() {
			@Override
			public int compare(Loja o1, Loja o2) {
				Collator collator = Collator.getInstance(new Locale("pt", "BR"));
				return collator.compare(o1.getNome(), o2.getNome());
			};
		});

		Secao secao = null;

		for(Loja loja : listaDeLojasOrdenada){

			String inicial = UtilString.tiraAcentuacao(loja.getNome().substring(0, 1).toUpperCase(new Locale("pt", "BR")));

			if(UtilNumero.ehNumeroInteiro(inicial)) {
				inicial = "#";
			}

			if(secao == null || !secao.getNome().equals(inicial)){
				secao = new Secao(inicial);
				secoes.add(secao);
			}

			secao.getLojas().add(loja);
		}

		return secoes;
	}

	/**
	 * Criar as seções das lojas por piso
	 * @param lojas Lojas que devem ser colocadas na seção
	 * @return Seções das lojas divididas por piso
	 */
	public static ArrayList<Secao> secoesPorPiso(ArrayList<Loja> lojas){
		HashMap<Piso, ArrayList<Loja>> hashMap = new HashMap<Piso, ArrayList<Loja>>();

		ArrayList<Loja> listaDeLojasOrdenada = new ArrayList<Loja>(lojas);
		Collections.sort(listaDeLojasOrdenada, new Comparator<Loja>() {
			@Override
			public int compare(Loja o1, Loja o2) {
				Collator collator = Collator.getInstance(new Locale("pt", "BR"));
				return collator.compare(o1.getNome(), o2.getNome());
			};
		});

		for (Loja loja : listaDeLojasOrdenada) {

			for(Piso piso : loja.getPisos()) {

				if(!hashMap.containsKey(piso)) {
					hashMap.put(piso, new ArrayList<Loja>());
				}

				hashMap.get(piso).add(loja);

			}
		}

		Iterator it = hashMap.entrySet().iterator();

		ArrayList<Piso> arrayList = new ArrayList<Piso>();

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			arrayList.add((Piso)entry.getKey());
		}

		// Fazer o sort no ArrayList dos pisos para aparecerem na ordem
		Collections.sort(arrayList, new Comparator<Piso>() {
			@Override
			public int compare(Piso o1, Piso o2) {
				int construtorCompare = o1.getOrdem() - o2.getOrdem();
				if(construtorCompare == 0){
					Collator collator = Collator.getInstance(new Locale("pt", "BR"));
					return collator.compare(o1.getNome(), o2.getNome());
				}else{
					return construtorCompare;
				}
			};
		});

		ArrayList<Secao> secoes = new ArrayList<Secao>();

		for(Piso p : arrayList) {
			secoes.add(new Secao(p.getNome(), hashMap.get(p)));
		}

		return secoes;
	}
	
}
