package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Informações da bandeira do cartão de crédito.
 */
public class BandeiraCartao implements Parcelable{

	private String nome;
	private String id;

	/**
	 * Construtor.
	 */
	public BandeiraCartao() {}

	/**
	 * Recupera o nome da bandeira.
	 * 
	 * @return Nome da bandeira.
	 */
	public String getNome() {
		return nome;
	}

	/**
	 * Seta o nome da bandeira.
	 * 
	 * @param nome Nome da bandeira.
	 */
	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * Recupera o ID da bandeira.
	 * 
	 * @return ID da bandeira.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Seta o ID da bandeira.
	 * 
	 * @param id ID da bandeira.
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	
	 @Override
	public boolean equals(Object o) {
		 
		 if(super.equals(o)){
			 return true;
		 } 
		 else if(o instanceof BandeiraCartao){
		
			BandeiraCartao tmp = (BandeiraCartao) o;
			
			if(this.id==null && tmp.getId() == null && this.nome == null && tmp.getNome() == null){
				return true;
			}
			else if(this.id!=null && this.id.equals(tmp.getId()) && this.nome != null && this.nome.equals(tmp.getNome())){
				return true;
			}
		}
		return false;
	 }

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}
	 
	    protected BandeiraCartao(Parcel in) {
	    	nome = in.readString();
	    	id = in.readString();
	    }

	    @Override
	    public int describeContents() {
	        return 0;
	    }

	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	    	dest.writeString(nome);
	    	dest.writeString(id);
	    }

	    @SuppressWarnings("unused")
	    public static final Parcelable.Creator<BandeiraCartao> CREATOR = new Parcelable.Creator<BandeiraCartao>() {
	        @Override
	        public BandeiraCartao createFromParcel(Parcel in) {
	            return new BandeiraCartao(in);
	        }

	        @Override
	        public BandeiraCartao[] newArray(int size) {
	            return new BandeiraCartao[size];
	        }
	    };
	    
	    @Override
	    public String toString() {
	    	return nome;
	    }
	    
}
