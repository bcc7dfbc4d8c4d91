/*
 * Shows the home screen and fills a highlight panel with one item fetched through a
 * ConexaoDestaques connection. onCreate sets the layout and starts the connection. The result
 * comes back through conexaoRetornouComSucesso, which stores it in destaque and, if it is not
 * null, calls exibirDestaque. That method makes the panel visible, looks up its views, and then
 * calls preencherDestaque. preencherDestaque picks a fill method by the item's runtime type. The
 * button handlers only forward to navigation methods inherited from the base class.
 */
package br.com.ralratro.mobitsplaza.app;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.conexao.ConexaoDestaques;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.Espetaculo;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.model.Filme;
import br.com.ralratro.mobitsplaza.model.Promocao;
import br.com.ralratro.mobitsplaza.util.UtilData;

import java.text.ParseException;

public class DestaquesActivity extends br.com.ralratro.mobitsplaza.DestaquesActivity {

	private ConexaoDestaques conexao;
	private Object destaque;
	private ImageView imagem;
	private TextView cabecalho;
	private TextView titulo;
	private Button verMais;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.destaques);
		// The layout is set before the download starts, so the panel views exist by the time
		// exibirDestaque looks them up.
		baixarDestaque();
	}

	@Override
	protected boolean temBusca() {
		return true;
	}

	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		// Only a ConexaoDestaques result is treated as the highlight. A null result leaves the
		// panel as the layout defines it. Every connection, of any type, still reaches the
		// superclass afterwards.
		if (conexao instanceof ConexaoDestaques) {
			this.destaque = conexao.getResultado();
			if (destaque != null)
				exibirDestaque();
		}
		super.conexaoRetornouComSucesso(conexao);
	}

	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		super.conexaoRetornouComErro(conexao);
	}

	/**
	 * Each of these public methods takes a single View, the signature the android:onClick layout
	 * attribute expects. Each one forwards to the inherited method of the same name.
	 */
	public void irParaCinema(View v) {
		irParaCinema();
	}

	public void irParaFidelidade(View v) {
		irParaFidelidade();
	}

	public void irParaAlimentacao(View v) {
		irParaAlimentacao();
	}

	public void irParaPromocoes(View v) {
		irParaPromocoes();
	}

	public void irParaEventos(View v) {
		irParaEventos();
	}

	public void irParaEstacionamento(View v) {
		irParaEstacionamento();
	}

	public void irParaLojas(View v) {
		irParaLojas();
	}

	public void irParaServicos(View v) {
		irParaServicos();
	}

	public void irParaCupons(View v) {
		irParaCupons();
	}

	private void baixarDestaque() {
		// The connection is kept in a field. Its result arrives later through
		// conexaoRetornouComSucesso.
		conexao = new ConexaoDestaques(this);
		conexao.iniciar();
	}

	private void exibirDestaque() {
		Animation slideIn = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_up);

		// The panel is made visible before the slide-up animation starts on it.
		findViewById(R.id.destaque).setVisibility(View.VISIBLE);
		findViewById(R.id.destaque).startAnimation(slideIn);

		// The views are looked up here, not in onCreate. The fill methods dereference these
		// fields, so they must only run after this point.
		this.imagem = (ImageView) findViewById(R.id.destaque_imagem);
		this.cabecalho = (TextView) findViewById(R.id.destaque_cabecalho);
		this.titulo = (TextView) findViewById(R.id.destaque_titulo);
		this.verMais = (Button) findViewById(R.id.destaque_bt_ver_mais);

		preencherDestaque();
	}

	private void preencherDestaque() {
		// If the item matches none of the five types, nothing is filled. The panel stays visible
		// with its layout defaults, and no click listener is set on verMais.
		if (destaque instanceof Evento)
			preencherEvento((Evento) destaque);
		else if (destaque instanceof Filme)
			preencherFilme((Filme) destaque);
		else if (destaque instanceof Promocao)
			preencherPromocao((Promocao) destaque);
		else if (destaque instanceof Espetaculo)
			preencherEspetaculo((Espetaculo) destaque);
		else if (destaque instanceof Cupom)
			preencherCupom((Cupom) destaque);
	}

	private void preencherEvento(final Evento evento) {
		imagem.setImageResource(R.drawable.moldura_foto_destaque_evento);

		try {
			// A start of "?" shows only the end date. Otherwise both dates go into the data_a_data
			// string, for example a start and an end, each formatted by formatarDataParaDDMM.
			if (evento.getIniciaEm().equals("?"))
				cabecalho.setText(UtilData.formatarDataParaDDMM(evento
						.getTerminaEm()));
			else
				cabecalho.setText(getString(R.string.data_a_data,
						UtilData.formatarDataParaDDMM(evento.getIniciaEm()),
						UtilData.formatarDataParaDDMM(evento.getTerminaEm())));
		} catch (ParseException e) {
			// If either date fails to parse, the header falls back to the generic evento string.
			// The title and button are still filled.
			e.printStackTrace();
			cabecalho.setText(R.string.evento);
		}

		titulo.setText(evento.getNome());
		titulo.setMaxLines(2);
		verMais.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener captures the evento that was passed in. Clicking opens that item
				// even if destaque is replaced later.
				abrirDestaqueEvento(evento);
			}
		});
	}

	private void preencherFilme(final Filme filme) {
		imagem.setImageResource(R.drawable.moldura_foto_destaque_poster);
		cabecalho.setText(R.string.destaque_cabecalho_filme);
		titulo.setText(filme.getNome());
		titulo.setMaxLines(2);
		verMais.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				abrirDestaqueFilme(filme);
			}
		});
	}

	private void preencherPromocao(final Promocao promocao) {
		imagem.setImageResource(R.drawable.moldura_foto_destaque_promo);
		cabecalho.setText(R.string.destaque_cabecalho_promocao);
		titulo.setText(promocao.getNome());
		titulo.setMaxLines(2);
		verMais.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				abrirDestaquePromocao(promocao);
			}
		});
	}

	private void preencherEspetaculo(final Espetaculo espetaculo) {
		imagem.setImageResource(R.drawable.moldura_foto_destaque_peca);
		cabecalho.setText(R.string.destaque_cabecalho_espetaculo);
		titulo.setText(espetaculo.getNome());
		titulo.setMaxLines(2);
		verMais.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				abrirDestaqueEspetaculo(espetaculo);
			}
		});
	}

	private void preencherCupom(final Cupom cupom) {
		imagem.setImageResource(R.drawable.moldura_foto_destaque_cupom);
		cabecalho.setText(R.string.destaque_cabecalho_cupom);
		// Coupons show their description as the title. The other types show their name.
		titulo.setText(cupom.getDescricao());
		titulo.setMaxLines(2);
		verMais.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				abrirDestaqueCupom(cupom);
			}
		});
	}
}
