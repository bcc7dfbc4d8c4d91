/*
 * Models one movie, built either field by field from a JSON object or rebuilt from an Android
 * Parcel, and exposes every field through getters and setters. The JSON constructor replaces
 * missing or null text fields with empty strings, a missing censura with null and a missing
 * duracao with 0. writeToParcel and readFromParcel must keep the same field order so that a Parcel
 * round trip restores each field. Equality, hashing and ordering depend only on nome, and ordering
 * uses pt-BR collation. getGeneroClassificacao and getDataAtualizacaoCurta derive display text
 * from categoria, censura and dataAtualizacao.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modelagem dos Filmes a partir dos campos do JSON recebido
 *
 */
public class Filme implements Parcelable, Comparable<Filme> {
    /**
     * Suffix appended after the number by getClassificacao, so a censura of 14 becomes "14 anos".
     */
    private static String ANOS = "anos";

    private String urlImagem;
    private Integer censura;// Contem a faixa etaria do filme
    private String categoria;
    private String nomeOriginal;
    private String nome;
    private String sinopse;
    private String direcao;
    private String urlTrailer;
    private String pais;
    private String horarios;
    private String elenco;
    private Integer duracao;
    private String dataAtualizacao;
    /**
     * The no-arg and Parcel constructors start this as an empty list, but the JSON constructor
     * leaves it null when lista_de_horarios is absent or null.
     */
    private List<String> listaDeHorarios;
    private String idTrailer;
    /**
     * Stays null unless the JSON holds a non-empty url_compartilhamento, or a setter or Parcel
     * supplies a value.
     */
    private String urlCompartilhamento;

    public Filme() {
        listaDeHorarios = new ArrayList<String>();
    }

    /**
     * The list is created before reading because readFromParcel fills an existing list with
     * readStringList rather than assigning a new one.
     */
    public Filme(Parcel parcel) {
        listaDeHorarios = new ArrayList<String>();
        readFromParcel(parcel);
    }

    /**
     * Each field is read only when JSONObject.isNull is false, which also covers an absent key;
     * otherwise text fields get "", censura gets null and duracao gets 0. getInt and getString can
     * still throw JSONException when a present value cannot be coerced, for example a non-numeric
     * censura.
     */
    public Filme(JSONObject jsonObject) throws JSONException {

        if (!jsonObject.isNull("imagem")) {
            this.setUrlImagem(jsonObject.getString("imagem"));
        } else {
            this.setUrlImagem("");
        }

        if (!jsonObject.isNull("censura")) {
            this.setCensura(jsonObject.getInt("censura"));
        } else {
            this.setCensura(null);
        }

        if (!jsonObject.isNull("categoria")) {
            this.setCategoria(jsonObject.getString("categoria"));
        } else {
            this.setCategoria("");
        }

        if (!jsonObject.isNull("nome_original")) {
            this.setNomeOriginal(jsonObject.getString("nome_original"));
        } else {
            this.setNomeOriginal("");
        }

        if (!jsonObject.isNull("nome")) {
            this.setNome(jsonObject.getString("nome"));
        } else {
            this.setNome("");
        }

        if (!jsonObject.isNull("sinopse")) {
            this.setSinopse(jsonObject.getString("sinopse"));
        } else {
            this.setSinopse("");
        }

        if (!jsonObject.isNull("direcao")) {
            this.setDirecao(jsonObject.getString("direcao"));
        } else {
            this.setDirecao("");
        }

        if (!jsonObject.isNull("url_trailer")) {
            this.setUrlTrailer(jsonObject.getString("url_trailer"));
        } else {
            this.setUrlTrailer("");
        }

        if (!jsonObject.isNull("id_trailer")) {
            this.setIdTrailer(jsonObject.getString("id_trailer"));
        } else {
            this.setIdTrailer("");
        }

        if (!jsonObject.isNull("pais")) {
            this.setPais(jsonObject.getString("pais"));
        } else {
            this.setPais("");
        }

        if (!jsonObject.isNull("horarios")) {
            this.setHorarios(jsonObject.getString("horarios"));
        } else {
            this.setHorarios("");
        }

        if (!jsonObject.isNull("elenco")) {
            this.setElenco(jsonObject.getString("elenco"));
        } else {
            this.setElenco("");
        }

        if (!jsonObject.isNull("duracao")) {
            this.setDuracao(jsonObject.getInt("duracao"));
        } else {
            this.setDuracao(0);
        }

        if (!jsonObject.isNull("data_atualizacao")) {
            this.setDataAtualizacao(jsonObject.getString("data_atualizacao"));
        } else {
            this.setDataAtualizacao("");
        }

        // Copies the array element by element into a new list; when the key is absent or null
        // nothing is assigned and listaDeHorarios stays null.
        if (!jsonObject.isNull("lista_de_horarios")) {
            JSONArray listaDeHora = jsonObject.getJSONArray("lista_de_horarios");
            int tamanho = listaDeHora.length();

            List<String> horarios = new ArrayList<String>(tamanho);
            for (int i = 0; i < tamanho; i++) {
                horarios.add(listaDeHora.getString(i));
            }
            this.setListaDeHorarios(horarios);
        }
        // Only a present, non-null, non-empty value is stored, so an empty string here leaves
        // urlCompartilhamento null rather than "", unlike the other text fields.
        if (jsonObject.has("url_compartilhamento")
                && !jsonObject.isNull("url_compartilhamento") && !jsonObject.getString("url_compartilhamento").equals("")) {
            this.setUrlCompartilhamento(jsonObject.getString("url_compartilhamento"));
        }

    }

