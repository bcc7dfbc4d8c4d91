package br.com.ralratro.mobitsplaza.model;

/**
 * One line of the loyalty statement ("extrato_fidelidade" in the stored cliente). Cliente.getExtrato
 * fills it: the dates arrive already formatted as dd/MM/yyyy, and pontos and total are numbers.
 * data starts as "" so the statement row can always be built from it; dataExpiracao, pontos and
 * total stay null when the entry has none.
 */
public class ItemExtratoFidelidade {

	private String data = "";
	private String descricao;
	private String dataExpiracao;
	private Double pontos;
	private Double total;

	public ItemExtratoFidelidade() {

	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getDataExpiracao() {
		return dataExpiracao;
	}

	public void setDataExpiracao(String dataExpiracao) {
		this.dataExpiracao = dataExpiracao;
	}

	public Double getPontos() {
		return pontos;
	}

	public void setPontos(Double pontos) {
		this.pontos = pontos;
	}

	public Double getTotal() {
		return total;
	}

	public void setTotal(Double total) {
		this.total = total;
	}
}
