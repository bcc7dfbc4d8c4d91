/*
 * Declares four callbacks an implementing host must provide. No behavior is defined here.
 */
package br.com.ralratro.mobitsplaza.util;

public interface FuncoesEstacionamento {

    void escanear();
    String getCodBarras();
    void limparCodBarras();
    void exibirLoginMobilicidade();

}