    /**
     * Rebuilds Filme objects from a Parcel through the Parcel constructor.
     */
    public static final Creator<Filme> CREATOR = new Creator<Filme>() {
        @Override
        public Filme createFromParcel(Parcel source) {
            return new Filme(source);
        }

        @Override
        public Filme[] newArray(int size) {
            return new Filme[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two films are equal when their nome values are equal or both null; every other field is
     * ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Filme other = (Filme) obj;
            if (nome == null) {
                if (other.nome != null)
                    return false;
            } else if (!nome.equals(other.nome))
                return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only nome, matching equals so that equal films share a hash code.
        return nome == null ? 0 : nome.hashCode();
    }

    @Override
    public int compareTo(Filme another) {
        if (another == null) {
            return 1;
        }
        java.text.Collator coll = java.text.Collator.getInstance(new java.util.Locale("pt", "BR"));
        return coll.compare(getNome(), another.getNome());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A film built from JSON without lista_de_horarios has a null list, so it is replaced with
        // an empty one before writeStringList.
        if (listaDeHorarios == null) {
            listaDeHorarios = new ArrayList<String>();
        }
        dest.writeString(urlImagem);
        // censura and duracao are Integer values written with writeSerializable, so a null value
        // survives the round trip.
        dest.writeSerializable(censura);
        dest.writeString(categoria);
        dest.writeString(nomeOriginal);
        dest.writeString(nome);
        dest.writeString(sinopse);
        dest.writeString(direcao);
        dest.writeString(urlTrailer);
        dest.writeString(pais);
        dest.writeString(horarios);
        dest.writeString(elenco);
        dest.writeSerializable(duracao);
        dest.writeString(dataAtualizacao);
        dest.writeStringList(listaDeHorarios);
        dest.writeString(idTrailer);
        dest.writeString(urlCompartilhamento);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either method
     * without the other shifts every later value into the wrong field.
     */
    private void readFromParcel(Parcel in) {
        if(listaDeHorarios == null) {
            listaDeHorarios = new ArrayList<>();
        }
        urlImagem = in.readString();
        censura = (Integer) in.readSerializable();
        categoria = in.readString();
        nomeOriginal = in.readString();
        nome = in.readString();
        sinopse = in.readString();
        direcao = in.readString();
        urlTrailer = in.readString();
        pais = in.readString();
        horarios = in.readString();
        elenco = in.readString();
        duracao = (Integer) in.readSerializable();
        dataAtualizacao = in.readString();
        // readStringList fills the existing list in place, which is why the list must be non-null
        // before this call.
        in.readStringList(listaDeHorarios);
        idTrailer = in.readString();
        urlCompartilhamento = in.readString();
    }

    /**
     * Joins the non-empty parts with " - ". Categoria "Drama" with censura 14 gives "Drama - 14
     * anos"; censura 0 or null gives just "Drama"; an empty categoria with censura 14 gives "14
     * anos"; if both parts are empty it gives "".
     */
    public String getGeneroClassificacao() {

        if (!TextUtils.isEmpty(getCategoria()) && !TextUtils.isEmpty(getClassificacao())) {
            return getCategoria() + " - " + getClassificacao();
        } else {
            if (!TextUtils.isEmpty(getCategoria())) {
                return getCategoria();
            } else if (!TextUtils.isEmpty(getClassificacao())) {
                return getClassificacao();
            } else {
                return "";
            }
        }
    }

    /**
     * Returns "" for a null or zero censura, so zero counts as having no rating. The null check
     * must come first because getCensura() == 0 unboxes the Integer.
     */
    private String getClassificacao() {

        if (censura==null)
            return "";

        if (getCensura() == 0) {
            return "";
        } else {
            return getCensura() + " " + ANOS;
        }
    }

    public String getUrlImagem() {
        return urlImagem;
    }

    public void setUrlImagem(String urlImagem) {
        this.urlImagem = urlImagem;
    }

    public Integer getCensura() {
        return censura;
    }

    public void setCensura(Integer censura) {
        this.censura = censura;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getNomeOriginal() {
        return nomeOriginal;
    }

    public void setNomeOriginal(String nomeOriginal) {
        this.nomeOriginal = nomeOriginal;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getSinopse() {
        return sinopse;
    }

    public void setSinopse(String sinopse) {
        this.sinopse = sinopse;
    }

    public String getDirecao() {
        return direcao;
    }

    public void setDirecao(String direcao) {
        this.direcao = direcao;
    }

    public String getUrlTrailer() {

        return urlTrailer;
    }

    public void setUrlTrailer(String urlTrailer) {
        this.urlTrailer = urlTrailer;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getHorarios() {
        return horarios;
    }

    public void setHorarios(String horarios) {
        this.horarios = horarios;
    }

    public String getElenco() {
        return elenco;
    }

    public void setElenco(String elenco) {
        this.elenco = elenco;
    }

    public Integer getDuracao() {
        return duracao;
    }

    public void setDuracao(Integer duracao) {
        this.duracao = duracao;
    }

    public String getDataAtualizacao() {
        return dataAtualizacao;
    }

    /**
     * Parses dataAtualizacao with the pattern yyyy-MM-dd HH:mm:ss Z and reformats it as dd/MM. The
     * output uses the formatter's default time zone, so the day shown can differ from the one in
     * the text when the offsets differ. An unparsable value makes parse throw ParseException and
     * the method return null; this includes the "" that the JSON constructor sets when
     * data_atualizacao is missing.
     */
    public String getDataAtualizacaoCurta(){
        try {
            // Both formats use the pt-BR locale without changing the default locale of the
            // process.
            Locale localeBrasil = new Locale("pt", "BR");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", localeBrasil);
            Date date = format.parse(dataAtualizacao);
            SimpleDateFormat dateFormatBrasil = new SimpleDateFormat("dd/MM", localeBrasil);
            return dateFormatBrasil.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }



    public void setDataAtualizacao(String dataAtualizacao) {
        this.dataAtualizacao = dataAtualizacao;
    }

    public List<String> getListaDeHorarios() {
        return listaDeHorarios;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show in this
     * film.
     */
    public void setListaDeHorarios(List<String> listaDeHorarios) {
        this.listaDeHorarios = listaDeHorarios;
    }

    public String getIdTrailer() {
        return idTrailer;
    }

    public void setIdTrailer(String idTrailer) {
        this.idTrailer = idTrailer;
    }

    public String getUrlCompartilhamento() {
        return urlCompartilhamento;
    }

    public void setUrlCompartilhamento(String urlCompartilhamento) {
        this.urlCompartilhamento = urlCompartilhamento;
    }


}
