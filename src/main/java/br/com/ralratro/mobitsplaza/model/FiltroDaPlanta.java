/*
 * Models a filter made of a TipoFiltro chosen from a text key, the lowercased key itself and an
 * on/off status. The enum pairs each filter kind with a drawable id and a string id.
 * setTipoPorString maps text to a constant by comparing lowercased constant names. Only tipoString
 * and status go into a Parcel, and tipo is recomputed from tipoString on read. The class also acts
 * as a Comparator over tipoString, with two keys placed ahead of the rest.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.mobitsplaza.R;

import java.util.Comparator;

/**
 * Classe responsavel por modelar o objeto filtro da planta
 */

public class FiltroDaPlanta implements Parcelable, Comparator<FiltroDaPlanta> {

    /**
     * Each constant carries a drawable id and a string id from R, returned by getImageRes and
     * getNomeRes.
     */
    public enum TipoFiltro {
        ACHADOS_E_PERDIDOS(R.drawable.planta_filtro_achados_e_perdidos,R.string.planta_achados_e_perdidos),
        AMBULATORIO(R.drawable.planta_filtro_ambulatorio, R.string.planta_ambulatorio),
        BANHEIRO(R.drawable.planta_filtro_banheiro_unissex, R.string.planta_banheiro),
        BANHEIRO_DEFICIENTE(R.drawable.planta_filtro_banheiro_cadeirante, R.string.planta_banheiro_deficiente),
        BANHEIRO_FEMININO(R.drawable.planta_filtro_banheiro_feminino,R.string.planta_banheiro_feminino),
        BANHEIRO_MASCULINO(R.drawable.planta_filtro_banheiro_masculino, R.string.planta_banheiro_masculino),
        BICICLETARIO(R.drawable.planta_filtro_bicicletario, R.string.planta_bicicletario),
        CAIXA_ELETRONICO(R.drawable.planta_filtro_caixa_eletronico,R.string.planta_caixa_eletronico),
        ELEVADOR(R.drawable.planta_filtro_elevador, R.string.planta_elevador),
        ESCADA(R.drawable.planta_filtro_escada, R.string.planta_escada),
        ESCADA_DE_EMERGENCIA(R.drawable.planta_filtro_escada_de_emergencia, R.string.planta_escada_de_emergencia),
        ESCADA_ROLANTE(R.drawable.planta_filtro_escada_rolante_subindo_e_descendo, R.string.planta_escada_rolante),
        ESCADA_ROLANTE_DESCENDO(R.drawable.planta_filtro_escada_rolante_descendo, R.string.planta_escada_rolante_descendo),
        ESCADA_ROLANTE_SUBINDO(R.drawable.planta_filtro_escada_rolante_subindo, R.string.planta_escada_rolante_subindo),
        ESTACIONAMENTO_VIP(R.drawable.planta_filtro_estacionamento_vip, R.string.planta_estacionamento_vip),
        FRALDARIO(R.drawable.planta_filtro_fraldario, R.string.planta_fraldario),
        GUICHE_ESTACIONAMENTO(R.drawable.planta_filtro_guiche_estacionamento, R.string.planta_guiche_estacionamento),
        PONTO_DE_TAXI(R.drawable.planta_filtro_taxi, R.string.planta_ponto_de_taxi),
        PRACA_DE_ALIMENTACAO(R.drawable.planta_filtro_praca_de_alimentacao, R.string.planta_praca_de_alimentacao),
        SAC(R.drawable.planta_filtro_atendimento_ao_cliente, R.string.planta_sac),
        SAIDA(R.drawable.planta_filtro_saida, R.string.planta_saida),
        SAIDA_DE_EMERGENCIA(R.drawable.planta_filtro_saida_de_emergencia, R.string.planta_saida_de_emergencia),
        VISTA_PANORAMICA(R.drawable.planta_filtro_vista_panoramica, R.string.planta_vista_panoramica),
        LOJA(R.drawable.planta_filtro_lojas, R.string.planta_loja),
        ALIMENTACAO(R.drawable.planta_filtro_alimentacao, R.string.planta_restaurante);


        private int imgRes;
        private int nomeRes;

