/*
 * Models a coupon built either from a server JSON object or from a Parcel, and writes itself back
 * to a Parcel so it can pass between Android components. The JSON constructor fills most fields,
 * while loja and urlImagemNotificacao come only from setters or a Parcel. writeToParcel and
 * readFromParcel must list the fields in the same order and with matching types, because a Parcel
 * carries no field names. Equality and hashing use only id, so two coupons with the same id but
 * different content count as one in sets and maps.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.util.UtilData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Cupom implements Parcelable {

    /**
     * Compared with parceiro in getResourceImagemParceiro to pick the partner badge drawable.
     */
    public static final String PARCEIRO_VA_RAPIDO = "va_rapido";

    public static final String TIPO_PADRAO = "padrao";
    public static final String TIPO_INSTANTANEO = "instantaneo";
    public static final String TIPO_FIDELIDADE = "fidelidade";
    public static final String TIPO_CLUBE_CRACHA = "clube_cracha";

    private int id;

    private String chave;

    private String parceiro;

    private String preco;

    private String descricao;

    /**
     * Parsed from "data_fim" as a day at midnight in the default time zone; null when parsing
     * failed.
     */
    private Date dataFim;

    private String urlImagem;

    private Loja loja;

    private String observacao;

    private String tipoCupom;

    private String urlImagemNotificacao;

    private String categoriaId;

    private String categoriaNome;
    
    private CampanhaCupom campanhaCupom;
    
    private boolean esgotado;

    public Cupom() {

    }

    /**
     * Only "id" and "data_fim" must be present; a missing or non-numeric id, or a missing
     * data_fim, throws JSONException out of the constructor.
     */
    public Cupom(JSONObject jCupom) throws JSONException {
        this.id = jCupom.getInt("id");

        if (!jCupom.isNull("imagem")) {
            this.urlImagem = jCupom.getString("imagem");
        } else {
            // Only urlImagem falls back to "" so callers can use it without a null check; the
            // other optional strings stay null.
            this.urlImagem = "";
        }

        if (!jCupom.isNull("parceiro")) {
            this.parceiro = jCupom.getString("parceiro");
        }
        if (!jCupom.isNull("chave")) {
            this.chave = jCupom.getString("chave");
        }
        if (!jCupom.isNull("preco")) {
            this.preco = jCupom.getString("preco");
        }
        if (!jCupom.isNull("descricao")) {
            this.descricao = jCupom.getString("descricao");
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            // A JSON null reaches the parser as the text "null" and, like any value not in
            // yyyy-MM-dd form, is only logged, leaving dataFim null.
            this.dataFim = formatter.parse(jCupom.getString("data_fim"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (!jCupom.isNull("observacao")) {
            this.observacao = jCupom.getString("observacao");
        }

        if (!jCupom.isNull("funcionamento")) {
            this.tipoCupom = jCupom.getString("funcionamento");
        }

        if (!jCupom.isNull("categoria")) {
            // A "categoria" that is present but not an object makes getJSONObject throw, which
            // aborts the whole coupon parse; the same holds for "campanha" below.
            JSONObject jCategoria = jCupom.getJSONObject("categoria");
            if (!jCategoria.isNull("id")) {
                this.categoriaId = jCategoria.getString("id");
            }
            if (!jCategoria.isNull("nome")) {
                // toLowerCase() uses the default locale, so the stored name can differ between
                // locales, for example where the Turkish dotted i applies.
                this.categoriaNome = jCategoria.getString("nome").toLowerCase();
            }
        }

        if (!jCupom.isNull("campanha")) {
            JSONObject jCampanha = jCupom.getJSONObject("campanha");
            this.campanhaCupom = new CampanhaCupom(jCampanha);
        }
        
        if (!jCupom.isNull("esgotado")) {
            // When the key is absent or null, the field keeps its default of false.
            this.esgotado = jCupom.getBoolean("esgotado");
        }
    }

    public Cupom(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.chave);
        dest.writeString(this.parceiro);
        dest.writeString(this.preco);
        dest.writeString(this.descricao);
        // A null date is written as 0, and readFromParcel reads 0 back as null.
        dest.writeLong(this.dataFim != null ? this.dataFim.getTime() : 0);
        dest.writeString(this.urlImagem);
        // loja and campanhaCupom may be null; writeParcelable records that, and readParcelable
        // restores null.
        dest.writeParcelable(this.loja, flags);
        dest.writeString(this.observacao);
        dest.writeString(this.tipoCupom);
        dest.writeString(this.urlImagemNotificacao);
        dest.writeString(this.categoriaId);
        dest.writeString(this.categoriaNome);
        dest.writeParcelable(this.campanhaCupom, flags);
        // The boolean travels as one byte, and readFromParcel treats only 1 as true.
        dest.writeByte((byte) (this.esgotado ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Cupom> CREATOR = new Parcelable.Creator<Cupom>() {
        public Cupom createFromParcel(Parcel in) {
            return new Cupom(in);
        }

        public Cupom[] newArray(int size) {
            return new Cupom[size];
        }

    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // The getClass() check means an instance of a subclass never equals a Cupom, even with the
        // same id.
        if (getClass() != o.getClass()) {
            return false;
        }
        Cupom toCompare = (Cupom) o;
        return this.id == toCompare.id;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals by using the id itself as the hash.
        return this.id;
    }

    private void readFromParcel(Parcel in) {
        this.id = in.readInt();
        this.chave = in.readString();
        this.parceiro = in.readString();
        this.preco = in.readString();
        this.descricao = in.readString();
        this.dataFim = UtilData.dataOuNull(in.readLong());
        this.urlImagem = in.readString();
        // Each nested Parcelable is read with the class loader of the type written in that slot.
        this.loja = in.readParcelable(Loja.class.getClassLoader());
        this.observacao = in.readString();
        this.tipoCupom = in.readString();
        this.urlImagemNotificacao = in.readString();
        this.categoriaId = in.readString();
        this.categoriaNome = in.readString();
        this.campanhaCupom = in.readParcelable(CampanhaCupom.class.getClassLoader());
        this.esgotado = in.readByte() == 1;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getParceiro() {
        return parceiro;
    }

    public void setParceiro(String parceiro) {
        this.parceiro = parceiro;
    }

    public String getPreco() {
        return preco;
    }

    public void setPreco(String preco) {
        this.preco = preco;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Date getDataFim() {
        return dataFim;
    }

    public void setDataFim(Date dataFim) {
        this.dataFim = dataFim;
    }

    public String getUrlImagem() {
        return urlImagem;
    }

    public void setUrlImagem(String urlImagem) {
        this.urlImagem = urlImagem;
    }

    public Loja getLoja() {
        return loja;
    }

    public void setLoja(Loja loja) {
        this.loja = loja;
    }

    /**
     * Returns 0 when parceiro is null or is not PARCEIRO_VA_RAPIDO; 0 is never a valid Android
     * resource id, so callers can test for it before showing a badge.
     */
    public int getResourceImagemParceiro() {

        if (PARCEIRO_VA_RAPIDO.equals(this.parceiro)) {
            return R.drawable.ico_parceiro_powered_varapido;
        }

        return 0;
    }

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getTipoCupom() {
        return tipoCupom;
    }

    public void setTipoCupom(String tipoCupom) {
        this.tipoCupom = tipoCupom;
    }

    public String getUrlImagemNotificacao() {
        return urlImagemNotificacao;
    }

    public void setUrlImagemNotificacao(String urlImagemNotificacao) {
        this.urlImagemNotificacao = urlImagemNotificacao;
    }

    public String getCategoriaId() {
        return this.categoriaId;
    }

    public void setCategoriaId(String id) {
        this.categoriaId = id;
    }

    public String getCategoriaNome() {
        return this.categoriaNome;
    }

    public void setCategoriaNome(String nome) {
        this.categoriaNome = nome;
    }

    public CampanhaCupom getCampanhaCupom() {
        return this.campanhaCupom;
    }

    public void setCampanhaCupom(CampanhaCupom camCupom) {
        this.campanhaCupom = camCupom;
    }

    public boolean isEsgotado() {
        return this.esgotado;
    }

    public void setEsgotado(boolean esgotado) {
        this.esgotado = esgotado;
    }

}
