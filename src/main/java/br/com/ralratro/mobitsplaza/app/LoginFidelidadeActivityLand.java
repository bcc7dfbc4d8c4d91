package br.com.ralratro.mobitsplaza.app;

/**
 * @brief Landscape mode activity for LoginFidelidade 
 */
public class LoginFidelidadeActivityLand extends LoginFidelidadeActivity {

}
