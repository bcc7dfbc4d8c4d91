package br.com.ralratro.mobitsplaza.model;

/**
 * Proximity alert returned by /alertas/<token>.json. ConexaoNotificacaoProximidade fills it through
 * the setters: id and texto come from the "alerta" object, while tipoDeNotificacao, the attached
 * object (a Loja, Promocao, Cupom or Evento) and the forced-update data come from the root object.
 * tipoDeNotificacao and objeto stay null for an alert without a type.
 */
public class Alerta {

	private int id;
	private String texto;
	private String tipoDeNotificacao;
	private Object objeto;
	private String versao;
	private String urlAtualizacao;
	private String mensagemAtualizacao;

	public Alerta() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getTipoDeNotificacao() {
		return tipoDeNotificacao;
	}

	public void setTipoDeNotificacao(String tipoDeNotificacao) {
		this.tipoDeNotificacao = tipoDeNotificacao;
	}

	public Object getObjeto() {
		return objeto;
	}

	public void setObjeto(Object objeto) {
		this.objeto = objeto;
	}

	/**
	 * Mandatory version sent in "versao_obrigatoria"; null when the server sent none.
	 */
	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public String getUrlAtualizacao() {
		return urlAtualizacao;
	}

	public void setUrlAtualizacao(String urlAtualizacao) {
		this.urlAtualizacao = urlAtualizacao;
	}

	public String getMensagemAtualizacao() {
		return mensagemAtualizacao;
	}

	public void setMensagemAtualizacao(String mensagemAtualizacao) {
		this.mensagemAtualizacao = mensagemAtualizacao;
	}
}
