package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import br.com.ralratro.mobitsplaza.adapters.NotaAdapter;
import br.com.ralratro.mobitsplaza.model.Nota;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

import java.util.ArrayList;

/**
 * Mostra as notas (comprovantes de compra do programa de fidelidade) em um ViewPager, uma
 * NotaFragment por página, começando pela nota tocada na lista.
 *
 * Extras (postos por ListarNotasFragment): ListarNotasActivity.NOTAS, a lista inteira, e
 * ListarNotasFragment.POSICAO, o índice da nota tocada.
 */
public class NotaActivity extends RalratroPlazaFragmentActivity {

    protected ArrayList<Nota> notas;
    protected int posicaoInicial;

    protected ViewPager viewPager;
    protected NotaAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nota);

        Intent intent = getIntent();
        if (intent != null) {
            notas = intent.getParcelableArrayListExtra(ListarNotasActivity.NOTAS);
            posicaoInicial = intent.getIntExtra(ListarNotasFragment.POSICAO, 0);
        }

        if (notas == null || notas.isEmpty()) {
            Toast.makeText(this, getText(R.string.erro_conexao_fidelidade), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if (posicaoInicial < 0 || posicaoInicial >= notas.size()) {
            posicaoInicial = 0;
        }

        viewPager = (ViewPager) findViewById(R.id.nota_viewpager);
        adapter = new NotaAdapter(getSupportFragmentManager(), notas);
        viewPager.setAdapter(adapter);

        // Sem estado salvo o pager começa na nota tocada; depois de uma recriação ele restaura a
        // página sozinho.
        if (savedInstanceState == null) {
            viewPager.setCurrentItem(posicaoInicial, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.sendScreenView(this, getString(R.string.ga_nota_fidelidade));
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
