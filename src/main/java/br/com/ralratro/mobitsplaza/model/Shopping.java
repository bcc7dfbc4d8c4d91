/*
 * Holds a shopping centre's details parsed from JSON and passes them between Android components
 * through a Parcel. The four image URL fields default to the empty string when their key is
 * missing or null. Text fields stay null in that case. The two opening-hours keys are merged into
 * one string. writeToParcel and readFromParcel share a positional field order.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Shopping implements Parcelable {
	/**
	 * horarios may hold both hour strings joined by a break marker, and it is null when neither
	 * hours key has non-empty text.
	 */
	private String titulo, descricao, endereco, telefone, email, site, horarios;
	private String urlImagemSmartphone, urlImagemTablet, urlImagemLogoSmartphone, urlImagemLogoTablet;

	public Shopping() {	}
	
	/**
	 * Every key is checked with isNull before getString, so an absent key skips the read instead
	 * of throwing.
	 */
	public Shopping(JSONObject json) throws JSONException {
		if (!json.isNull("imagem_smartphone"))
			this.urlImagemSmartphone = json.getString("imagem_smartphone");
		else
			this.urlImagemSmartphone = "";
		
		if (!json.isNull("imagem_tablet")) 
			this.urlImagemTablet = json.getString("imagem_tablet");
		else
			this.urlImagemTablet = "";

		// The JSON key logo feeds the smartphone logo, and logo_tablet feeds the tablet logo.
		if (!json.isNull("logo")) 
			this.urlImagemLogoSmartphone = json.getString("logo");
		else
			this.urlImagemLogoSmartphone = "";
		
		if (!json.isNull("logo_tablet")) 
			this.urlImagemLogoTablet = json.getString("logo_tablet");
		else
			this.urlImagemLogoTablet = "";


		// The JSON key nome fills titulo. This and the following text fields have no else branch,
		// so they stay null when the key is absent.
		if (!json.isNull("nome"))
			this.titulo = json.getString("nome");

		if (!json.isNull("descricao"))
			this.descricao = json.getString("descricao");	

		if (!json.isNull("endereco"))
			this.endereco = json.getString("endereco");

		if (!json.isNull("telefone"))
			this.telefone = json.getString("telefone");

		if (!json.isNull("email"))
			this.email = json.getString("email");

		if (!json.isNull("site"))
			this.site = json.getString("site");

		// An empty string is treated like a missing value, so blank hours never produce a leading
		// separator.
		if (!json.isNull("horarios_1") && !json.getString("horarios_1").isEmpty())
			this.horarios = json.getString("horarios_1");
		
		// With horarios_1 "A" and horarios_2 "B", the result is "A<br/><br/>B". With only
		// horarios_2 present, the result is just "B".
		if (!json.isNull("horarios_2") && !json.getString("horarios_2").isEmpty()) {
			if (this.horarios == null)
				this.horarios = json.getString("horarios_2");
			else
				this.horarios = this.horarios + "<br/><br/>" + json.getString("horarios_2");
		}
	}

    /**
     * Called by CREATOR to rebuild the object from a Parcel.
     */
    protected Shopping(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.titulo);
        out.writeString(this.descricao);
        out.writeString(this.endereco);
        out.writeString(this.telefone);
        out.writeString(this.email);
        out.writeString(this.site);
        out.writeString(this.horarios);
        out.writeString(this.urlImagemSmartphone);
        out.writeString(this.urlImagemTablet);
        out.writeString(this.urlImagemLogoSmartphone);
        out.writeString(this.urlImagemLogoTablet);
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    private void readFromParcel(Parcel in) {
        this.titulo = in.readString();
        this.descricao = in.readString();
        this.endereco = in.readString();
        this.telefone = in.readString();
        this.email = in.readString();
        this.site = in.readString();
        this.horarios = in.readString();
        this.urlImagemSmartphone = in.readString();
        this.urlImagemTablet = in.readString();
        this.urlImagemLogoSmartphone = in.readString();
        this.urlImagemLogoTablet = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling a Shopping.
     */
    public static final Creator<Shopping> CREATOR = new Creator<Shopping>() {
        public Shopping createFromParcel(Parcel in) {
            return new Shopping(in);
        }

        public Shopping[] newArray(int size) {
            return new Shopping[size];
        }
    };

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getHorarios() {
		return horarios;
	}

	public void setHorarios(String horarios) {
		this.horarios = horarios;
	}

	public String getUrlImagemSmartphone() {
		return urlImagemSmartphone;
	}

	public void setUrlImagemSmartphone (String urlImagem) {
		this.urlImagemSmartphone = urlImagem;
	}

	public String getUrlImagemTablet() {
		return urlImagemTablet;
	}

	public void setUrlImagemTablet (String urlImagem) {
		this.urlImagemTablet = urlImagem;
	}

	public String getUrlImagemLogoSmartphone() {
		return urlImagemLogoSmartphone;
	}

	public void setUrlImagemLogoSmartphone(String urlImagem) {
		this.urlImagemLogoSmartphone = urlImagem;
	}

	public String getUrlImagemLogoTablet() {
		return urlImagemLogoTablet;
	}

	public void setUrlImagemLogoTablet(String urlImagem) {
		this.urlImagemLogoTablet = urlImagem;
	}
}
