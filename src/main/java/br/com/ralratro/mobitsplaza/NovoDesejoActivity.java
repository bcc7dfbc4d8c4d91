package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.bd.DesejoBDModel;
import br.com.ralratro.mobitsplaza.bd.DesejoDataSource;
import br.com.ralratro.mobitsplaza.conexao.ConexaoRalratroPlaza;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoSalvarEntidadeException;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Oferta;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.DiskCache;
import br.com.ralratro.mobitsplaza.util.ImagemUtil;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Formulário de novo desejo, aberto a partir da galeria de fotos de uma oferta (extras "oferta"
 * e "foto", este último o caminho da foto escolhida, relativo à base_url).
 *
 * Mostra a foto, o nome do produto e a loja, e deixa o usuário informar preço e descrição (ambos
 * já preenchidos com os dados da oferta). Ao salvar, a foto é baixada (ou reaproveitada do
 * Picasso), gravada no DiskCache, reduzida para foto e miniatura e guardada em um DesejoBDModel
 * através do DesejoDataSource.
 */
public class NovoDesejoActivity extends RalratroPlazaFragmentActivity {

    public static final String OFERTA = GaleriaFotosOfertaActivity.OFERTA;
    public static final String FOTO = GaleriaFotosOfertaActivity.FOTO;

    /** Pasta do DiskCache usada só por esta tela (o DiskCache limpa a pasta ao ser criado). */
    private static final String DIRETORIO_CACHE = "desejos";

    /** Maior lado, em pixels, da foto guardada no banco. */
    private static final int LADO_MAXIMO_FOTO = 1024;
    /** Maior lado, em pixels, da miniatura usada na lista de desejos. */
    private static final int LADO_MAXIMO_THUMB = 240;
    private static final int QUALIDADE_FOTO = 85;
    private static final int QUALIDADE_THUMB = 80;

    protected Oferta oferta;
    /** Caminho da foto como veio no extra (relativo à base_url, ou uma URL completa). */
    protected String caminhoFoto;

    protected ImageView imagem;
    protected ProgressBar imagemProgress;
    protected EditText campoPreco;
    protected EditText campoDescricao;
    protected Button botaoSalvar;

    protected ProgressDialog salvando;

    /** Foto já carregada pelo Picasso; evita baixá-la de novo ao salvar. */
    private Bitmap fotoCarregada;

    /** Mantido em campo porque o Picasso guarda o Target só por referência fraca. */
    private Target target;

