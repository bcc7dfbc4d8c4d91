/*
 * Loads the dashboard highlights with a GET on "/dashboard.json" and turns the answer into one
 * mixed list of Filme, Oferta, Promocao, Evento and Cupom objects, kept in response order. Each
 * array element is a wrapper object whose key names the type of the item inside it.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.model.Filme;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Oferta;
import br.com.ralratro.mobitsplaza.model.Promocao;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoDestaques extends ConexaoRalratroPlaza {

    public ConexaoDestaques(ConexaoListener listener, String cookie) {
        super(listener, cookie);

    }

    @Override
    protected HttpEntity getParametros() {
        return null;
    }

    @Override
    public Object trataResposta(String resposta) throws JSONException, ErroConexaoException {

        JSONArray response = new JSONArray(resposta);
        ArrayList<Object> destaques = new ArrayList<Object>();

        // Keys are tested in a fixed order and the first one found wins, so an element carrying
        // both "filme" and "oferta" becomes a Filme. Elements with none of the five keys are
        // skipped.
        for (int i = 0; i < response.length(); i++) {
            if (response.getJSONObject(i).has("filme")) {
                destaques.add(new Filme(response.getJSONObject(i).getJSONObject("filme")));
            } else if (response.getJSONObject(i).has("oferta")) {
                destaques.add(instanciarOferta(response.getJSONObject(i).getJSONObject("oferta")));
            } else if (response.getJSONObject(i).has("promo")) {
                destaques.add(instanciarPromo(response.getJSONObject(i).getJSONObject("promo")));
            } else if (response.getJSONObject(i).has("evento")) {
                destaques.add(new Evento(response.getJSONObject(i).getJSONObject("evento")));
            } else if (response.getJSONObject(i).has("cupom")) {
                destaques.add(instanciarCupom(response.getJSONObject(i).getJSONObject("cupom")));
            }
        }
        // The list's element type is Object, so readers must check each item's class.
        return destaques;
    }

    /**
     * Attaches the nested store only when "loja" is present and not null; the promotion and coupon
     * helpers below follow the same rule, taking the item JSON as a parameter.
     */
    private Oferta instanciarOferta(JSONObject jsonObjectModel) throws JSONException{
        Oferta oferta = new Oferta(jsonObjectModel);
        if(!jsonObjectModel.isNull("loja")) {
            JSONObject jsonObjectLoja = jsonObjectModel.getJSONObject("loja");
            oferta.setLoja(new Loja(jsonObjectLoja));
        }
        return oferta;
    }

    private Promocao instanciarPromo(JSONObject jsonObjectModel) throws JSONException{
        Promocao promo = new Promocao(jsonObjectModel);
        if(!jsonObjectModel.isNull("loja")) {
            JSONObject jsonObjectLoja = jsonObjectModel.getJSONObject("loja");
            promo.setLoja(new Loja(jsonObjectLoja));
        }
        return promo;
    }

    private Cupom instanciarCupom(JSONObject jsonObjectModel) throws JSONException{
        Cupom cupom = new Cupom(jsonObjectModel);
        if(!jsonObjectModel.isNull("loja")) {
            JSONObject jsonObjectLoja = jsonObjectModel.getJSONObject("loja");
            cupom.setLoja(new Loja(jsonObjectLoja));
        }
        return cupom;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected String getUrl() {
        return "/dashboard.json";
    }
}