        TipoFiltro(int imageRes,int nomeResId) {
            this.imgRes = imageRes;
            this.nomeRes = nomeResId;
        }
        public int getNomeRes() {
            return nomeRes;
        }

        public int getImageRes() {
            return imgRes;
        }

    }

    /**
     * tipo is null when tipoString matches no constant; tipoString keeps the lowercased key even
     * then.
     */
    private TipoFiltro tipo;
    private String tipoString;
    private boolean status;

    public FiltroDaPlanta(){

    }

    /**
     * Goes through setTipoPorString, so a filter made from a non-null key starts with status true.
     */
    public FiltroDaPlanta(String tipoString) {
        setTipoPorString(tipoString);
    }

    public FiltroDaPlanta(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Matching uses each constant's name lowercased, so "Escada_Rolante" and "escada_rolante" both
     * give ESCADA_ROLANTE, while "escada rolante" with a space gives null. For a non-null key,
     * tipoString is stored lowercased and status is set to true before the search, even when no
     * constant matches. A null key only clears tipo and leaves tipoString and status unchanged.
     */
    public void setTipoPorString(String tipoString) {
        if (tipoString == null) {
            this.tipo = null;
            return;
        }
        TipoFiltro[] tipoFiltro = TipoFiltro.values();
        String tipo = tipoString.toLowerCase();
        this.tipoString = tipo;
        status = true;
        for (int i = 0; i < tipoFiltro.length; i++) {
            if (tipo.equals(tipoFiltro[i].toString().toLowerCase())) {
                this.tipo = tipoFiltro[i];
                return;
            }
        }
        this.tipo = null;
    }

    public TipoFiltro getTipo() {
        return tipo;
    }

    public void setTipo(TipoFiltro tipo) {
        this.tipo = tipo;
    }

    public String getTipoString() {
        return tipoString;
    }

    public void setTipoString(String tipoString) {
        this.tipoString = tipoString;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FiltroDaPlanta> CREATOR = new Creator<FiltroDaPlanta>() {
        @Override
        public FiltroDaPlanta createFromParcel(Parcel source) {
            return new FiltroDaPlanta(source);
        }

        @Override
        public FiltroDaPlanta[] newArray(int size) {
            return new FiltroDaPlanta[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the key and the status are written: tipo is rebuilt from the key on read, and
        // status travels as one byte, 1 for true and 0 for false.
        dest.writeString(tipoString);
        dest.writeByte((byte) (status ? 1 : 0));
    }


    /**
     * setTipoPorString sets status to true, so applying the status byte must come after it.
     * Swapping the two steps would make every restored filter with a non-null key active.
     */
    private void readFromParcel(Parcel in) {
        tipoString = in.readString();
        setTipoPorString(tipoString);
        byte statusInt = in.readByte();
        // Any byte other than 1 restores as false.
        if (statusInt== 1) {
            this.setStatus(true);
        } else {
            this.setStatus(false);
        }
    }

    /**
     * Uses only its two arguments, never this instance. Entries with equal tipoString compare as
     * equal; "loja" comes first, then "alimentacao", then the rest in case-insensitive
     * alphabetical order on tipoString.
     */
    @Override
    public int compare(FiltroDaPlanta o1, FiltroDaPlanta o2) {
        // Worked case: o1 "alimentacao" and o2 "loja" fail the equality test, then fail the -1
        // test because o2 is loja, and reach the 1 branch, so loja stays ahead. Two ordinary keys
        // such as "banheiro" and "elevador" fall through to compareToIgnoreCase, which returns a
        // negative value. Both arguments need a non-null tipoString.
        if (o2.getTipoString().equalsIgnoreCase(o1.getTipoString())){
            return 0;
        }else if(o1.getTipoString().equalsIgnoreCase("loja")
                || (o1.getTipoString().equalsIgnoreCase("alimentacao") && !o2.getTipoString().equalsIgnoreCase("loja"))){
            return -1;
        }else if( o2.getTipoString().equalsIgnoreCase("loja") || o2.getTipoString().equalsIgnoreCase("alimentacao")){
            return 1;
        }else{
            return o1.getTipoString().compareToIgnoreCase(o2.getTipoString());
        }
    }
}
