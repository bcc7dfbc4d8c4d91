package br.com.ralratro.mobitsplaza;

/**
 * @brief Landscape mode activity for ProgramaDeFidelidade. The router looks it up by name on
 * tablets (encontrarActivityQueCorrespondeA(ProgramaDeFidelidadeActivity.class, true)).
 */
public class ProgramaDeFidelidadeActivityLand extends ProgramaDeFidelidadeActivity {

}
