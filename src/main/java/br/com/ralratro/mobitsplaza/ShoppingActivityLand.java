package br.com.ralratro.mobitsplaza;

/**
 * Activity que herda da ShoppingActivity apenas para rodar na orientação landscape
 */
public class ShoppingActivityLand extends ShoppingActivity
{

}
