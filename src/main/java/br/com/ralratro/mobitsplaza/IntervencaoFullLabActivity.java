/*
 * Asks the user to let their data be used for special offers, and records the answer per client in
 * SharedPreferences. Without a stored cookie, the description and button switch to signed-out
 * text, and the button opens the account screen with request code 4000. A RESULT_OK from that
 * screen then runs the authorization as if it had been pressed. With a cookie, the button
 * authorizes directly. Cancel and back both record a refusal. Acceptance also sets the general
 * "aceitarOfertasGerais" flag through GerenciadorFullLab.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.beaconfulllab.GerenciadorFullLab;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

public class IntervencaoFullLabActivity extends RalratroPlazaFragmentActivity {

    private Button cancelarButton;
    private Button entrarButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intervencao_full_lab);

        TextViewCustomFont descricao_ofertas_especiais = (TextViewCustomFont) findViewById(R.id.descricao_ofertas_especiais);
        entrarButton = (Button) findViewById(R.id.entrarButton);
        cancelarButton = (Button) findViewById(R.id.cancelarButton);


        // An empty stored cookie selects the signed-out text and the login path. Otherwise the
        // layout's default text stays, and a click authorizes at once.
        if(ContaUtil.getCookie(this).equalsIgnoreCase("")) {

            descricao_ofertas_especiais.setText(getString(R.string.fulllab_descricao_autoriza_ofertas_especiais_deslogado, getString(R.string.app_name)));

            entrarButton.setText(getString(R.string.fulllab_autorizar_ofertas_especiais_deslogado));
            entrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    irParaEntrarConta();
                }
            });
        } else {


            entrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autorizarDadosParaFullLab();
                }
            });
        }


        cancelarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelarDadosParaFullLab();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.sendScreenView(this, getString(R.string.ga_ofertas_exclusivas_beacon));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the request made by irParaEntrarConta authorizes. A
        // cancelled login leaves this screen open.
        if(resultCode == RESULT_OK && requestCode == 4000) {
            autorizarDadosParaFullLab();
        }
    }

    @Override
    public void onBackPressed() {
        // Back also goes through cancelarDadosParaFullLab, so leaving this way records a refusal
        // just as the cancel button does.
        super.onBackPressed();
        cancelarDadosParaFullLab();
    }

    private void cancelarDadosParaFullLab() {

        Cliente cliente = new Cliente(this);
        // The preferences file is named after the client id, so each client keeps its own flags;
        // for example, id 42 uses the file "42".
        SharedPreferences preferences = getSharedPreferences(String.valueOf(cliente.getIdCliente()), MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        // Refusal and acceptance are separate keys, so writing one leaves the other unchanged.
        // apply() writes asynchronously.
        editor.putBoolean("cancelouAutorizacaoDadosFullLab", true);
        editor.apply();

        setResult(RESULT_CANCELED);
        finish();
    }

    private void autorizarDadosParaFullLab() {
        Cliente cliente = new Cliente(this);
        SharedPreferences preferences = getSharedPreferences(String.valueOf(cliente.getIdCliente()), MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("aceitouAutorizacaoDadosFullLab", true);
        editor.apply();

        // Besides the per-client flag, acceptance sets this general preference through
        // GerenciadorFullLab.
        GerenciadorFullLab.salvarBooleanPreference(this, "aceitarOfertasGerais", true);

        setResult(RESULT_OK);
        // The toast is shown before finish() and stays visible after the screen closes.
        Toast.makeText(this, getString(R.string.fulllab_sucesso_autorizacao_ofertas_especiais), Toast.LENGTH_LONG).show();
        finish();
    }

    private void irParaEntrarConta() {
        Intent intent = new Intent(getApplicationContext(),
                RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(CadastrarContaActivity.class, true).getClass());
        // Passes TELA_FULLLAB as "index_tela", and the 4000 used here is the code that
        // onActivityResult checks.
        intent.putExtra("index_tela", CadastrarContaActivity.TELA_FULLLAB);
        startActivityForResult(intent, 4000);
    }
}
