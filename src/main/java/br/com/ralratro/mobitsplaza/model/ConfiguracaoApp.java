/*
 * Keeps the app's remote configuration as one JSON object, saved as a string in a private
 * SharedPreferences file, and answers typed questions about its sections "fachada", "versao",
 * "mapa", "antecipado" and "estacionamento". The constructor loads the stored string, salvar
 * replaces both the in-memory object and the stored copy, and the getters read only the in-memory
 * object. Each getter swallows JSONException, so a missing section, a missing key or a JSON null
 * yields "" for text and false for flags. salvar also decides whether the facade image URL for the
 * current screen size changed, and fotoFachadaMudou reports that until the next salvar.
 */
package br.com.ralratro.mobitsplaza.model;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfiguracaoApp {

    /**
     * Name of the SharedPreferences file, opened with MODE_PRIVATE so that only this app can read
     * it.
     */
    public static final String CONFIGURACAO_APP = "configuracao_app";
    /**
     * Key under which the whole configuration is stored as a single JSON string.
     */
    public static final String CONFIGURACAO_APP_OBJ = "config_app_objeto";
    public static final String NOME_ARQ_IMAGEM_FACHADA = "img_fachada";
    /**
     * Cached by getInstance; once it is set, the Context passed on later calls is never used.
     */
    private static ConfiguracaoApp instance;
    private SharedPreferences sPref;
    /**
     * Current configuration; it is never null, because the constructor starts from an empty object
     * and salvar fails before assigning a null argument.
     */
    private JSONObject jObjConfig;
    /**
     * Result of the most recent salvar; false on a fresh instance.
     */
    private boolean fotoFachadaMudou;

    public ConfiguracaoApp(Context context) {
        this.sPref = context.getSharedPreferences(CONFIGURACAO_APP, Context.MODE_PRIVATE);

        // The empty object is assigned first so that a failed parse leaves a usable object instead
        // of null; this happens when nothing was saved yet or the stored text is not a JSON
        // object.
        this.jObjConfig = new JSONObject();
        try {
            this.jObjConfig = new JSONObject(this.sPref.getString(CONFIGURACAO_APP_OBJ, ""));
        } catch (JSONException ignored) {
        }
    }

    
    /**
     * Lazily creates one shared instance; only the first call's Context opens the preferences
     * file.
     */
    public static ConfiguracaoApp getInstance(Context context) {
        if (instance == null) {
            instance = new ConfiguracaoApp(context);
        }
        return instance;
    }
    
    /**
     * jObjConfig must not be null, since it is dereferenced before any catch can help. Example on
     * a large screen: stored url_tablet "a.png" and new "b.png" set the flag to true; a new config
     * without "fachada" gives a new URL of "", so the flag is set only if the old URL was not
     * already "".
     */
    public void salvar(JSONObject jObjConfig){
        this.fotoFachadaMudou = false;
        // Only the URL variant for the current screen class is compared, so a change in the other
        // variant leaves the flag false.
        if(RalratroPlazaApplication.ehLargeScreenOuMaior()){
            String urlFachadaNova = "";
            try {
                if(!jObjConfig.getJSONObject("fachada").isNull("url_tablet"))
                    urlFachadaNova = jObjConfig.getJSONObject("fachada").getString("url_tablet");
            } catch (JSONException ignored) {
            }
            // The getter still reads the old object here, because this.jObjConfig is replaced only
            // after this check; reversing the order would always compare the new URL with itself.
            if(!this.getUrlFachadaTablet().equals(urlFachadaNova)){
                this.fotoFachadaMudou = true;
            }
        }else{
            String urlFachadaNova = "";
            try {
                if(!jObjConfig.getJSONObject("fachada").isNull("url_smartphone"))
                    urlFachadaNova = jObjConfig.getJSONObject("fachada").getString("url_smartphone");
            } catch (JSONException ignored) {
            }
            if(!this.getUrlFachadaPhone().equals(urlFachadaNova)){
                this.fotoFachadaMudou = true;
            }
        }
        // The object is kept by reference, so later changes the caller makes to it show up in the
        // getters but not in the stored string until salvar runs again.
        this.jObjConfig = jObjConfig;
        SharedPreferences.Editor editor = sPref.edit();
        editor.putString(CONFIGURACAO_APP_OBJ, this.jObjConfig.toString());
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following isEmpty already sees the saved value.
        editor.apply();
    }
    
    /**
     * Reads the stored string rather than jObjConfig. A saved object serializes to at least "{}",
     * so this is true only when salvar has never stored anything in this preferences file.
     */
    public boolean isEmpty(){
        return this.sPref.getString(CONFIGURACAO_APP_OBJ, "").isEmpty();
    }
    
    
    public String getUrlFachadaPhone(){
        String retorno = "";
        try {
            // getJSONObject throws when "fachada" is missing or is not an object, and getString
            // turns a non-string value such as a number into its text; both failures fall through
            // to the "" default.
            if(!this.jObjConfig.getJSONObject("fachada").isNull("url_smartphone")){
                retorno = this.jObjConfig.getJSONObject("fachada").getString("url_smartphone");
            }
        } catch (JSONException ignored) {
        }
        return retorno;
    }
    
    public String getUrlFachadaTablet(){
        String retorno = "";
        try {
            if(!this.jObjConfig.getJSONObject("fachada").isNull("url_tablet")){
                retorno = this.jObjConfig.getJSONObject("fachada").getString("url_tablet");
            }
        } catch (JSONException ignored) {
        }
        return retorno;
    }
    
    
    /**
     * Version values come back as raw strings; nothing here compares them with the installed
     * version.
     */
    public String getVersaoObrigatoria(){
        String retorno = "";
        try {
            if(!this.jObjConfig.getJSONObject("versao").isNull("obrigatoria")){
                retorno = this.jObjConfig.getJSONObject("versao").getString("obrigatoria");
            }
        } catch (JSONException ignored) {
        }
        return retorno;
    }
    
    public String getMensagemVersaoObrigatoria(){
        String retorno = "";
        try {
            if(!this.jObjConfig.getJSONObject("versao").isNull("mensagem_obrigatoria")){
                retorno = this.jObjConfig.getJSONObject("versao").getString("mensagem_obrigatoria");
            }
        } catch (JSONException ignored) {
        }
        return retorno;
    }
    
    public String getVersaoRecomendada(){
        String retorno = "";
        try {
            if(!this.jObjConfig.getJSONObject("versao").isNull("recomendada")){
                retorno = this.jObjConfig.getJSONObject("versao").getString("recomendada");
            }
        } catch (JSONException ignored) {
        }
        return retorno;
    }
    
    public String getMensagemVersaoRecomendada(){
        String retorno = "";
        try {
            if(!this.jObjConfig.getJSONObject("versao").isNull("mensagem_recomendada")){
                retorno = this.jObjConfig.getJSONObject("versao").getString("mensagem_recomendada");
            }
        } catch (JSONException ignored) {
        }
        return retorno;
    }
    
    public String getUrlAtualizacao(){
        String retorno = "";
        try {
            if(!this.jObjConfig.getJSONObject("versao").isNull("url")){
                retorno = this.jObjConfig.getJSONObject("versao").getString("url");
            }
        } catch (JSONException ignored) {
        }
        return retorno;
    }

    //Mapa
    public String getExibicaoMapa() {
        String retorno = "";
        try {
            if (!this.jObjConfig.getJSONObject("mapa").isNull("exibicao")) {
                retorno = this.jObjConfig.getJSONObject("mapa").getString("exibicao");
            }
        } catch (JSONException ignored) {
        }
        return retorno;
    }

    public String getUrlMapa(){
        String retorno = "";
        try {
            if(!this.jObjConfig.getJSONObject("mapa").isNull("url")) {
                retorno = this.jObjConfig.getJSONObject("mapa").getString("url");
            }
        } catch (JSONException ignored) {
        }
        return retorno;
    }

    //Antecipado
    public String getApiKeyAntecipado() {
        String retorno = "";
        try {
            if (!this.jObjConfig.getJSONObject("antecipado").isNull("api_key")) {
                retorno = this.jObjConfig.getJSONObject("antecipado").getString("api_key");
            }
        } catch (JSONException ignored) {
        }
        return retorno;
    }

    public String getApiSecretAntecipado(){
        String retorno = "";
        try {
            if(!this.jObjConfig.getJSONObject("antecipado").isNull("api_secret")) {
                retorno = this.jObjConfig.getJSONObject("antecipado").getString("api_secret");
            }
        } catch (JSONException ignored) {
        }
        return retorno;
    }

    /**
     * getBoolean accepts a JSON boolean or the strings "true"/"false" in any case; any other value
     * throws, and the method answers false.
     */
    public boolean temAntecipado(){
        boolean retorno = false;
        try {
            if (!this.jObjConfig.getJSONObject("antecipado").isNull("habilitado")) {
                retorno = this.jObjConfig.getJSONObject("antecipado").getBoolean("habilitado");
            }
        } catch (JSONException ignored) {
        }
        return retorno;
    }
    
    //Estacionamento
    public String getUrlEstacionamento(){
        String retorno = "";
        try {
            if(!this.jObjConfig.getJSONObject("estacionamento").isNull("url")) {
                retorno = this.jObjConfig.getJSONObject("estacionamento").getString("url");
            }
        } catch (JSONException ignored) {
        }
        return retorno;
    }
    
    /**
     * This flag and the ones below share the "estacionamento" section, so when that section is
     * absent temEstacionamento, temPortador, temEscanerTicket and temEan13 all answer false.
     */
    public boolean temEstacionamento(){
        boolean retorno = false;
        try {
            if(!this.jObjConfig.getJSONObject("estacionamento").isNull("habilitado")) {
                retorno = this.jObjConfig.getJSONObject("estacionamento").getBoolean("habilitado");
            }
        } catch (JSONException ignored) {
        }
        return retorno;
    }
    public boolean temPortador(){
        boolean retorno = false;
        try {
            if(!this.jObjConfig.getJSONObject("estacionamento").isNull("portador")) {
                retorno = this.jObjConfig.getJSONObject("estacionamento").getBoolean("portador");
            }
        } catch (JSONException ignored) {
        }
        return retorno;
    }
    
    public String getIdEstabelecimento(){
        String retorno = "";
        try {
            if(!this.jObjConfig.getJSONObject("estacionamento").isNull("id_estabelecimento")) {
                retorno = this.jObjConfig.getJSONObject("estacionamento").getString("id_estabelecimento");
            }
        } catch (JSONException ignored) {
        }
        return retorno;
    }
    
    public String getSenha(){
        String retorno = "";
        try {
            if(!this.jObjConfig.getJSONObject("estacionamento").isNull("senha")) {
                retorno = this.jObjConfig.getJSONObject("estacionamento").getString("senha");
            }
        } catch (JSONException ignored) {
        }
        return retorno;
    }
    
    public boolean temEscanerTicket(){
        boolean retorno = false;
        try {
            if(!this.jObjConfig.getJSONObject("estacionamento").isNull("escaner_ticket")) {
                retorno = this.jObjConfig.getJSONObject("estacionamento").getBoolean("escaner_ticket");
            }
        } catch (JSONException ignored) {
        }
        return retorno;
    }

    public boolean temEan13() {
        boolean retorno = false;
        try {
            if (!this.jObjConfig.getJSONObject("estacionamento").isNull("ean13")) {
                retorno = this.jObjConfig.getJSONObject("estacionamento").getBoolean("ean13");
            }
        } catch (JSONException ignored) {
        }
        return retorno;
    }

    /**
     * Reflects only the last salvar on this instance and is not persisted, so a new process starts
     * with false.
     */
    public boolean fotoFachadaMudou() {
        return fotoFachadaMudou;
    }
}
