package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoMobilicidade;
import br.com.ralratro.mobitsplaza.conexao.ConexaoRenovarAcessoUsuarioMobilicidade;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoMobilicidadeException;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

/**
 * Trata os erros de token das conexões com a Mobilicidade, para as telas de estacionamento.
 * <ul>
 * <li>Access token (the app's bearer token): when the service rejects it or it could not be
 * fetched, the stored one is dropped and the screen's request is repeated at once, which fetches a
 * new one. tratarErroAccessToken then answers {@link #CONEXAO_REINICIADA}.</li>
 * <li>User token (the customer's Mobilicidade session): when it has expired,
 * tratarErroUserToken answers {@link #RENOVAR_USER_TOKEN}; the screen then calls
 * renovarAcessoUsuarioMobilicidade, our server renews the token, and on success the screen hands
 * the result to conexaoRetornouComSucesso, which saves the customer and repeats the request.</li>
 * </ul>
 * Each kind is retried at most {@link #MAX_TENTATIVAS} times in a row. After that, or when the
 * renewal fails, the error is shown here and the answer is {@link #ERRO_USER_TOKEN_EXIBIDO} or
 * {@link #ERRO_ACCESS_TOKEN_EXIBIDO}. Any other error gets {@link #SEM_TRATAMENTO} and is left to
 * the screen.
 */
public class GerenciadorErrosMobilicidade {

	/**
	 * Callbacks to the screen that owns the requests.
	 */
	public interface GerenciadorMobilicidadeListener {

		void exibirErro(String mensagem);

		/**
		 * Starts again the request that failed; conexao is the failed one, to tell which it was.
		 */
		void reiniciarConexao(Conexao conexao);

		void sendEventDimension(String acao, String dimensaoNome, String dimensaoConteudo);

		void sendEventLabel(String acao, String categoria, String sucesso, String mensagemErro);
	}

	public static final int SEM_TRATAMENTO = -1;
	public static final int ERRO_USER_TOKEN_EXIBIDO = 1;
	public static final int ERRO_ACCESS_TOKEN_EXIBIDO = 2;
	public static final int RENOVAR_USER_TOKEN = 3;
	public static final int CONEXAO_REINICIADA = 4;

	public static final int MAX_TENTATIVAS = 2;

	/**
	 * Analytics event names and the dimension sent with them.
	 */
	private static final String EVENTO_RENOVAR_TOKEN = "renovar_token_mobilicidade";
	private static final String EVENTO_RENOVAR_TOKEN_CONCLUIDO = "renovar_token_mobilicidade_concluido";
	private static final String DIMENSAO_TIPO_TOKEN = "tipo_token";
	private static final String TOKEN_ACESSO = "access_token";
	private static final String TOKEN_USUARIO = "user_token";

	private Context context;
	private GerenciadorMobilicidadeListener listener;

	private int tentativasAccessToken;
	private int tentativasUserToken;

	/**
	 * The request that failed with an expired user token, repeated once the renewal succeeds.
	 */
	private Conexao conexaoPendente;
	private ConexaoRenovarAcessoUsuarioMobilicidade conexaoRenovarUsuario;
	/**
	 * Analytics category given with the user-token error, reused to report the renewal result.
	 */
	private String categoriaRenovacao;

