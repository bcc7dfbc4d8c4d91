/*
 * Holds one submitted receipt: its id, send and evaluation dates, image URL, approval flag,
 * rejection reason and NF-e URL. It is built from JSON or from a Parcel. The date setters reformat
 * non-empty input through UtilData.formatarDataParaDDMM and pass on its ParseException.
 * writeToParcel and readFromParcel share one field order. readFromParcel assigns the stored,
 * already formatted dates directly, so they are not reformatted.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.mobitsplaza.util.UtilData;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class Nota implements Parcelable
{
	private int id;
	private String motivoReprovacao;
	private String dataAvaliacao;
	private String dataEnvio;
	private String imagemURL;
	private boolean aprovado;
	private String urlNfe;

	//chaves do json
	private static final String VALUE_ID = "id";
	private static final String VALUE_MOTIVO_REPROVACAO = "motivo_reprovacao";
	private static final String VALUE_DATA_AVALIACAO = "data_avaliacao";
	private static final String VALUE_DATA_ENVIO = "data_envio";
	private static final String VALUE_IMAGEM = "imagem";
	private static final String VALUE_APROVADO = "aprovado";
	private static final String VALUE_URL_NFE = "url_nfe";


	/**
	 * "id", "data_envio" and "imagem" are required and throw JSONException when missing. A missing
	 * or null rejection reason or NF-e URL becomes "", and a missing approval flag becomes false.
	 * A missing evaluation date is passed as "", which its setter turns into null, not "".
	 */
	public Nota(JSONObject json) throws JSONException, ParseException {
		this.setId(json.getInt(Nota.VALUE_ID));
		this.setDataEnvio(json.getString(Nota.VALUE_DATA_ENVIO));
		this.setImagemURL(json.getString(Nota.VALUE_IMAGEM));
		if (!json.isNull(Nota.VALUE_MOTIVO_REPROVACAO))
		{
			this.setMotivoReprovacao(json.getString(Nota.VALUE_MOTIVO_REPROVACAO));
		}
		else
		{
			this.setMotivoReprovacao("");
		}

		if (!json.isNull(Nota.VALUE_URL_NFE))
		{
			this.setUrlNfe(json.getString(Nota.VALUE_URL_NFE));
		}
		else
		{
			this.setUrlNfe("");
		}

		if (!json.isNull(Nota.VALUE_DATA_AVALIACAO))
		{
			this.setDataAvaliacao(json.getString(Nota.VALUE_DATA_AVALIACAO));
		}
		else
		{
			this.setDataAvaliacao("");
		}

		if (!json.isNull(Nota.VALUE_APROVADO))
		{
			this.setAprovado(json.getBoolean(Nota.VALUE_APROVADO));
		}
		else
		{
			this.setAprovado(false);
		}
	}

	public Nota() {

	}

	public int getId() 
	{
		return id;
	}
	
	public void setId(int id) 
	{
		this.id = id;
	}
	
	public String getMotivoReprovacao() 
	{
		return motivoReprovacao;
	}
	
	public void setMotivoReprovacao(String motivoReprovacao) 
	{
		this.motivoReprovacao = motivoReprovacao;
	}
	
	public String getDataAvaliacao() 
	{
		return dataAvaliacao;
	}
	
	/**
	 * A null or empty date stores null; anything else must be parseable by UtilData, or
	 * ParseException propagates to the caller.
	 */
	public void setDataAvaliacao(String dataAvaliacao) throws ParseException
	{
		if(dataAvaliacao != null && !dataAvaliacao.equalsIgnoreCase(""))
		{
			this.dataAvaliacao = UtilData.formatarDataParaDDMM(dataAvaliacao);
		}
		else
		{
			this.dataAvaliacao = null;
		}
	}
	
	public String getDataEnvio() 
	{
		return dataEnvio;
	}
	
	/**
	 * Unlike setDataAvaliacao, a null or empty send date is stored as "", so getDataEnvio never
	 * returns null after this setter.
	 */
	public void setDataEnvio(String dataEnvio) throws ParseException
	{
		if(dataEnvio != null && !dataEnvio.equalsIgnoreCase(""))
		{
			this.dataEnvio = UtilData.formatarDataParaDDMM(dataEnvio);
		}
		else
		{
			this.dataEnvio = "";
		}
	}

	public String getUrlNfe() {
		return urlNfe;
	}

	public void setUrlNfe(String urlNfe) {
		this.urlNfe = urlNfe;
	}

	public String getImagemURL() 
	{
		return imagemURL;
	}
	
	public void setImagemURL(String imagemURL) 
	{
		this.imagemURL = imagemURL;
	}

	public boolean isAprovado()
	{
		return aprovado;
	}

	public void setAprovado(boolean aprovado)
	{
		this.aprovado = aprovado;
	}

	public Nota(Parcel parcel)
	{
		readFromParcel(parcel);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The order must match readFromParcel field for field; the approval flag travels as a byte 1
	 * or 0.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeInt(id);
		parcel.writeString(motivoReprovacao);
		parcel.writeString(dataAvaliacao);
		parcel.writeString(dataEnvio);
		parcel.writeString(imagemURL);
		parcel.writeByte((byte) (aprovado ? 1 : 0));
		parcel.writeString(urlNfe);
	}	
		
	public static final Parcelable.Creator<Nota> CREATOR 
	= new Parcelable.Creator<Nota>() 
	{
		public Nota createFromParcel(Parcel parcel) 
		{
			return new Nota(parcel);
		}
		
		public Nota[] newArray(int size) 
		{
			return new Nota[size];
		}
	};
	
	
	 private void readFromParcel(Parcel parcel) 
	 {
		 id = parcel.readInt();
		 motivoReprovacao = parcel.readString();
		 dataAvaliacao = parcel.readString();
		 dataEnvio = parcel.readString();
		 imagemURL = parcel.readString();
		 // Any non-zero byte reads as true.
		 aprovado = parcel.readByte() != 0;
		 urlNfe = parcel.readString();
	 }

}
