/*
 * Submits a contact form as a URL-encoded POST to the configured contact URL plus
 * "/contact_submit". The caller sets nome, email, assunto and mensagem through the setters before
 * the request runs, since getParametros reads them at that point. The message gets a block
 * appended with the email, app version, device and Android release. Success is judged only by a
 * fixed HTML paragraph in the reply page.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class ConexaoContato extends Conexao{

	private String nome;
	private String email;
	private String assunto;
	private String mensagem;

	public ConexaoContato(ConexaoListener conexaoListener) {
		super(conexaoListener);
	}

	protected String getUrlCompleta() {
		return RalratroPlazaApplication.getAppContext().getString(br.com.ralratro.mobitsplaza.R.string.url_contato).concat("/").concat(getUrl());
	}

	protected String getUrl() {
		return "contact_submit";
	}

	protected HttpEntity getParametros() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("contact[nome]", nome));
		// The phone field is always sent empty.
		params.add(new BasicNameValuePair("contact[telefone]", ""));
		params.add(new BasicNameValuePair("contact[email]", email));
		params.add(new BasicNameValuePair("contact[assunto]", assunto));
		
		StringBuffer dadosUsuario = new StringBuffer("");
		dadosUsuario.append("\n\nDados do Usuário\n");
		dadosUsuario.append("-------------------------\n");
		// If the package lookup fails the version is reported as an empty string.
		String versionName = "";
	    try {
			PackageManager manager = RalratroPlazaApplication.getAppContext().getPackageManager();
	        PackageInfo info = manager.getPackageInfo(RalratroPlazaApplication.getAppContext().getPackageName(), 0);
	        versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		dadosUsuario.append("Email: ").append(email).append("\n");		
		dadosUsuario.append("Versão: ").append(versionName).append("\n");
		// Produces a line such as "Plataforma: maker/brand/model" from the Build fields.
		dadosUsuario.append("Plataforma: ").append(Build.MANUFACTURER + "/" + Build.BRAND + "/" + Build.MODEL).append("\n");
		dadosUsuario.append("Android: ").append(Build.VERSION.RELEASE).append("\n");

		// A null mensagem becomes the text "null" in front of the appended block, by string
		// concatenation.
		params.add(new BasicNameValuePair("contact[mensagem]", mensagem + dadosUsuario));
		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	protected Object trataResposta(String resposta) {
		// Returns Boolean true only when the exact thank-you paragraph appears; any other page,
		// including one with changed markup, gives false.
		if(resposta.indexOf("<p id=\"contact-message\">Obrigado.</p>") != -1){
			return true;
		} else {
			return false;
		}
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAssunto() {
		return assunto;
	}

	public void setAssunto(String assunto) {
		this.assunto = assunto;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
	
	@Override
	protected String getEncoding() {
		return "ISO-8859-1";
	}
	
	@Override
	protected String getMethod() {
		return "POST";
	}
}
