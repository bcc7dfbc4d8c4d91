package br.com.ralratro.mobitsplaza;

/**
 * Activity que serve como uma intervenção para autorizar ou cancelar
 * o compartilhamento de dados.
 */
public class IntervencaoAntecipadoActivityLand extends IntervencaoAntecipadoActivity {

}
