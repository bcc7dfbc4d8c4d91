/*
 * Posts a usage metric to the base_url_parkmonit address, describing the connection type, device
 * model, app version and ticket, and optionally the outcome of another connection. One constructor
 * takes only the identifying fields and relies on the setters for status, parameters, reply and
 * error flag. The other constructor copies the status code, parameter string and reply from a
 * given Conexao. No listener is passed and trataResposta returns null, so the server's reply is
 * not used.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.pm.PackageManager;
import android.os.Build;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoParkMonit extends Conexao {

	private String tipoConexao;
	private String uuid;
	private String versaoApp;
	private String modeloAparelho;
	private String ticket;
	private String parametrosConexao;
	/**
	 * Kept as a string so it can come from an int status code or be given directly through
	 * setStatusCode.
	 */
	private String statusCode;
	private String respostaConexao;
	private String labelErro;
	/**
	 * Defaults to false, so a metric is reported without an error unless setErro is called.
	 */
	private boolean erro;

	public ConexaoParkMonit(String tipoConexao, String uuid, String ticket) {
		super(null);
		this.tipoConexao = tipoConexao;
		this.uuid = uuid;
		this.ticket = ticket;
		this.modeloAparelho = Build.MODEL;
		try {
			// If the package lookup fails, versaoApp stays null and is left out of the body.
			this.versaoApp = RalratroPlazaApplication.getAppContext().getPackageManager().getPackageInfo(RalratroPlazaApplication.getAppContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// nao faz nada
		}
	}

	public ConexaoParkMonit(Conexao conexao, String tipoConexao, String uuid, String ticket) {
		super(null);
		this.tipoConexao = tipoConexao;
		this.uuid = uuid;
		this.ticket = ticket;
		// Reads the other connection's exposed views; for the payment connections these are the
		// getParametrosString and getResponse overrides that drop card data.
		this.statusCode = String.valueOf(conexao.getStatusCode());
		this.parametrosConexao = conexao.getParametrosString();
		this.respostaConexao = conexao.getResponse();
		this.modeloAparelho = Build.MODEL;
		try {
			this.versaoApp = RalratroPlazaApplication.getAppContext().getPackageManager().getPackageInfo(RalratroPlazaApplication.getAppContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// nao faz nada
		}
	}

	@Override
	public void iniciar() {
		// Runs on THREAD_POOL_EXECUTOR, so the metric can be sent at the same time as other tasks
		// on that pool.
		executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	@Override
	protected String getUrlCompleta() {
		return RalratroPlazaApplication.getAppContext().getResources().getString(R.string.base_url_parkmonit) + getUrl();
	}

	@Override
	protected String getUrl() {
		return "/api/v1/metricas";
	}

	@Override
	protected Object trataResposta(String resposta) throws JSONException, ErroConexaoException {
		return null;
	}

	@Override
	protected Map<String, String> getHeaders() {
		Map<String, String> params = new HashMap<String, String>();
		// The Authorization header carries a token read from the id_parkmonit string resource.
		params.put("Authorization", "Token " + RalratroPlazaApplication.getAppContext().getResources().getString(R.string.id_parkmonit));
		params.put("Content-Type", "application/json");
		return params;
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException, UnsupportedEncodingException, IOException {
		// Null fields, such as statusCode or respostaConexao with the first constructor, are left
		// out of the body because JSONObject.put with a null value removes the key; erro is always
		// present.
		JSONObject corpo = new JSONObject();

		corpo.put("tipo", tipoConexao);
		corpo.put("uuid", uuid);
		corpo.put("versao_do_aplicativo", versaoApp);
		corpo.put("plataforma", "android");
		corpo.put("modelo_do_aparelho", modeloAparelho);
		corpo.put("ticket", ticket);
		corpo.put("parametros", parametrosConexao);
		corpo.put("status_code", statusCode);
		corpo.put("resposta", respostaConexao);
		corpo.put("label_erro", labelErro);
		corpo.put("erro", erro);

		StringEntity entity = new StringEntity(corpo.toString(), getEncoding());

		return entity;
	}

	/**
	 * The setters fill the outcome fields after construction; they take effect only if called
	 * before getParametros builds the body.
	 */
	public void setParametrosConexao(String parametrosConexao) {
		this.parametrosConexao = parametrosConexao;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public void setRespostaConexao(String respostaConexao) {
		this.respostaConexao = respostaConexao;
	}

	public void setLabelErro(String labelErro) {
		this.labelErro = labelErro;
	}

	public void setErro(boolean erro) {
		this.erro = erro;
	}
}
