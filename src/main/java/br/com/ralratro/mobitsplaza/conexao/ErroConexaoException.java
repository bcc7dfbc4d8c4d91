/*
 * Carries a status code and a user-facing message for a failed connection. The one-argument
 * constructor takes a default message from the string resources through the application context,
 * so that context must already exist. The two-argument constructor keeps the caller's text
 * unchanged, even when it is null.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;

public class ErroConexaoException extends Exception {

	private static final long serialVersionUID = -5906234780520755884L;

	public final static int XML = -700;
	public final static int URL = -600;

	public final static int REQUISICAO_COM_ERRO = -400;
	public final static int NAO_ENCONTRADO = -404;
	public final static int FALHA_OPERACAO = -403;
	public final static int NAO_AUTORIZADO = -401;
	public final static int NAO_FOI_POSSIVEL_CRIAR = -409;
	public final static int ERRO_VALIDACAO = -422;
	public final static int CLIENTE_JA_CADASTRADO = -423;
	public final static int CLIENTE_INEXISTENTE = -463;
	public final static int CLIENTE_EM_APROVACAO = -464;
	public final static int CLIENTE_REPROVADO = -465;
	public static final int ERRO_SERVIDOR = -500;
	public final static int INFORMACAO_NAO_OFICIAL = -203;
	public final static int JA_REPORTADO = -208;
	public static final int CONEXAO_CANCELADA = -800;

	public final static int SEM_INTERNET = -1000;
	public final static int ERRO_JSON = -1001;
	public final static int ERRO_CACHE = -1002;

	private int status;
	private String mensagem;

	public ErroConexaoException(int status) {
		this.status = status;
		mensagem = getMensagemErro(status);
	}

	public ErroConexaoException(int status, String mensagem) {
		this.status = status;
		this.mensagem = mensagem;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Never returns null: a null message, for example one passed to the two-argument constructor,
	 * comes back as the empty string.
	 */
	public String getMensagem() {
		if (mensagem != null) {
			return mensagem;
		} else {
			return "";
		}
	}

	/**
	 * Only NAO_AUTORIZADO has its own text, the expired-session string. Every other code,
	 * including codes not declared here, falls back to the generic unexpected-error string.
	 */
	private String getMensagemErro(int errorStatus) {
		int mensagemId = 0;

		switch (errorStatus) {
			case NAO_AUTORIZADO:
				mensagemId = R.string.erro_sessao_expirada;
				break;
			default:
				mensagemId = R.string.erro_conexao_inesperado;
		}

		return RalratroPlazaApplication.getAppContext().getResources().getString(mensagemId);
	}
}
