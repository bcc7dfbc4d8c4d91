package br.com.ralratro.mobitsplaza.model;

/**
 * One row of the smart search (/busca.json). ConexaoDestaqueBusca fills it: id, titulo and
 * subtitulo come from the result, grupo is the section label for display, and objeto is the model
 * built from "objeto" (Evento, Filme, Loja, Oferta, Promocao, Espetaculo or Cupom). objeto is null
 * for a shopping service result.
 */
public class ResultadoBusca {

	private String id;
	private String titulo;
	private String subtitulo;
	private String grupo;
	private Object objeto;

	public ResultadoBusca() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getSubtitulo() {
		return subtitulo;
	}

	public void setSubtitulo(String subtitulo) {
		this.subtitulo = subtitulo;
	}

	public String getGrupo() {
		return grupo;
	}

	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}

	public Object getObjeto() {
		return objeto;
	}

	public void setObjeto(Object objeto) {
		this.objeto = objeto;
	}
}
