/*
 * Holds the result of a discount receipt check: validity flag, QR code, value, error text, date
 * and CNPJ. It is built from JSON with a default for every missing key, or left empty. It is
 * Serializable rather than Parcelable. Equality compares QR code, validity and value, while the
 * hash uses only the QR code. Objects that are equal therefore always share a hash.
 */
package br.com.ralratro.mobitsplaza.model;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotaDesconto implements Serializable 
{
	private boolean notaValida;
	
	private String qrCode;
	
	private double valor;
	
	private String erro;
	
	private Date data;
	
	private String cnpj;

	//chaves do json
	private static final String ERRO = "erro";
	private static final String QR_CODE = "qrCode";
	private static final String VALIDA = "valida";
	private static final String VALOR = "valor";
	private static final String DATA = "data";
	private static final String CNPJ = "cnpj";

	
	public NotaDesconto()
	{
		
	}


	/**
	 * Every key is optional: text defaults to "", validity to false, value to 0 and the date to
	 * unset.
	 */
	public NotaDesconto(JSONObject json) throws JSONException {
		if (!json.isNull(NotaDesconto.ERRO))
		{
			this.setErro(json.getString(NotaDesconto.ERRO));
		}
		else
		{
			this.setErro("");
		}

		if (!json.isNull(NotaDesconto.QR_CODE))
		{
			this.setQrCode(json.getString(NotaDesconto.QR_CODE));
		}
		else
		{
			this.setQrCode("");
		}

		if (!json.isNull(NotaDesconto.VALIDA))
		{
			this.setNotaValida(json.getBoolean(NotaDesconto.VALIDA));
		}
		else
		{
			this.setNotaValida(false);
		}

		if (!json.isNull(NotaDesconto.VALOR))
		{
			// getInt passes an int, so Java picks the setValor(int) overload, which divides by
			// 100; e.g. 1250 becomes 12.5.
			this.setValor(json.getInt(NotaDesconto.VALOR));
		}
		else
		{
			this.setValor(0);
		}

		if (!json.isNull(NotaDesconto.DATA))
		{
			this.setData(json.getLong(NotaDesconto.DATA));
		}
		else
		{
			// Zero is treated as no date, so an absent "data" leaves getData() returning null.
			this.setData(0L);
		}

		if (!json.isNull(NotaDesconto.CNPJ))
		{
			this.setCnpj(json.getString(NotaDesconto.CNPJ));
		}
		else
		{
			this.setCnpj("");
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NotaDesconto other = (NotaDesconto) obj;
		// Calls qrCode.equals on this object, so its qrCode must be non-null. The JSON constructor
		// always sets at least "", but the no-argument constructor leaves it null until setQrCode
		// is called.
		if(!this.qrCode.equals(other.qrCode) ||
				this.notaValida != other.notaValida ||
				this.valor != other.valor)
		{
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return qrCode != null ? qrCode.hashCode() : 0;
	}

	public String getQrCode() 
	{
		return qrCode;
	}
	
	public void setQrCode(String qrCode) 
	{
		this.qrCode = qrCode;
	}
	
	public boolean isNotaValida() 
	{
		return notaValida;
	}
	
	public void setNotaValida(boolean notaValida) 
	{
		this.notaValida = notaValida;
	}
	
	public double getValor() 
	{
		return valor;
	}
	
	public void setValor(double valor) 
	{
		this.valor = valor;
	}
			
	// valor chega em centavos
	public void setValor(int valor)
	{
		// Multiplying by 1.0f forces float division before widening to double; e.g. 1250 cents
		// gives 12.5, not the integer 12.
		this.valor = (valor * 1.0f) / 100;
	}
	
	public String getErro() 
	{
		return erro;
	}
	
	public void setErro(String erro) 
	{
		this.erro = erro;
	}

	public Date getData() 
	{
		return data;
	}
	
	public void setData(long data) 
	{
		// A zero timestamp leaves the field unchanged rather than setting the epoch; other values
		// are taken as milliseconds since the epoch by Date(long).
		if(data != 0)
		{			
			this.data = new Date(data);
		}
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}
}
