package br.com.ralratro.mobitsplaza.app.cataratasjlshopping;

/**
 * @brief Landscape mode activity for EstacionamentoActivity 
 */
public class EstacionamentoActivityLand extends EstacionamentoActivity {

}
