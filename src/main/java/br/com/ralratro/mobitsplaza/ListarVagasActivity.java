package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListarVagas;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.model.VagaEstacionamento;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.MetodosCompartilhados;
import br.com.ralratro.mobitsplaza.util.UtilString;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Localiza o carro pela placa (extra "placaCarro", vindo de EstacionamentoActivity.localizarVaga)
 * no servidor de park assist, com ConexaoListarVagas, e mostra as vagas encontradas (piso, área e
 * foto da câmera) com ListaVagasAdapter.
 */
public class ListarVagasActivity extends RalratroPlazaFragmentActivity implements ConexaoListener {

    public static final String PLACA_CARRO = "placaCarro";

    protected String placa;
    protected ArrayList<VagaEstacionamento> vagas;
    protected ListaVagasAdapter adapter;
    protected ListView lista;
    protected ProgressDialog carregando;

    private ConexaoListarVagas conexao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_vagas);

        Intent intent = getIntent();
        if (intent != null) {
            placa = intent.getStringExtra(PLACA_CARRO);
        }
        placa = normalizarPlaca(placa);

        if (placa.length() == 0) {
            Toast.makeText(this, R.string.park_assist_placa_vazia, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        TextView textoPlaca = (TextView) findViewById(R.id.vagas_placa);
        if (textoPlaca != null) {
            textoPlaca.setText(getString(R.string.park_assist_placa_buscada, placa));
        }

        vagas = new ArrayList<VagaEstacionamento>();
        lista = (ListView) findViewById(R.id.vagas_lista);
        lista.setScrollingCacheEnabled(false);

        View tentarNovamente = findViewById(R.id.vagas_bt_tentar_novamente);
        if (tentarNovamente != null) {
            tentarNovamente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    atualizarListaVagas();
                }
            });
        }

        preencherLayoutListaVazia();
        atualizarListaVagas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.sendScreenView(this, getString(R.string.ga_placa_estacionamento));
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_bt_atualizar) {
            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_placa_estacionamento)));
            getmFirebaseAnalytics().logEvent("recarregar_lista", params);

            atualizarListaVagas();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }
        if (conexao != null) {
            conexao.cancelar();
            conexao = null;
        }
        super.onDestroy();
    }

    /* ****************************** CONEXAOLISTENER ****************************** */

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }
        this.conexao = null;

        Log.e(getClass().getSimpleName(), getString(R.string.erro_conexao_vagas) + conexao.getErro());

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_placa_estacionamento)));
        params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
        params.putString("mensagem", truncarFirebase(conexao.getErro().getMensagem()));
        getmFirebaseAnalytics().logEvent("buscar_conteudo_concluido", params);

        if (conexao.getErro().getStatus() == ErroConexaoException.SEM_INTERNET || conexao.getErro().getStatus() == ErroConexaoException.ERRO_CACHE) {
            exibirLayoutSemInternet(R.id.vagas_wrapper_layout);
        } else {
            Toast.makeText(this, conexao.getErro().getMensagem(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void conexaoRetornouComSucesso(Conexao conexao) {
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }
        this.conexao = null;

        vagas = new ArrayList<VagaEstacionamento>((List<VagaEstacionamento>) conexao.getResultado());

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_placa_estacionamento)));
        params.putString("sucesso", truncarFirebase(getString(vagas.isEmpty() ? R.string.ga_sucesso_nao : R.string.ga_sucesso_sim)));
        getmFirebaseAnalytics().logEvent("buscar_conteudo_concluido", params);

        listarVagas();
    }

    /* ******************************* MÉTODOS INTERNOS **************************** */

    protected void atualizarListaVagas() {
        esconderLayoutSemInternet(R.id.vagas_wrapper_layout);
        esconderLayoutListaVazia();
        baixarVagas();
    }

    /**
     * A assinatura é o MD5 do segredo seguido dos parâmetros em ordem alfabética, separados por
     * vírgula, como a das fotos em ListaVagasAdapter: mesmos valores e mesmo ts da URL.
     */
    protected void baixarVagas() {
        String timestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        String idAparelho = MetodosCompartilhados.getIdentificadorUnicoAparelho(this);

        String parametros = getString(R.string.park_assist_secret)
                + "device=" + idAparelho + ","
                + "lat=" + getString(R.string.latitude_shopping) + ","
                + "lon=" + getString(R.string.longitude_shopping) + ","
                + "plate=" + placa + ","
                + "site=" + getString(R.string.park_assist_site) + ","
                + "ts=" + timestamp;
        String assinatura = UtilString.md5(parametros);

        conexao = new ConexaoListarVagas(this, this, placa, assinatura, timestamp, idAparelho);
        conexao.iniciar();

        carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        carregando.setCancelable(true);
        carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (conexao != null) {
                    conexao.cancelar();
                    conexao = null;
                }
            }
        });
    }

    protected void listarVagas() {
        if (vagas.isEmpty()) {
            lista.setAdapter(null);
            esconderLayoutSemInternet(null);
            exibirLayoutListaVazia(R.id.vagas_wrapper_layout, null);
            return;
        }

        esconderLayoutListaVazia();
        esconderLayoutSemInternet(R.id.vagas_wrapper_layout);

        adapter = new ListaVagasAdapter(this, vagas);
        lista.setAdapter(adapter);
    }

    /**
     * Maiúsculas, só letras e números: "abc-1d23" vira "ABC1D23". Os valores da URL não são
     * codificados, então nada além disso pode ir na placa.
     */
    protected static String normalizarPlaca(String placa) {
        if (placa == null) {
            return "";
        }
        return placa.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "");
    }

    @Override
    protected int idImgListaVazia() {
        return R.drawable.ico_estacionamento;
    }

    @Override
    protected int idTextoListaVazia() {
        return R.string.park_assist_nenhuma_vaga;
    }

    @Override
    protected int idSubTextoListaVazia() {
        return R.string.park_assist_nenhuma_vaga_dica;
    }
}
