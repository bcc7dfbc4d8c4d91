/*
 * Holds one event as read from a server JSON object or restored from a Parcel, and keeps its start
 * and end dates as yyyy-MM-dd strings. The display methods parse those strings each time they run
 * and turn them into day numbers, month names or labelled periods built from string resources. Any
 * part that fails to parse is shown as "?". Month names follow the device language when it is
 * Portuguese and English otherwise. Equality and hashing use only the numeric id, while sorting
 * goes by start date.
 */
package br.com.ralratro.mobitsplaza.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.util.UtilString;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Evento implements Parcelable, Comparable<Evento> {

    /**
     * Output patterns for the day number, the abbreviated month and the full month name.
     */
    public static final String FORMATO_PERIODO_DIA = "dd";
    public static final String FORMATO_PERIODO_MES = "MMM";
    public static final String FORMATO_PERIODO_MES_EXTENSO = "MMMM";
    /**
     * Pattern of the dates as they come from the server; Espetaculo parses its dates with it as
     * well.
     */
    public static final String FORMATO_DATE_ENTRADA = "yyyy-MM-dd";
    /**
     * Put into labels in place of any date part that could not be parsed.
     */
    public static final String CARACTERE_CURINGA = "?";

    private static final String ERROR_PARSER_DATA_COMPARACAO = "Erro ao parsear data na comparação de eventos.";
    private static final String ERRO_PARSER_DIA = "Erro ao parsear o dia.";
    private static final String ERRO_PARSER_MES = "Erro ao parsear o mes.";
    public static final String MODO_WEBVIEW = "webview";
    public static final String MODO_BROWSER = "browser";

    private String urlImagem;
    private String terminaEm;
    private String nome;
    private String urlThumb;
    private int idEvento;
    private String iniciaEm;
    private String descricao;
    private String url;
    private String tituloUrl;
    private String modoUrl;
    /**
     * Not filled by the JSON constructor, so it stays null until setUrlImagemNotificacao is
     * called; it still crosses a Parcel like the other fields.
     */
    private String urlImagemNotificacao;

    public static final Creator<Evento> CREATOR = new Creator<Evento>() {
        public Evento createFromParcel(Parcel in) {
            return new Evento(in);
        }

        public Evento[] newArray(int size) {
            return new Evento[size];
        }
    };

    public Evento() {
    }

    public Evento(Parcel in) {
        readFromParcel(in);
    }

    /**
     * id, nome, termina_em and descricao are read with getInt or getString, which throw
     * JSONException when the key is missing, so those four are required. Every other field falls
     * back to an empty string when absent or null. The description passes through
     * UtilString.unescape before it is stored.
     */
    public Evento(JSONObject json) throws JSONException {
        setIdEvento(json.getInt("id"));
        setNome(json.getString("nome"));
        setTerminaEm(json.getString("termina_em"));
        setDescricao(UtilString.unescape(json.getString("descricao")));
        if (!json.isNull("imagem"))
            setUrlImagem(json.getString("imagem"));
        else
            setUrlImagem("");
        if (!json.isNull("thumb"))
            setUrlThumb(json.getString("thumb"));
        else
            setUrlThumb("");
        if (!json.isNull("inicia_em"))
            setIniciaEm(json.getString("inicia_em"));
        else
            setIniciaEm("");
        if (!json.isNull("url"))
            setUrl(json.getString("url"));
        else
            setUrl("");
        if (!json.isNull("titulo_url"))
            tituloUrl = json.getString("titulo_url");
        else
            tituloUrl = "";
        if (!json.isNull("modo_url"))
            modoUrl = json.getString("modo_url");
        else
            modoUrl = "";
    }

    /**
     * Identity is the server id alone, so two copies with different text but the same id are
     * equal; hashCode returns the id to match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Evento other = (Evento) obj;
        if (idEvento != other.idEvento)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return idEvento;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields go out in exactly the order readFromParcel reads them; a new field must be added at
     * the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(urlImagem);
        out.writeString(terminaEm);
        out.writeString(nome);
        out.writeString(urlThumb);
        out.writeInt(idEvento);
        out.writeString(iniciaEm);
        out.writeString(descricao);
        out.writeString(url);
        out.writeString(tituloUrl);
        out.writeString(modoUrl);
        out.writeString(urlImagemNotificacao);
    }

    private void readFromParcel(Parcel in) {
        urlImagem = in.readString();
        terminaEm = in.readString();
        nome = in.readString();
        urlThumb = in.readString();
        idEvento = in.readInt();
        iniciaEm = in.readString();
        descricao = in.readString();
        url = in.readString();
        tituloUrl = in.readString();
        modoUrl = in.readString();
        urlImagemNotificacao = in.readString();
    }

    /**
     * Sorts by start date. A start date that does not parse, for example "" from a missing
     * inicia_em, sorts after every valid one, and two such dates count as equal.
     */
    @Override
    public int compareTo(Evento another) {
        int comparacao;

        SimpleDateFormat sdf = new SimpleDateFormat(FORMATO_DATE_ENTRADA);
        try {
            Date d1 = sdf.parse(this.iniciaEm);
            Date d2 = sdf.parse(another.iniciaEm);

            comparacao = d1.compareTo(d2);
        } catch (ParseException e) {
            Log.w(Evento.class.getSimpleName(), ERROR_PARSER_DATA_COMPARACAO);
            // The ParsePosition overload returns null on failure instead of throwing, so this
            // branch cannot fail again. Each side counts 1 when unparseable and 0 otherwise, so a
            // valid start against an unparseable one gives 0 - 1 = -1.
            comparacao = (sdf.parse(this.iniciaEm, new ParsePosition(0)) == null ? 1 : 0)
                    - (sdf.parse(another.iniciaEm, new ParsePosition(0)) == null ? 1 : 0);
        }

        return comparacao;
    }

    public String getUrlImagem() {
        return urlImagem;
    }

    public void setUrlImagem(String urlImagem) {
        this.urlImagem = urlImagem;
    }

    public String getTerminaEm() {
        return terminaEm;
    }

    public void setTerminaEm(String terminaEm) {
        this.terminaEm = terminaEm;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getUrlThumb() {
        return urlThumb;
    }

    public void setUrlThumb(String urlThumb) {
        this.urlThumb = urlThumb;
    }

    public int getIdEvento() {
        return idEvento;
    }

    public void setIdEvento(int idEvento) {
        this.idEvento = idEvento;
    }

    public String getIniciaEm() {
        return iniciaEm;
    }

    public void setIniciaEm(String iniciaEm) {
        this.iniciaEm = iniciaEm;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getMesInicio(){
        return getMes(iniciaEm);
    }

    public String getMesFim(){
        return getMes(terminaEm);
    }

    public String getUrl() {
        return url;
    }

    /**
     * Falls back to the url_shopping string resource when the event has no link of its own.
     */
    public String getUrlCompartilhamento(Context context){
        if(!TextUtils.isEmpty(url)){
            return url;
        }else {
            return context.getString(R.string.url_shopping);
        }
    }

    /**
     * Joins the name, the day-and-month period from getPeriodoDiaMes and the hashtag resource with
     * single spaces.
     */
    public String getTextoCompartilhamento(Context context){
        return String.format("%s %s %s", nome, getPeriodoDiaMes(context),
                context.getString(R.string.hashtagappshopping));
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTituloUrl() {
        return tituloUrl;
    }

    public void setTituloUrl(String tituloUrl) {
        this.tituloUrl = tituloUrl;
    }

    public String getModoUrl() {
        return modoUrl;
    }

    public void setModoUrl(String modoUrl) {
        this.modoUrl = modoUrl;
    }

    public String getUrlImagemNotificacao() {
        return urlImagemNotificacao;
    }

    public void setUrlImagemNotificacao(String urlImagemNotificacao) {
        this.urlImagemNotificacao = urlImagemNotificacao;
    }

    /**
     * Parses the end date first and then the start. If the end fails, the start is never parsed
     * and both month labels stay "?". Months are compared only as abbreviated names, so two dates
     * in the same month of different years read as a single month.
     */
    public String getPeriodoMeses(Context context){
        SimpleDateFormat sdfFormatoDadosEntrada = new SimpleDateFormat(FORMATO_DATE_ENTRADA);

        SimpleDateFormat sdfFormatoMes = new SimpleDateFormat(FORMATO_PERIODO_MES, getLocale());
        Date dataMesDiaInicio = new Date();
        Date dataMesDiaFim = new Date();

        String mesDiaInicio = CARACTERE_CURINGA;
        String mesDiaFim = CARACTERE_CURINGA;

        try {
            dataMesDiaFim = sdfFormatoDadosEntrada.parse(terminaEm);
            mesDiaFim = sdfFormatoMes.format(dataMesDiaFim);

            dataMesDiaInicio = sdfFormatoDadosEntrada.parse(iniciaEm);
            mesDiaInicio = sdfFormatoMes.format(dataMesDiaInicio);
        } catch (ParseException e) {
            Log.w(Evento.class.getSimpleName(), ERRO_PARSER_MES);
        }

        /*Formata a strings de periodo coforme a necessidade*/
        String displayPeriodo;
        // Different labels with a known start fill periodo_entre_datas with both months, while an
        // unparsed start shows only the end month. Equal labels show that month, which is "?" when
        // neither date parsed.
        if(!mesDiaInicio.equals(mesDiaFim)){
            if(mesDiaInicio.equals(CARACTERE_CURINGA)){
                displayPeriodo = mesDiaFim;
            }else {
                displayPeriodo = context.getString(R.string.periodo_entre_datas, mesDiaInicio, mesDiaFim);
            }

        }else {
            displayPeriodo = mesDiaInicio.equals(CARACTERE_CURINGA) ? mesDiaFim : mesDiaInicio;
        }

        return displayPeriodo;
    }

    public String getDiaInicio(){
        return getDia(iniciaEm);
    }

    public String getDiaFim(){
        return getDia(terminaEm);
    }

    /**
     * Each day is resolved separately through getDia, so an unparsed day shows as "?" without
     * hiding the other.
     */
    public String getPeriodoDias(Context context){
        return context.getString(R.string.periodo_entre_datas, getDiaInicio(),
                getDiaFim());
    }

    /**
     * Works in two passes over the same strings, first for day numbers and then for full month
     * names. Within each pass the end date is parsed first, so a bad end date leaves both labels
     * of that pass as "?".
     */
    public String getPeriodoDiaMes(Context context){

        SimpleDateFormat sdfFormatoDadosEntrada = new SimpleDateFormat(FORMATO_DATE_ENTRADA);
        SimpleDateFormat sdfDia = new SimpleDateFormat(FORMATO_PERIODO_DIA);

        Date dataMesDiaInicio = new Date();
        Date dataMesDiaFim = new Date();

        String diaInicio = CARACTERE_CURINGA;
        String diaFim = CARACTERE_CURINGA;

        try {
            dataMesDiaFim = sdfFormatoDadosEntrada.parse(terminaEm);
            diaFim = sdfDia.format(dataMesDiaFim);

            dataMesDiaInicio = sdfFormatoDadosEntrada.parse(iniciaEm);
            diaInicio = sdfDia.format(dataMesDiaInicio);
        } catch (ParseException e) {
            Log.w(Evento.class.getSimpleName(), ERRO_PARSER_DIA);
        }

        SimpleDateFormat sdfMesExtenso = new SimpleDateFormat(FORMATO_PERIODO_MES_EXTENSO, getLocale());
        String mesInicio = CARACTERE_CURINGA;
        String mesFim = CARACTERE_CURINGA;
        try {
            mesFim = sdfMesExtenso.format(sdfFormatoDadosEntrada.parse(terminaEm));
            mesInicio = sdfMesExtenso.format(sdfFormatoDadosEntrada.parse(iniciaEm));
        } catch (ParseException e1) {
            Log.w(Evento.class.getSimpleName(), ERRO_PARSER_MES);
        }

        // The same month name at both ends, including "?" at both ends, gives one month with two
        // days. Otherwise an unparsed start shows only the end day and month, and two known months
        // show all four parts. Example: days 05 and 20 in the same month fill
        // periodo_entre_datas_mesmo_mes with "05", "20" and that month's name.
        String displayPeriodo;

        /*Formata a strings de periodo coforme a necessidade*/
        if(mesInicio.equals(mesFim)){
            displayPeriodo = context.getString(R.string.periodo_entre_datas_mesmo_mes,
                    diaInicio, diaFim, mesFim);
        }else {
            if(mesInicio.equals(CARACTERE_CURINGA)){
                displayPeriodo = context.getString(R.string.data_extenso, diaFim, mesFim);
            }else {
                displayPeriodo = context.getString(R.string.periodo_entre_datas_meses_diferentes,
                        diaInicio, mesInicio, diaFim, mesFim);
            }
        }

        return displayPeriodo;
    }

    /**
     * Returns the two-digit day of a yyyy-MM-dd string, or "?" when it does not parse, as with the
     * "" stored for a missing inicia_em. Example: a string ending in -07 gives "07".
     */
    private String getDia(String data){
        SimpleDateFormat sdfFormatoDadosEntrada = new SimpleDateFormat(FORMATO_DATE_ENTRADA);
        SimpleDateFormat sdfDia = new SimpleDateFormat(FORMATO_PERIODO_DIA, getLocale());

        Date dataDiaFim = new Date();
        String diaFim = CARACTERE_CURINGA;

        try {
            dataDiaFim = sdfFormatoDadosEntrada.parse(data);
            diaFim = sdfDia.format(dataDiaFim);
        } catch (ParseException e) {
            Log.w(Evento.class.getSimpleName(), ERRO_PARSER_DIA);
        }

        return diaFim;
    }

    /**
     * Returns the abbreviated month name in the language chosen by getLocale, or "?" when the
     * string does not parse.
     */
    private String getMes(String data){
        SimpleDateFormat sdfFormatoDadosEntrada = new SimpleDateFormat(FORMATO_DATE_ENTRADA);
        SimpleDateFormat sdfMes = new SimpleDateFormat(FORMATO_PERIODO_MES, getLocale());

        Date dataMesFim = new Date();
        String mesFim;

        try {
            dataMesFim = sdfFormatoDadosEntrada.parse(data);
            mesFim = sdfMes.format(dataMesFim);
        } catch (ParseException e) {
            Log.w(Evento.class.getSimpleName(), ERRO_PARSER_DIA);
            mesFim = CARACTERE_CURINGA;
        }

        return mesFim;
    }

    /**
     * Any default locale whose language is Portuguese is kept as it is, country included; every
     * other language is replaced by plain English, so month names come out in one of those two
     * languages.
     */
    private Locale getLocale(){
        Locale locale = Locale.getDefault();
        if(!locale.getLanguage().equals("pt")){
            locale = new Locale("en");
        }
        return locale;
    }
}
