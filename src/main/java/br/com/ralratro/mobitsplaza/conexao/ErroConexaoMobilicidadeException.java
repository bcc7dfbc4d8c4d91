/*
 * Adds status codes for Mobilicidade failures; all are positive, so they differ from every
 * negative code the parent declares. It keeps its own status and message fields and overrides both
 * getters to read them. The parent's copies are still filled by the super call from the parent's
 * table, but these getters never return them.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;

public class ErroConexaoMobilicidadeException extends ErroConexaoException {

	public static final int ERRO_MOBILICIDADE_APPKEY_INVALIDO = 10001;
	public static final int ERRO_MOBILICIDADE_FALHA_AO_VALIDAR = 10002;
	public static final int ERRO_MOBILICIDADE_USUARIO_SENHA_INVALIDOS = 10004;
	public static final int ERRO_MOBILICIDADE_EMAIL_OBRIGATORIO = 10018;
	public static final int ERRO_MOBILICIDADE_SENHA_OBRIGATORIO = 10019;

	public static final int ERRO_MOBILICIDADE_USER_TOKEN_EXPIRADO = 10031;
	public static final int ERRO_MOBILICIDADE_ACCESS_TOKEN_EXPIRADO = 10034;
	public static final int ERRO_MOBILICIDADE_TENTATIVAS_ACCESS_TOKEN_EXCEDIDAS = 10501;
	public static final int ERRO_MOBILICIDADE_RECUPERAR_ACCESS_TOKEN = 10502;
	public static final int ERRO_MOBILICIDADE_TENTATIVAS_USER_TOKEN_EXCEDIDAS = 10503;
	public static final int ERRO_MOBILICIDADE_RECUPERAR_USER_TOKEN = 10504;

	private int status;
	private String mensagem;

	public ErroConexaoMobilicidadeException(int status) {
		super(status);
		this.status = status;
		mensagem = getMensagemErro(status);
	}

	/**
	 * Calls the one-argument parent constructor, which still resolves a parent default message;
	 * getMensagem then returns the text given here.
	 */
	public ErroConexaoMobilicidadeException(int status, String mensagem) {
		super(status);
		this.status = status;
		this.mensagem = mensagem;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public String getMensagem() {
		if (mensagem != null) {
			return mensagem;
		} else {
			return "";
		}
	}

	/**
	 * Five codes have their own strings, and the invalid app key reuses the expired-session text.
	 * The token-expiry and retry codes, like any unknown code, get the generic unexpected-error
	 * string.
	 */
	private String getMensagemErro(int errorStatus) {
		int mensagemId = 0;
		switch (errorStatus) {
			case ERRO_MOBILICIDADE_APPKEY_INVALIDO:
				mensagemId = R.string.erro_sessao_expirada;
				break;
			case ERRO_MOBILICIDADE_FALHA_AO_VALIDAR:
				mensagemId = R.string.mobilicidade_erro_falha_validar_dados;
				break;
			case ERRO_MOBILICIDADE_USUARIO_SENHA_INVALIDOS:
				mensagemId = R.string.erro_login_senha;
				break;
			case ERRO_MOBILICIDADE_EMAIL_OBRIGATORIO:
				mensagemId = R.string.mobilicidade_erro_email_invalido;
				break;
			case ERRO_MOBILICIDADE_SENHA_OBRIGATORIO:
				mensagemId = R.string.mobilicidade_erro_senha_obrigatorio;
				break;
			default:
				mensagemId = R.string.erro_conexao_inesperado;
		}

		return RalratroPlazaApplication.getAppContext().getResources().getString(mensagemId);
	}
}