	public GerenciadorErrosMobilicidade(Context context, GerenciadorMobilicidadeListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Called by the screens on every successful request, so the next error starts with fresh
	 * retry counts. While a user-token renewal is under way, its own success arrives here first;
	 * the user-token count and the pending request are then kept, for conexaoRetornouComSucesso
	 * and to stop endless renewals.
	 */
	public void limpar() {
		tentativasAccessToken = 0;
		if (conexaoRenovarUsuario == null) {
			tentativasUserToken = 0;
			conexaoPendente = null;
			categoriaRenovacao = null;
		}
	}

	/**
	 * Receives the successful renewal: the customer returned by our server, with the new
	 * Mobilicidade token, replaces the stored one, and the pending request is repeated.
	 */
	public void conexaoRetornouComSucesso(Conexao conexao) {
		if (!(conexao instanceof ConexaoRenovarAcessoUsuarioMobilicidade)) {
			return;
		}

		Object resultado = conexao.getResultado();
		if (resultado instanceof Cliente) {
			((Cliente) resultado).salvar(context);
		}
		// Only a non-empty cookie replaces the stored session.
		if (conexao.getCookie() != null && !conexao.getCookie().equalsIgnoreCase("")) {
			ContaUtil.setCookie(context, conexao.getCookie());
		}

		listener.sendEventLabel(EVENTO_RENOVAR_TOKEN_CONCLUIDO, categoriaRenovacao,
				context.getString(R.string.ga_sucesso_sim), "");

		Conexao pendente = conexaoPendente;
		conexaoRenovarUsuario = null;
		conexaoPendente = null;

		if (pendente != null) {
			listener.reiniciarConexao(pendente);
		}
	}

	/**
	 * Looks at a failed request for an expired customer token. Returns
	 * {@link #RENOVAR_USER_TOKEN} when the screen should call renovarAcessoUsuarioMobilicidade,
	 * {@link #ERRO_USER_TOKEN_EXIBIDO} when the error was already shown here (renewal failed or
	 * retried too often), or {@link #SEM_TRATAMENTO}.
	 */
	public int tratarErroUserToken(Conexao conexao, String categoriaAnalytics) {
		if (conexao == null || conexao.getErro() == null) {
			return SEM_TRATAMENTO;
		}

		if (conexao instanceof ConexaoRenovarAcessoUsuarioMobilicidade) {
			// The renewal itself failed. A rejected session on our server ends it.
			if (conexao.getErro().getStatus() == ErroConexaoException.NAO_AUTORIZADO) {
				ContaUtil.limparCookie(context);
			}
			conexaoRenovarUsuario = null;
			conexaoPendente = null;
			tentativasUserToken = 0;
			desistir(categoriaRenovacao != null ? categoriaRenovacao : categoriaAnalytics,
					conexao.getErro().getMensagem(), context.getString(R.string.erro_sessao_expirada));
			return ERRO_USER_TOKEN_EXIBIDO;
		}

		if (!(conexao instanceof ConexaoMobilicidade)
				|| conexao.getErro().getStatus() != ErroConexaoMobilicidadeException.ERRO_MOBILICIDADE_USER_TOKEN_EXPIRADO) {
			return SEM_TRATAMENTO;
		}

		tentativasUserToken++;
		// Renewal goes through our server, so it needs the account session.
		if (tentativasUserToken > MAX_TENTATIVAS || !ContaUtil.estaAutenticado(context)) {
			tentativasUserToken = 0;
			conexaoPendente = null;
			desistir(categoriaAnalytics, conexao.getErro().getMensagem(),
					context.getString(R.string.erro_sessao_expirada));
			return ERRO_USER_TOKEN_EXIBIDO;
		}

		conexaoPendente = conexao;
		categoriaRenovacao = categoriaAnalytics;
		return RENOVAR_USER_TOKEN;
	}

	/**
	 * Looks at a failed request for a rejected or missing access token. When it is one and the
	 * retries are not used up, the stored token is dropped, the request is repeated through
	 * reiniciarConexao and {@link #CONEXAO_REINICIADA} is returned. After too many retries the
	 * error is shown here and {@link #ERRO_ACCESS_TOKEN_EXIBIDO} is returned. Otherwise
	 * {@link #SEM_TRATAMENTO}.
	 */
	public int tratarErroAccessToken(Conexao conexao, String categoriaAnalytics) {
		if (!(conexao instanceof ConexaoMobilicidade) || conexao.getErro() == null) {
			return SEM_TRATAMENTO;
		}

		int status = conexao.getErro().getStatus();
		// 10034: the service says the token expired. 10502: no token could be fetched. A plain
		// HTTP 401 from the service means it did not accept the bearer token.
		if (status != ErroConexaoMobilicidadeException.ERRO_MOBILICIDADE_ACCESS_TOKEN_EXPIRADO
				&& status != ErroConexaoMobilicidadeException.ERRO_MOBILICIDADE_RECUPERAR_ACCESS_TOKEN
				&& status != ErroConexaoException.NAO_AUTORIZADO) {
			return SEM_TRATAMENTO;
		}

		// ConexaoMobilicidade fetches a new token when none is stored.
		apagarAccessToken();

		tentativasAccessToken++;
		if (tentativasAccessToken > MAX_TENTATIVAS) {
			tentativasAccessToken = 0;
			desistir(categoriaAnalytics, conexao.getErro().getMensagem(),
					new ErroConexaoMobilicidadeException(
							ErroConexaoMobilicidadeException.ERRO_MOBILICIDADE_TENTATIVAS_ACCESS_TOKEN_EXCEDIDAS).getMensagem());
			return ERRO_ACCESS_TOKEN_EXIBIDO;
		}

		listener.sendEventDimension(EVENTO_RENOVAR_TOKEN, DIMENSAO_TIPO_TOKEN, TOKEN_ACESSO);
		listener.reiniciarConexao(conexao);
		return CONEXAO_REINICIADA;
	}

	/**
	 * Asks our server to renew the customer's Mobilicidade token. The answer goes to
	 * listenerConexao, which hands a success to conexaoRetornouComSucesso and an error to
	 * tratarErroUserToken.
	 */
	public void renovarAcessoUsuarioMobilicidade(ConexaoListener listenerConexao) {
		cancelarConexaoRenovarUsuario();

		listener.sendEventDimension(EVENTO_RENOVAR_TOKEN, DIMENSAO_TIPO_TOKEN, TOKEN_USUARIO);

		Cliente cliente = new Cliente(context);
		conexaoRenovarUsuario = new ConexaoRenovarAcessoUsuarioMobilicidade(listenerConexao, ContaUtil.getCookie(context));
		conexaoRenovarUsuario.setUserToken(cliente.getTokenMobilicidade());
		conexaoRenovarUsuario.iniciar();
	}

	/**
	 * Safe to call when no renewal is running; the screens call it when they are destroyed.
	 */
	public void cancelarConexaoRenovarUsuario() {
		if (conexaoRenovarUsuario != null) {
			conexaoRenovarUsuario.cancelar();
			conexaoRenovarUsuario = null;
		}
	}

	private void desistir(String categoriaAnalytics, String mensagemErro, String mensagemUsuario) {
		listener.sendEventLabel(EVENTO_RENOVAR_TOKEN_CONCLUIDO, categoriaAnalytics,
				context.getString(R.string.ga_sucesso_nao), mensagemErro);
		listener.exibirErro(mensagemUsuario);
	}

	private void apagarAccessToken() {
		SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(context.getString(R.string.mobilicidade_access_token));
		editor.commit();
	}
}