    private SalvarDesejoTask tarefaSalvar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.novo_desejo);

        Intent intent = getIntent();
        if (intent != null) {
            oferta = intent.getParcelableExtra(OFERTA);
            caminhoFoto = intent.getStringExtra(FOTO);
        }

        // Sem oferta não há o que desejar.
        if (oferta == null) {
            Toast.makeText(this, R.string.erro_salvar_desejo, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Sem foto escolhida, usa a foto de destaque da oferta.
        if (TextUtils.isEmpty(caminhoFoto)) {
            ArrayList<String> fotos = oferta.getUrlFotos();
            caminhoFoto = !fotos.isEmpty() ? fotos.get(0) : oferta.getDestaqueSafe();
        }

        imagem = (ImageView) findViewById(R.id.novo_desejo_imagem);
        imagemProgress = (ProgressBar) findViewById(R.id.novo_desejo_imagem_progress);
        campoPreco = (EditText) findViewById(R.id.novo_desejo_preco);
        campoDescricao = (EditText) findViewById(R.id.novo_desejo_descricao);
        botaoSalvar = (Button) findViewById(R.id.novo_desejo_bt_salvar);

        preencherTela();

        botaoSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarDesejo();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.sendScreenView(this, getString(R.string.ga_novo_desejo));
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (target != null) {
            Picasso.get().cancelRequest(target);
            target = null;
        }
        if (tarefaSalvar != null) {
            // A gravação em andamento termina; só o retorno para a tela é descartado.
            tarefaSalvar.desligar();
            tarefaSalvar = null;
        }
        if (salvando != null && salvando.isShowing()) {
            salvando.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Preenche a foto, o nome do produto, a loja e os campos com os valores da oferta.
     */
    protected void preencherTela() {
        TextView nome = (TextView) findViewById(R.id.novo_desejo_nome);
        nome.setText(oferta.getNome());

        TextView nomeLoja = (TextView) findViewById(R.id.novo_desejo_loja);
        Loja loja = oferta.getLoja();
        if (loja != null && !TextUtils.isEmpty(loja.getNome())) {
            nomeLoja.setText(loja.getNome());
            nomeLoja.setVisibility(View.VISIBLE);
        } else {
            nomeLoja.setVisibility(View.GONE);
        }

        if (oferta.getPreco() != null) {
            campoPreco.setText(formatarPreco(oferta.getPreco()));
        }

        if (!TextUtils.isEmpty(oferta.getDescricao())) {
            campoDescricao.setText(oferta.getDescricao());
        }

        carregarFoto();
    }

    /**
     * Carrega a foto com o Picasso e guarda o bitmap para a gravação.
     */
    protected void carregarFoto() {
        if (TextUtils.isEmpty(caminhoFoto)) {
            imagemProgress.setVisibility(View.GONE);
            imagem.setVisibility(View.GONE);
            return;
        }

        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                imagemProgress.setVisibility(View.GONE);
                fotoCarregada = bitmap;
                imagem.setImageBitmap(bitmap);
                imagem.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // Sem foto na tela; ao salvar, o download é tentado mais uma vez.
                imagemProgress.setVisibility(View.GONE);
                imagem.setImageResource(android.R.color.transparent);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                imagemProgress.setVisibility(View.VISIBLE);
            }
        };

        Picasso.get().load(Uri.parse(getUrlCompletaFoto())).into(target);
    }

    /**
     * As fotos das ofertas chegam como caminhos relativos à base_url; uma URL completa é usada
     * como veio.
     */
    protected String getUrlCompletaFoto() {
        if (caminhoFoto.startsWith("http://") || caminhoFoto.startsWith("https://")) {
            return caminhoFoto;
        }
        return ConexaoRalratroPlaza.getBaseUrl() + caminhoFoto;
    }

    /**
     * Monta o desejo com os dados da tela e inicia a gravação em segundo plano.
     */
    protected void salvarDesejo() {
        if (tarefaSalvar != null) {
            return;
        }

        DesejoBDModel desejo = montarDesejo();

        botaoSalvar.setEnabled(false);
        salvando = ProgressDialog.show(this, null, getString(R.string.salvando), true);
        salvando.setCancelable(false);

        String url = TextUtils.isEmpty(caminhoFoto) ? null : getUrlCompletaFoto();
        tarefaSalvar = new SalvarDesejoTask(this, desejo, fotoCarregada, url);
        tarefaSalvar.execute();
    }

    /**
     * Dados do desejo, sem as imagens (preenchidas pela tarefa de gravação).
     */
    protected DesejoBDModel montarDesejo() {
        DesejoBDModel desejo = new DesejoBDModel();

        // nome_produto é NOT NULL na tabela.
        desejo.setNomeProduto(oferta.getNome() != null ? oferta.getNome() : "");
        desejo.setPrecoProduto(campoPreco.getText().toString().trim());
        desejo.setDescricao(campoDescricao.getText().toString().trim());

        Loja loja = oferta.getLoja();
        if (loja != null) {
            desejo.setIdLoja(loja.getIdLoja());
            desejo.setNomeLoja(loja.getNome());
            desejo.setLojaAlimentacao(loja.isAlimentacao());
            desejo.setAreaLoja(loja.getArea());
        } else {
            desejo.setIdLoja(DesejoBDModel.SEM_LOJA);
        }

        // Texto no formato DATA_BD, que a lista ordena como texto (mais novo primeiro).
        desejo.setDataInsert(new SimpleDateFormat(DesejoBDModel.DATA_BD, Locale.US).format(new Date()));

        return desejo;
    }

    /**
     * Retorno da gravação, na thread principal.
     */
    protected void desejoSalvo(DesejoBDModel desejo, long id) {
        tarefaSalvar = null;

        if (salvando != null && salvando.isShowing()) {
            salvando.dismiss();
        }

        if (id > 0) {
            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_desejo)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
            params.putString("item_nome", truncarFirebase(desejo.getNomeProduto()));
            getmFirebaseAnalytics().logEvent("salvar_item", params);

            Toast.makeText(this, R.string.desejo_salvo, Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
        } else {
            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_desejo)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            getmFirebaseAnalytics().logEvent("salvar_item", params);

            botaoSalvar.setEnabled(true);
            Toast.makeText(this, R.string.erro_salvar_desejo, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Preço no formato brasileiro sem o símbolo da moeda (a tela de desejo já prefixa R$).
     * Exemplo: 1299.9 vira "1.299,90".
     */
    protected static String formatarPreco(Double preco) {
        NumberFormat formato = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
        formato.setMinimumFractionDigits(2);
        formato.setMaximumFractionDigits(2);
        return formato.format(preco);
    }

    /**
     * Reduz o bitmap para que o maior lado não passe de ladoMaximo, mantendo a proporção.
     */
    protected static Bitmap redimensionar(Bitmap original, int ladoMaximo) {
        int largura = original.getWidth();
        int altura = original.getHeight();
        int maiorLado = Math.max(largura, altura);
        if (maiorLado <= ladoMaximo || maiorLado == 0) {
            return original;
        }
        float escala = (float) ladoMaximo / (float) maiorLado;
        int novaLargura = Math.max(1, Math.round(largura * escala));
        int novaAltura = Math.max(1, Math.round(altura * escala));
        return Bitmap.createScaledBitmap(original, novaLargura, novaAltura, true);
    }

    protected static byte[] comprimir(Bitmap bitmap, int qualidade) {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, qualidade, saida);
        return saida.toByteArray();
    }

    /**
     * Baixa (se preciso) e reduz a foto, depois grava o desejo. O banco e o disco são usados fora
     * da thread principal.
     */
    private static class SalvarDesejoTask extends AsyncTask<Void, Void, Long> {

        private WeakReference<NovoDesejoActivity> activityRef;
        private final Context context;
        private final DesejoBDModel desejo;
        private final Bitmap fotoCarregada;
        private final String urlFoto;

        SalvarDesejoTask(NovoDesejoActivity activity, DesejoBDModel desejo, Bitmap fotoCarregada, String urlFoto) {
            this.activityRef = new WeakReference<NovoDesejoActivity>(activity);
            this.context = activity.getApplicationContext();
            this.desejo = desejo;
            this.fotoCarregada = fotoCarregada;
            this.urlFoto = urlFoto;
        }

        void desligar() {
            activityRef = new WeakReference<NovoDesejoActivity>(null);
        }

        @Override
        protected Long doInBackground(Void... params) {
            try {
                preencherImagens();
            } catch (Throwable e) {
                // Sem memória ou sem disco: o desejo é guardado sem foto.
                Log.e(NovoDesejoActivity.class.getSimpleName(), "Erro ao preparar a foto do desejo", e);
                desejo.setFotoProduto(null);
                desejo.setThumbProduto(null);
            }

            try {
                DesejoDataSource provider = new DesejoDataSource(context);
                return provider.salvar(desejo);
            } catch (ErroAoSalvarEntidadeException e) {
                e.printStackTrace();
                return -1L;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return -1L;
            }
        }

        private void preencherImagens() {
            if (urlFoto == null) {
                return;
            }

            Bitmap original = fotoCarregada;
            if (original == null) {
                original = ImagemUtil.decodificarBitmapDeUrl(urlFoto);
            }
            if (original == null) {
                return;
            }

            // Grava no cache em disco e relê já reduzida; sem disco, reduz em memória.
            Bitmap foto = null;
            try {
                DiskCache cache = new DiskCache(context, DIRETORIO_CACHE);
                String caminho = cache.gravarBitmap(urlFoto, original);
                if (caminho != null) {
                    foto = ImagemUtil.decodificarBitmapDoArquivo(caminho, LADO_MAXIMO_FOTO, LADO_MAXIMO_FOTO);
                }
            } catch (Exception e) {
                Log.w(NovoDesejoActivity.class.getSimpleName(), "Foto do desejo não gravada no cache", e);
            }
            if (foto == null) {
                foto = original;
            }

            // O inSampleSize do ImagemUtil é aproximado; garante o limite.
            foto = redimensionar(foto, LADO_MAXIMO_FOTO);
            Bitmap thumb = redimensionar(foto, LADO_MAXIMO_THUMB);

            desejo.setFotoProduto(comprimir(foto, QUALIDADE_FOTO));
            desejo.setThumbProduto(comprimir(thumb, QUALIDADE_THUMB));
        }

        @Override
        protected void onPostExecute(Long id) {
            NovoDesejoActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.desejoSalvo(desejo, id != null ? id : -1L);
        }
    }
}
