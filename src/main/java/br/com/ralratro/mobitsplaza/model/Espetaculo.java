/*
 * Holds one show's display data, filled either from a server JSON object or back from a Parcel.
 * The JSON constructor turns null or absent text fields into empty strings and a missing rating
 * into null, and parses the two exhibition dates into Date values with the event date pattern.
 * writeToParcel and readFromParcel must list the fields in the same order, since a Parcel is read
 * back by position. Two shows are equal, hash alike and sort by name alone, and sorting uses a
 * Brazilian Portuguese collator.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.mobitsplaza.util.UtilData;
import android.text.TextUtils;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Espetaculo implements Parcelable, Comparable<Espetaculo> {

    /**
     * Lets Android rebuild instances from a Parcel; each one goes through the Parcel constructor
     * and so through readFromParcel.
     */
    public static final Creator<Espetaculo> CREATOR = new Creator<Espetaculo>() {
        public Espetaculo createFromParcel(Parcel in) {
            return new Espetaculo(in);
        }

        public Espetaculo[] newArray(int size) {
            return new Espetaculo[size];
        }
    };
    /**
     * Suffix that getClassificacao appends to the rating number.
     */
    private static String ANOS = "anos";
    private String urlImagem;
    private Integer censura;
    private String nome;
    private String categoria;
    private String sinopse;
    private String direcao;
    private String elenco;
    private String horarios;
    private String duracao;
    /**
     * Stays null when inicio_exibicao is absent or null or fails to parse; terminaEm follows the
     * same rule with fim_exibicao.
     */
    private Date iniciaEm;
    private Date terminaEm;
    private String urlCompartilhamento;

    public Espetaculo() {
    }

    public Espetaculo(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * Each isNull check also covers a missing key, because org.json treats an absent name as null.
     * A bare object therefore still yields empty strings everywhere and a null rating. getInt
     * still throws JSONException if censura holds text that is not a number.
     */
    public Espetaculo(JSONObject json) throws JSONException {

        if (!json.isNull("imagem"))
            setUrlImagem(json.getString("imagem"));
        else
            setUrlImagem("");
        if (!json.isNull("censura"))
            setCensura(json.getInt("censura"));
        else
            setCensura(null);
        if (!json.isNull("categoria"))
            setCategoria(json.getString("categoria"));
        else
            setCategoria("");
        if (!json.isNull("nome"))
            setNome(json.getString("nome"));
        else
            setNome("");
        if (!json.isNull("sinopse"))
            setSinopse(json.getString("sinopse"));
        else
            setSinopse("");
        if (!json.isNull("direcao"))
            setDirecao(json.getString("direcao"));
        else
            setDirecao("");
        if (!json.isNull("horarios"))
            setHorarios(json.getString("horarios"));
        else
            setHorarios("");
        if (!json.isNull("elenco"))
            setElenco(json.getString("elenco"));
        else
            setElenco("");
        if (!json.isNull("duracao"))
            setDuracao(json.getString("duracao"));
        else
            setDuracao("");
        // A value that does not match yyyy-MM-dd only prints the stack trace and leaves iniciaEm
        // unset, so construction carries on. SimpleDateFormat.parse reads from the start and need
        // not consume the whole string, so a time part after the date is ignored.
        if (json.has("inicio_exibicao") && !json.isNull("inicio_exibicao")) {
            SimpleDateFormat formatDataServidor =
                    new SimpleDateFormat(Evento.FORMATO_DATE_ENTRADA);
            try {
                setIniciaEm(formatDataServidor.parse(
                        json.getString("inicio_exibicao")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Same handling as the start date; a failure leaves terminaEm null.
        if (json.has("fim_exibicao") && !json.isNull("fim_exibicao")) {
            SimpleDateFormat formatDataServidor =
                    new SimpleDateFormat(Evento.FORMATO_DATE_ENTRADA);
            try {
                setTerminaEm(formatDataServidor.parse(
                        json.getString("fim_exibicao")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // An empty string is treated like a missing one, so urlCompartilhamento ends up either a
        // usable value or null, never "".
        if (json.has("url_compartilhamento") && !json.isNull("url_compartilhamento") &&
                !json.getString("url_compartilhamento").equals(""))
            setUrlCompartilhamento(json.getString("url_compartilhamento"));
    }

    /**
     * Compares names only, with null matching null, so two shows with the same name but different
     * details count as equal; hashCode follows the same rule.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Espetaculo other = (Espetaculo) obj;
        if (nome == null) {
            if (other.nome != null)
                return false;
        } else if (!nome.equals(other.nome))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return nome != null ? nome.hashCode() : 0;
    }

    /**
     * A null argument returns 1, so this show sorts after it. The collator orders names by
     * Portuguese rules rather than by raw char codes, and a new Collator is obtained on every
     * call.
     */
    @Override
    public int compareTo(Espetaculo another) {
        if (another == null) {
            return 1;
        }
        Locale ptBr = new Locale("pt", "BR");
        Collator comparator = Collator.getInstance(ptBr);

        return comparator.compare(getNome(), another.getNome());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(urlImagem);
        // writeSerializable lets a null rating come back as null after the round trip, which
        // writeInt could not do.
        out.writeSerializable(censura);
        out.writeString(categoria);
        out.writeString(nome);
        out.writeString(sinopse);
        out.writeString(direcao);
        out.writeString(horarios);
        out.writeString(elenco);
        out.writeString(duracao);
        // A null date goes out as 0 milliseconds, the value readFromParcel maps back to null.
        out.writeLong(iniciaEm != null ? iniciaEm.getTime() : 0);
        out.writeLong(terminaEm != null ? terminaEm.getTime() : 0);
        out.writeString(urlCompartilhamento);
    }

    private void readFromParcel(Parcel in) {
        urlImagem = in.readString();
        censura = (Integer) in.readSerializable();
        categoria = in.readString();
        nome = in.readString();
        sinopse = in.readString();
        direcao = in.readString();
        horarios = in.readString();
        elenco = in.readString();
        duracao = in.readString();
        // A null date was written as 0, so 0 is read back as null.
        // A date exactly at the epoch therefore also comes back as null.
        iniciaEm = UtilData.dataOuNull(in.readLong());
        terminaEm = UtilData.dataOuNull(in.readLong());
        urlCompartilhamento = in.readString();
    }

    /**
     * Joins category and rating with a dash when both are non-empty, otherwise returns whichever
     * one is non-empty, otherwise "". Example: category Drama with rating 12 gives "Drama - 12
     * anos"; the same category with a null or 0 rating gives just "Drama".
     */
    public String getGeneroClassificacao() {
        if (!TextUtils.isEmpty(getCategoria()) && !TextUtils.isEmpty(getClassificacao())) {
            return getCategoria() + " - " + getClassificacao();
        } else if (!TextUtils.isEmpty(getCategoria())) {
            return getCategoria();
        } else if (!TextUtils.isEmpty(getClassificacao())) {
            return getClassificacao();
        } else {
            return "";
        }
    }

    /**
     * Null and 0 both mean no rating and yield ""; any other value, negatives included, becomes
     * the number followed by a space and "anos".
     */
    private String getClassificacao() {
        if (censura == null)
            return "";
        else if (getCensura() == 0)
            return "";
        else
            return getCensura() + " " + ANOS;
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

    public String getDuracao() {
        return duracao;
    }

    public void setDuracao(String duracao) {
        this.duracao = duracao;
    }

    public Date getTerminaEm() {
        return terminaEm;
    }

    public void setTerminaEm(Date terminaEm) {
        this.terminaEm = terminaEm;
    }

    public Date getIniciaEm() {
        return iniciaEm;
    }

    public void setIniciaEm(Date iniciaEm) {
        this.iniciaEm = iniciaEm;
    }

    public String getUrlCompartilhamento() {
        return urlCompartilhamento;
    }

    public void setUrlCompartilhamento(String urlCompartilhamento) {
        this.urlCompartilhamento = urlCompartilhamento;
    }
}
