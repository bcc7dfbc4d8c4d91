package br.com.ralratro.mobitsplaza;

/**
 * Variante de tablet de NotaActivity, que o roteador escolhe; não muda nada.
 */
public class NotaActivityLand extends NotaActivity {}
