/*
 * Holds a point of interest with an id, optional coordinates, and a type kept both as raw text and
 * as a TipoPontoInteresse value. setTipoPorString turns the text into a type by matching enum
 * constant names without regard to case. Each constant links its type to a callout image, a pin
 * image and a display-name string resource. All values are set through setters, with no
 * constructor logic.
 */
package br.com.ralratro.mobitsplaza.model;

import br.com.ralratro.mobitsplaza.R;

public class PontoInteresse {

	private int id;
	/**
	 * Boxed Float so an unknown coordinate can be left null.
	 */
	private Float latitude;
	private Float longitude;
	private String tipoString;
	private TipoPontoInteresse tipo;

	public TipoPontoInteresse getTipo() {
		return tipo;
	}

	/**
	 * @param tipo the tipo to set
	 */
	public void setTipo(TipoPontoInteresse tipo) {
		this.tipo = tipo;
	}

	/**
	 * The text is lowercased and stored in tipoString, then compared with each constant's
	 * lowercased name; for example, "Elevador" becomes "elevador" and matches ELEVADOR. A string
	 * with no match, such as "escada rolante" with a space instead of an underscore, sets tipo to
	 * null but keeps the lowercased text.
	 */
	public void setTipoPorString(String tipoString) {

		// A null input clears tipo but leaves the previous tipoString in place.
		if (tipoString == null) {

			this.tipo = null;

		} else {

			TipoPontoInteresse[] values = TipoPontoInteresse.values();
			
			this.tipoString = tipoString.toLowerCase();

			for (int i = 0; i < values.length; i++) {

				String tipoLoop = values[i].toString();

				if (this.tipoString.equals(tipoLoop.toLowerCase())) {

					this.tipo = values[i];

					return;
				}
			}

			this.tipo = null;
		}
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the latitude
	 */
	public Float getLatitude() {
		return latitude;
	}

	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(Float latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return the longitude
	 */
	public Float getLongitude() {
		return longitude;
	}

	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(Float longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the tipoString
	 */
	public String getTipoString() {
		return tipoString;
	}

	/**
	 * @param tipoString the tipoString to set
	 */
	public void setTipoString(String tipoString) {
		// Sets only the text; tipo is not recomputed, so use setTipoPorString when both must
		// agree.
		this.tipoString = tipoString;
	}

	/**
	 * Each constant's name is the string setTipoPorString matches, so renaming a constant changes
	 * which input text maps to it.
	 */
	public enum TipoPontoInteresse {
		
		/**
		 * Arguments go in the order callout drawable, pin drawable, display-name string, matching
		 * the constructor's parameters and the three getters.
		 */
		ACHADOS_E_PERDIDOS(R.drawable.planta_callout_achados_e_perdidos,
				R.drawable.planta_pin_achados_e_perdidos, R.string.planta_achados_e_perdidos),
				
		AMBULATORIO(R.drawable.planta_callout_ambulatorio,
				R.drawable.planta_pin_ambulatorio, R.string.planta_ambulatorio),
				
		BANHEIRO(R.drawable.planta_callout_banheiro_unisex, 
				R.drawable.planta_pin_banheiro_unisex, R.string.planta_banheiro),
		
		BANHEIRO_DEFICIENTE(R.drawable.planta_callout_banheiro_cadeirante,
				R.drawable.planta_pin_banheiro_cadeirante, R.string.planta_banheiro_deficiente),
				
		BANHEIRO_FEMININO(R.drawable.planta_callout_banheiro_feminino,
				R.drawable.planta_pin_banheiro_feminino, R.string.planta_banheiro_feminino),
				
		BANHEIRO_MASCULINO(R.drawable.planta_callout_banheiro_masculino,
				R.drawable.planta_pin_banheiro_masculino, R.string.planta_banheiro_masculino),
				
		BICICLETARIO(R.drawable.planta_callout_bicicletario,
				R.drawable.planta_pin_bicicletario, R.string.planta_bicicletario),
				
		CAIXA_ELETRONICO(R.drawable.planta_callout_caixa_eletronico,
				R.drawable.planta_pin_caixa_eletronico, R.string.planta_caixa_eletronico),
				
		ELEVADOR(R.drawable.planta_callout_elevador,
				R.drawable.planta_pin_elevador, R.string.planta_elevador),
				
		ESCADA(R.drawable.planta_callout_escada,
				R.drawable.planta_pin_escada, R.string.planta_escada),
				
		ESCADA_DE_EMERGENCIA(R.drawable.planta_callout_escada_de_emergencia,
				R.drawable.planta_pin_escada_de_emergencia, R.string.planta_escada_de_emergencia),
				
		ESCADA_ROLANTE(R.drawable.planta_callout_escada_rolante_subindo_e_descendo,
				R.drawable.planta_pin_escada_rolante_subindo_e_descendo, R.string.planta_escada_rolante),
				
		ESCADA_ROLANTE_DESCENDO(R.drawable.planta_callout_escada_rolante_descendo,
				R.drawable.planta_pin_escada_rolante_descendo, R.string.planta_escada_rolante_descendo),
				
		ESCADA_ROLANTE_SUBINDO(R.drawable.planta_callout_escada_rolante_subindo,
				R.drawable.planta_pin_escada_rolante_subindo, R.string.planta_escada_rolante_subindo),
				
		ESTACIONAMENTO_VIP(R.drawable.planta_callout_estacionamento_vip,
				R.drawable.planta_pin_estacionamento_vip, R.string.planta_estacionamento_vip),
				
		FRALDARIO(R.drawable.planta_callout_fraldario,
				R.drawable.planta_pin_fraldario, R.string.planta_fraldario),
				
		GUICHE_ESTACIONAMENTO(R.drawable.planta_callout_guiche_estacionamento,
				R.drawable.planta_pin_guiche_estacionamento, R.string.planta_guiche_estacionamento), 
		
		PONTO_DE_TAXI(R.drawable.planta_callout_taxi,
				R.drawable.planta_pin_taxi, R.string.planta_ponto_de_taxi), 
		
		PRACA_DE_ALIMENTACAO(R.drawable.planta_callout_praca_de_alimentacao,
				R.drawable.planta_pin_praca_de_alimentacao, R.string.planta_praca_de_alimentacao), 
		
		SAC(R.drawable.planta_callout_atendimento_cliente,
				R.drawable.planta_pin_atendimento_ao_cliente, R.string.planta_sac), 
		
		SAIDA(R.drawable.planta_callout_saida,
				R.drawable.planta_pin_saida, R.string.planta_saida), 
		
		SAIDA_DE_EMERGENCIA(R.drawable.planta_callout_saida_de_emergencia,
				R.drawable.planta_pin_saida_de_emergencia, R.string.planta_saida_de_emergencia), 

		VISTA_PANORAMICA(R.drawable.planta_callout_vista_panoramica,
				R.drawable.planta_pin_vista_panoramica, R.string.planta_vista_panoramica);

		private int imgCallOutRes;
		private int imgRes;
		private int nomeRes;

		TipoPontoInteresse(int imgCallOutRes, int imgRes, int nomeRes) {

			this.imgCallOutRes = imgCallOutRes;
			this.imgRes = imgRes;
			this.nomeRes = nomeRes;
		}
		
		public int getNomeRes() {

			return this.nomeRes;
		}

		public int getImageRes() {

			return this.imgRes;
		}

		public int getImageCallOutRes() {

			return this.imgCallOutRes;
		}
	}
}
