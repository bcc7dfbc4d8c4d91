/*
 * Fetches the proximity alert for one device registration id with a GET and turns the JSON reply
 * into an Alerta. The top-level "tipo" field decides whether a Loja, Promocao, Cupom or Evento is
 * built from flat, prefixed fields and attached to the alert. The constructor stores the id that
 * getUrl places in the path, and the base class hands the body to trataResposta. A reply without
 * an "alerta" object yields null instead of an Alerta.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Alerta;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Promocao;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoNotificacaoProximidade extends ConexaoRalratroPlaza {

	/**
	 * Inserted verbatim into the URL path, so a null id produces "/alertas/null.json".
	 */
	private String regId;
	
	public ConexaoNotificacaoProximidade(ConexaoListener listener, final String regId, final String appVersion) {
		super(listener, appVersion);
		this.regId = regId;
	}

	@Override
	protected String getUrl() {
		return "/alertas/" + regId + ".json";
	}

	@Override
	protected Object trataResposta(String response) throws JSONException, ErroConexaoException {
		JSONObject jobj = new JSONObject(response);
		// Without an "alerta" key the method returns null rather than throwing, so callers must
		// handle a missing alert.
		if (jobj.has("alerta")) {
			JSONObject jobjAlerta = jobj.getJSONObject("alerta");
			
			Alerta alerta = new Alerta();
			
			// The mandatory-version block is read from the top level, not from inside "alerta",
			// and is filled whatever the notification type is.
			if(jobj.has("versao_obrigatoria")){
				JSONObject jsonVersaoObrigatoria = jobj.getJSONObject("versao_obrigatoria");
				alerta.setVersao(jsonVersaoObrigatoria.getString("versao"));
				alerta.setMensagemAtualizacao(jsonVersaoObrigatoria.getString("texto"));
				alerta.setUrlAtualizacao(jsonVersaoObrigatoria.getString("url"));
			}
			
			Object objetoNotificacao = null;

			// Type-specific data sits beside "alerta" at the top level, distinguished by prefixes
			// such as "loja_", "promo_", "cupom_" and "evento_".
			if(jobj.has("tipo")){
				String tipoDeNotificacao = jobj.getString("tipo");
				

				if(tipoDeNotificacao.equals("loja")){
					Loja loja = new Loja();
					objetoNotificacao = loja;

					loja.setIdLoja(jobj.getInt("loja_id"));
					loja.setNome(jobj.getString("loja_nome"));
					loja.setAlimentacao(jobj.getBoolean("loja_alimentacao"));
					loja.setArea(jobj.getString("loja_area"));
				}else if(tipoDeNotificacao.equals("promo")){
					Promocao promo = new Promocao();
					objetoNotificacao = promo;
					
					promo.setIdPromocao(jobj.getInt("promo_id"));
					promo.setNome(jobj.getString("promo_nome"));
					if(!jobj.isNull("promo_imagem")){
						promo.setUrlImagemNotificacao(jobj.getString("promo_imagem"));
					}

					// The flag arrives as text and goes through Boolean.parseBoolean, so only
					// "true" in any letter case gives true; "1", "yes" or a JSON null all give
					// false.
					if(!jobj.isNull("easy_promo")){
						if(Boolean.parseBoolean(jobj.getString("easy_promo"))){
							promo.setEasyPromo(true);
						}else{
							promo.setEasyPromo(false);
						}
					}else{
						promo.setEasyPromo(false);
					}

					if(!jobj.isNull("easy_promo_instantaneo")){
						if(Boolean.parseBoolean(jobj.getString("easy_promo_instantaneo"))){
							promo.setEasyPromoInstantaneo(true);
						}else{
							promo.setEasyPromoInstantaneo(false);
						}
					}else{
						promo.setEasyPromoInstantaneo(false);
					}

				}else if(tipoDeNotificacao.equals("cupom")){
					Cupom cupom = new Cupom();
					objetoNotificacao = cupom;
					
					cupom.setId(jobj.getInt("cupom_id"));
					if(!jobj.isNull("cupom_funcionamento")){
						cupom.setTipoCupom(jobj.getString("cupom_funcionamento"));
					}
					if(!jobj.isNull("cupom_nome")){
						cupom.setDescricao(jobj.getString("cupom_nome"));
					}
					if(!jobj.isNull("cupom_imagem")){
						cupom.setUrlImagemNotificacao(jobj.getString("cupom_imagem"));
					}
				}else if(tipoDeNotificacao.equals("evento")){
					Evento evento = new Evento();
					objetoNotificacao = evento;
					
					evento.setIdEvento(jobj.getInt("evento_id"));
					evento.setNome(jobj.getString("evento_nome"));

					if(!jobj.isNull("evento_imagem")){
						evento.setUrlImagemNotificacao(jobj.getString("evento_imagem"));
					}
				}

				// An unrecognised "tipo" leaves objetoNotificacao null, so the alert gets no id,
				// text or type and keeps only any version data; the branch without "tipo" still
				// sets id and text.
				if(objetoNotificacao != null){
					alerta.setTipoDeNotificacao(tipoDeNotificacao);
					alerta.setId(jobjAlerta.getInt("id"));
					alerta.setTexto(jobjAlerta.getString("texto"));
					
					alerta.setObjeto(objetoNotificacao);
				}
			}else{
				//Sem objeto de notificacao
				
				alerta.setId(jobjAlerta.getInt("id"));
				alerta.setTexto(jobjAlerta.getString("texto"));
				
			}
			return alerta;
		}
		return null;
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		return null;
	}

}
