/*
 * Runs a search for the term given at construction and turns the server's grouped JSON answer into
 * a list of SecaoDeBusca sections for display. getUrl puts the URL-encoded term into a GET query.
 * trataResposta walks each group, wraps every hit in a ResultadoBusca, and asks
 * retornaObjetoDaClasse to build the matching model from the hit's "objeto". The builder helpers
 * read the shared field jObjectGenerico instead of taking a parameter, so trataResposta must set
 * that field for each hit before calling them. mapGrupos turns server group keys into localized
 * section titles.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.Espetaculo;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.model.Filme;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Oferta;
import br.com.ralratro.mobitsplaza.model.Piso;
import br.com.ralratro.mobitsplaza.model.Promocao;
import br.com.ralratro.mobitsplaza.model.ResultadoBusca;
import br.com.ralratro.mobitsplaza.model.SecaoDeBusca;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoDestaqueBusca extends ConexaoRalratroPlaza {

    private String busca;
    /**
     * Holds the "objeto" of the hit being parsed; it is read by retornaObjetoDaClasse and the
     * instanciar helpers, and is null when the hit has no object.
     */
    private JSONObject jObjectGenerico;
    /**
     * Maps each server group key to a localized section title; the last two entries use string
     * resources as keys, which are later matched with exact equals.
     */
    private HashMap<String, String> mapGrupos;

    public ConexaoDestaqueBusca(ConexaoListener listener, String busca, String cookie) {
        super(listener, cookie);
        this.busca = busca;
        mapGrupos = new HashMap<>();
        mapGrupos.put("eventos", RalratroPlazaApplication.getAppContext().getString(R.string.secao_eventos));
        mapGrupos.put("servicos", RalratroPlazaApplication.getAppContext().getString(R.string.secao_servicos_do_shopping));
        mapGrupos.put("filmes", RalratroPlazaApplication.getAppContext().getString(R.string.secao_cinema));
        mapGrupos.put("lojas", RalratroPlazaApplication.getAppContext().getString(R.string.secao_lojas));
        mapGrupos.put("alimentacao", RalratroPlazaApplication.getAppContext().getString(R.string.secao_alimentacao));
        mapGrupos.put("ofertas", RalratroPlazaApplication.getAppContext().getString(R.string.secao_vitrine));
        mapGrupos.put("promos", RalratroPlazaApplication.getAppContext().getString(R.string.secao_promocoes));
        mapGrupos.put("espetaculos", RalratroPlazaApplication.getAppContext().getString(R.string.secao_teatro));
        mapGrupos.put("cupom", RalratroPlazaApplication.getAppContext().getString(R.string.secao_cupons));
        mapGrupos.put(RalratroPlazaApplication.getAppContext().getString(R.string.area_alimentacao_expansao), RalratroPlazaApplication.getAppContext().getString(R.string.secao_area_alimentacao_expansao));
        mapGrupos.put(RalratroPlazaApplication.getAppContext().getString(R.string.area_loja_expansao), RalratroPlazaApplication.getAppContext().getString(R.string.secao_area_lojas_expansao));
    }

    @Override
    protected String getUrl() {
        // Stays empty if UTF-8 encoding throws, so the request then goes out with an empty term.
        String buscaEncoded = "";
        try {
            // Uses form-style encoding: a term "cafe bar" becomes "cafe+bar", giving
            // "/busca.json?termo=cafe+bar".
            buscaEncoded = URLEncoder.encode(busca, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return String.format("/busca.json?termo=%s", buscaEncoded);
    }

    @Override
    protected Object trataResposta(String corpo) throws JSONException, ErroConexaoException {
        // Expects a top-level array of groups, each an object with a "grupo" key and a
        // "resultados" array; a missing key throws JSONException.
        JSONArray resultados = new JSONArray(corpo);
        ArrayList<SecaoDeBusca> secoes = new ArrayList<>();
        for (int index = 0; index < resultados.length(); index++) {
            JSONObject grupo = resultados.getJSONObject(index);
            SecaoDeBusca secao = new SecaoDeBusca();
            JSONArray resultadosGrupo = grupo.getJSONArray("resultados");
            for (int i = 0; i < resultadosGrupo.length(); i++) {
                ResultadoBusca resultadoBusca = new ResultadoBusca();
                JSONObject jobj = resultadosGrupo.getJSONObject(i);
                // Reset for each hit so that a hit without "objeto" cannot reuse the previous
                // hit's object.
                jObjectGenerico = null;
                if (!jobj.isNull("objeto")) {
                    jObjectGenerico = jobj.getJSONObject("objeto");
                }

                resultadoBusca.setTitulo(jobj.getString("titulo"));
                resultadoBusca.setSubtitulo(jobj.getString("subtitulo"));
                resultadoBusca.setId(jobj.getString("id"));
                // Falls back to the raw server key when the group has no localized title.
                String grupoString = grupo.getString("grupo");

                if (mapGrupos.get(grupoString) != null) {
                    grupoString = mapGrupos.get(grupo.getString("grupo"));
                }
                resultadoBusca.setGrupo(grupoString);

                // Hits without an object keep a null objeto.
                if (jObjectGenerico != null) {
                    resultadoBusca.setObjeto(retornaObjetoDaClasse(grupo.getString("grupo")));
                }

                // Keeps only hits whose model was built, except in the "servicos" group, which
                // keeps hits even without one. Results of unknown groups, or of "cupom" while
                // coupons are disabled, are therefore dropped.
                if (resultadoBusca.getObjeto() != null || grupo.getString("grupo").equalsIgnoreCase("servicos")) {
                    secao.getResultados().add(resultadoBusca);
                }
            }

            // A group whose hits were all dropped produces no section.
            if (secao.getResultados() != null && secao.getResultados().size() > 0) {
                secao.setNome(mapGrupos.get(grupo.getString("grupo")));
                secoes.add(secao);
            }
        }
        return secoes;
    }

    /**
     * Builds the model for the current jObjectGenerico according to the server group key. Fixed
     * keys match ignoring case, and lojas, alimentacao and both expansion keys all yield a Loja.
     * The expansion keys come from string resources and must match exactly. A cupom group with
     * coupons disabled falls through to the remaining checks, and anything unmatched returns null.
     */
    private Object retornaObjetoDaClasse(String grupo) throws JSONException {
        if (grupo.equalsIgnoreCase("eventos")) {
            return new Evento(jObjectGenerico);
        } else if (grupo.equalsIgnoreCase("filmes")) {
            return new Filme(jObjectGenerico);
        }else if(grupo.equalsIgnoreCase("lojas") || grupo.equalsIgnoreCase("alimentacao")) {
            return instanciarLoja();
        }else if (grupo.equalsIgnoreCase("ofertas")) {
            return instanciarOferta();
        }else if (grupo.equalsIgnoreCase("promos")) {
            return instanciarPromo();
        }else if (grupo.equalsIgnoreCase("espetaculos")) {
            return new Espetaculo(jObjectGenerico);
        }else if (grupo.equalsIgnoreCase("cupom") && RalratroPlazaApplication.isCupomHabilitado()) {
            return instanciarCupom();
        }else if (grupo.equals(RalratroPlazaApplication.getAppContext().getString(R.string.area_loja_expansao)) || grupo.equals(RalratroPlazaApplication.getAppContext().getString(R.string.area_alimentacao_expansao))) {
            return instanciarLoja();
        }else {
            return null;
        }
    }

    /**
     * Builds a Loja with all its floors and takes its position from the first floor that has
     * geolocalizacao; the flag makes later floors ignored. Example: floors A (no geolocation), B
     * and C (both located) give B's latitude, longitude and id. Latitude and longitude are each
     * set only when not null, narrowed from double to float. A missing "pisos" array throws
     * JSONException.
     */
    private Loja instanciarLoja() throws JSONException {
        Loja loja = new Loja(jObjectGenerico);
        ArrayList<Piso> pisos = new ArrayList<>();
        JSONArray array = jObjectGenerico.getJSONArray("pisos");
        Boolean possuiPisoBuscado = false;
        for (int i = 0; i < array.length(); i++) {
            // Each array entry wraps the floor under a "piso" key.
            JSONObject piso = array.getJSONObject(i).getJSONObject("piso");
            pisos.add(new Piso(piso));
            if (!possuiPisoBuscado && !piso.isNull("geolocalizacao")) {
                JSONObject geoloc = piso.getJSONObject("geolocalizacao");
                if (!geoloc.isNull("latitude")) {
                    loja.setLatitude((float) geoloc.getDouble("latitude"));
                }
                if (!geoloc.isNull("longitude")) {
                    loja.setLongitude((float) geoloc.getDouble("longitude"));
                }

                loja.setIdPisoLocalizacao(piso.getInt("id"));
                possuiPisoBuscado = true;
            }
        }
        loja.setPisos(pisos);
        return loja;
    }

    /**
     * Attaches the nested store only when "loja" is present and not null; the promotion and coupon
     * helpers below follow the same rule.
     */
    private Oferta instanciarOferta() throws JSONException{
        Oferta oferta = new Oferta(jObjectGenerico);
        if(!jObjectGenerico.isNull("loja")) {
            JSONObject jsonObjectLoja = jObjectGenerico.getJSONObject("loja");
            oferta.setLoja(new Loja(jsonObjectLoja));
        }
        return oferta;
    }

    private Promocao instanciarPromo() throws JSONException{
        Promocao promo = new Promocao(jObjectGenerico);
        if(!jObjectGenerico.isNull("loja")) {
            JSONObject jsonObjectLoja = jObjectGenerico.getJSONObject("loja");
            promo.setLoja(new Loja(jsonObjectLoja));
        }
        return promo;
    }

    private Cupom instanciarCupom() throws JSONException{
        Cupom cupom = new Cupom(jObjectGenerico);

        if(!jObjectGenerico.isNull("loja")) {
            JSONObject jsonObjectLoja = jObjectGenerico.getJSONObject("loja");
            cupom.setLoja(new Loja(jsonObjectLoja));
        }
        return cupom;
    }

    @Override
    protected HttpEntity getParametros() throws JSONException, UnsupportedEncodingException, IOException {
        return null;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected boolean habilitarCache() {
        return false;
    }
}
