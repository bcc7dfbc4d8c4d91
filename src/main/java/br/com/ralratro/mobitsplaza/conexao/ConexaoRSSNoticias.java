/*
 * Downloads the news RSS feed on its own thread and delivers at most fifteen items to an Android
 * Handler. run calls RSSHandler.parse, which opens the connection and streams the XML through a
 * SAX parser that uses the same handler object as its callback. parse then returns the list that
 * handler accumulated. After a success or any failure, run posts one message whose obj is that
 * list, or null after a failure; a failure is recorded as a negative code that callers read with
 * getErro.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.os.Handler;
import android.os.Message;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.model.Noticia;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConexaoRSSNoticias extends Thread{
	
	private Handler handler;
	/**
	 * SEM_ERRO after success; otherwise the negative code chosen by whichever catch fired in run.
	 */
	private int erro;
	private boolean cancelado = false;
	
	public static final int SEM_ERRO = 0;
	
	public ConexaoRSSNoticias(Handler handler){
		this.handler = handler;
		this.erro = SEM_ERRO;
	}
	
	@Override
	public void run(){
		
		List<Noticia> noticias = null;
		
		try {
			RSSHandler rssHandler = new RSSHandler();
			// FileNotFoundException and MalformedURLException extend IOException, so their catches
			// must come before the IOException one to get their own codes.
			noticias = (List<Noticia>) rssHandler.parse(getUrlCompleta());
			erro = SEM_ERRO;
		} catch (SAXException e) {
			e.printStackTrace();
			erro = -700;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			erro = -1002;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			erro = -600;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			erro = -700;
		} catch (IOException e) {
			e.printStackTrace();
			erro = -500;
		} catch (Exception e) {
			e.printStackTrace();
			erro = -500;
		}
		
		// Reached on success and after every caught failure, so the handler always gets exactly
		// one message; obj stays null when parsing failed.
		retornar(noticias);
	}
	
	public void iniciar(){
		// Thread.start, so a second call on the same instance throws IllegalThreadStateException.
		this.start();
	}
	
	protected String getUrlCompleta(){
		return ConexaoRalratroPlaza.getBaseUrl()+"/noticias.xml";
	}
	
	private void retornar(List<Noticia> noticias){		
		// obtainMessage takes a pooled Message bound to this handler, and sendMessage delivers it
		// on the handler's own thread.
		Message message = this.handler.obtainMessage();
		message.obj = noticias;
		this.handler.sendMessage(message);
	}

	public int getErro() {
		return erro;
	}
	
	public void cancelar(){
		this.cancelado = true;
	}

	public boolean isCancelado() {
		return cancelado;
	}

	public static class RSSHandler extends DefaultHandler {
		
		private final String RSS_TAG_ITEM = "item";
		private final String RSS_TAG_LINK = "link";
		private final String RSS_TAG_DESCRIPTION = "description";
		private final String RSS_TAG_TITLE = "title";
		private final String RSS_TAG_PUBDATE = "pubDate";
		private final String RSS_TAG_ENCODED = "encoded";
		
		private List<Noticia> noticias = new ArrayList<Noticia>();
		private final int NOTICIAS_LIMIT = 15;
		private StringBuffer chars = new StringBuffer();
		/**
		 * Becomes true at the first item and stays true, so channel-level title, link and
		 * description that come before it are not copied into a news item.
		 */
		private boolean gravar = false;
		/**
		 * The item being filled; it is added to the list and replaced only when an item element
		 * closes.
		 */
		private Noticia noticia = new Noticia();
		private int qtdadeDeNoticiasAdicionadas = 0;
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) {
			// Text is reset at every opening tag, so when an end tag arrives chars holds only the
			// text collected since the latest start tag.
			chars = new StringBuffer();

			if (localName.equalsIgnoreCase(RSS_TAG_ITEM)) {
				gravar = true;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			
			if(localName.equalsIgnoreCase(RSS_TAG_TITLE)) {
				if (gravar && qtdadeDeNoticiasAdicionadas <= NOTICIAS_LIMIT) {
					noticia.setTitulo(chars.toString());
				}
			} else if(localName.equalsIgnoreCase(RSS_TAG_DESCRIPTION)) {
				if (gravar && qtdadeDeNoticiasAdicionadas <= NOTICIAS_LIMIT) {
					noticia.setDescricao(chars.toString());
				}
			} else if(localName.equalsIgnoreCase(RSS_TAG_ENCODED)) {
				if (gravar && qtdadeDeNoticiasAdicionadas <= NOTICIAS_LIMIT) {
					noticia.setContent(chars.toString());
				}
			} else if(localName.equalsIgnoreCase(RSS_TAG_PUBDATE)) {
				if (gravar && qtdadeDeNoticiasAdicionadas <= NOTICIAS_LIMIT) {
					// Locale.US lets English day and month names parse whatever the device locale;
					// an unparseable value is logged and the item gets a null date.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z",Locale.US);
					Date date = null;
					try {
						date = simpleDateFormat.parse(chars.toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					noticia.setData(date);
				}
			} else if(localName.equalsIgnoreCase(RSS_TAG_LINK)) {
				if (gravar && qtdadeDeNoticiasAdicionadas <= NOTICIAS_LIMIT) {		
					noticia.setUrl(chars.toString());
				}
			}
			
			// Items are added only while fewer than fifteen have been taken, so later items in the
			// feed are dropped.
			if(localName.equalsIgnoreCase(RSS_TAG_ITEM)){
				if(gravar && qtdadeDeNoticiasAdicionadas < NOTICIAS_LIMIT){
					noticias.add(noticia);
					noticia = new Noticia();
					qtdadeDeNoticiasAdicionadas++;
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// SAX may split one text node across several calls, so pieces are appended rather than
			// assigned.
			chars.append(new String(ch, start, length));
		}

		public Object parse(String url) throws SAXException,
				MalformedURLException, ParserConfigurationException,
				IOException {

			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			// o handler le localName, que so um parser com namespaces preenche
			saxParserFactory.setNamespaceAware(true);
			// entidades externas nao sao resolvidas no XML recebido
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = saxParserFactory.newSAXParser();

			URL urlServico = new URL(url);
			HttpURLConnection conexao = (HttpURLConnection) urlServico.openConnection();
			
			if(conexao != null){
					
				conexao.setUseCaches(true);
				conexao.setRequestProperty(RalratroPlazaApplication.getAPIKeyCabecalho(), RalratroPlazaApplication.getAPIKey());
				
				if(!RalratroPlazaApplication.temInternet()){
					conexao.setRequestProperty("Cache-Control", "only-if-cached");
					// Without a network the request asks only for a cached copy, accepting one up
					// to Conexao.MAX_STALE_DEFAULT seconds stale.
					conexao.addRequestProperty("Cache-Control", "max-stale="
							+ Conexao.MAX_STALE_DEFAULT);
				}
				
				BufferedInputStream entrada = null;
				try {
					entrada = new BufferedInputStream(
							conexao.getInputStream(), 8192);
					saxParser.parse(entrada, this);
				} finally {
					if (entrada != null) {
						try {
							entrada.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					conexao.disconnect();
				}
			}else{
				throw new MalformedURLException("URL retornou conex\u00e3o nula.");
			}

			
			return noticias;
		}

	}
}
