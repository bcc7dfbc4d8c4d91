/*
 * Holds five integer values and a cancel flag describing one instruction, with plain getters and
 * setters and Parcel support so it can be written to and restored from an Android Parcel.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Classe responsavel por modelar uma instrução
 *
 */

public class Instrucao implements Parcelable {

    /**
     * All five start at 0 when the object is built with the no-arg constructor and left unset.
     */
    private int indice, imagem, titulo, descricao, corFundo;
    private boolean cancelavel;

    public Instrucao() {

    }

    public Instrucao(Parcel parcel) {
        readFromParcel(parcel);
    }

    public int getIndice() {
        return indice;
    }

    public void setIndice(int indice) {
        this.indice = indice;
    }

    public int getImagem() {
        return imagem;
    }

    public void setImagem(int imagem) {
        this.imagem = imagem;
    }

    public int getTitulo() {
        return titulo;
    }

    public void setTitulo(int titulo) {
        this.titulo = titulo;
    }

    public int getDescricao() {
        return descricao;
    }

    public void setDescricao(int descricao) {
        this.descricao = descricao;
    }

    public int getCorFundo() {
        return corFundo;
    }

    public void setCorFundo(int corFundo) {
        this.corFundo = corFundo;
    }

    public boolean isCancelavel() {
        return cancelavel;
    }

    public void setCancelavel(boolean cancelavel) {
        this.cancelavel = cancelavel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Instrucao> CREATOR = new Creator<Instrucao>() {
        @Override
        public Instrucao createFromParcel(Parcel source) {
            return new Instrucao(source);
        }

        @Override
        public Instrucao[] newArray(int size) {
            return new Instrucao[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(indice);
        parcel.writeInt(imagem);
        parcel.writeInt(titulo);
        parcel.writeInt(descricao);
        parcel.writeInt(corFundo);
        parcel.writeInt(cancelavel ? 1 : 0);
    }

    private void readFromParcel(Parcel parcel) {
        indice = parcel.readInt();
        imagem = parcel.readInt();
        titulo = parcel.readInt();
        descricao = parcel.readInt();
        corFundo = parcel.readInt();
        // Any value other than 1 restores as false.
        cancelavel = parcel.readInt() == 1;
    }
}
