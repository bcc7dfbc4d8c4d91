/*
 * Shows a title supplied by the caller and returns RESULT_OK or RESULT_CANCELED, depending on
 * which handler runs, then closes. The caller passes the title and the analytics screen name in
 * the TITULO and GA_SCREENVIEW intent extras. The screen name is read once in onCreate and
 * reported on each onResume.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

/**
 * Activity que serve como uma intervenção para autorizar ou cancelar
 * o compartilhamento de dados.
 */
public class IntervencaoAntecipadoActivity extends RalratroPlazaFragmentActivity {

    /**
     * Null when the caller omits the GA_SCREENVIEW extra; it is passed to sendScreenView exactly
     * as read.
     */
    private String res_ga_screenview;

    public static final String GA_SCREENVIEW = "res_ga_screenview";
    public static final String TITULO = "titulo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intervencao_antecipado);

        if (getIntent() != null) {
            res_ga_screenview = getIntent().getStringExtra(GA_SCREENVIEW);
            String titulo = getIntent().getStringExtra(TITULO);
            ((TextView) findViewById(R.id.titulo_intervencao_antecipado)).setText(titulo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.sendScreenView(this, res_ga_screenview);
    }

    /**
     * Public and takes a View so it can act as a click handler; nothing in onCreate wires it.
     */
    public void autorizarCompartilhamentoDeDados(View v) {
        setResult(RESULT_OK);
        finish();
    }

    public void cancelarCompartilhamentoDeDados(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

}
