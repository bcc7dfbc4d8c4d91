/*
 * Declares the operations a date-picking host must supply. recuperarData's signature lets it throw
 * ParseException.
 */
package br.com.ralratro.mobitsplaza.util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public interface FuncoesDatePicker {

    Calendar recuperarData() throws ParseException;

    boolean verificarDataNascimentoValida(String mensagemErro);

    Date getMaxDate();

    Date getMinDate();

    void setTextoDataNascimento(String texto);

}
