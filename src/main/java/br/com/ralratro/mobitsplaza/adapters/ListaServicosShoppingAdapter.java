/*
 * Turns a list of shopping services into the rows of a sectioned list. The base class asks for
 * section and contact counts and for row views, and this adapter fills one header per service and
 * one button per contact. Header rows hide blank fields and load the service image from its URL.
 * Contact rows set their divider, icon and text, and on click log an analytics event, then dial,
 * open the WhatsApp screen, compose an e-mail or open a URL depending on the contact type. The
 * service list is held by reference, so addAll and clear change the same list the counts are read
 * from.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.RalratroPlazaFragmentActivity;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.WhatsAppActivity;
import br.com.ralratro.mobitsplaza.model.ServicoShopping;
import br.com.ralratro.mobitsplaza.util.MetodosCompartilhados;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows each service as a section header followed by one row per contact of that service. The
 * context must be a RalratroPlazaFragmentActivity, since both the item rows and their click handler
 * cast it.
 */
public class ListaServicosShoppingAdapter extends SectionAdapter {

	protected Context context;
	protected List<ServicoShopping> servicos;
	protected LayoutInflater inflater;
	protected int selecionado;
	protected MetodosCompartilhados metodosCompartilhados;

	//CONSTRUTOR
	public ListaServicosShoppingAdapter(Context context, List<ServicoShopping> servicos) {

		super(context);
		
		this.context = context;
		this.servicos = servicos;
		// One inflater serves both the header layout and the contact layout.
		this.inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.selecionado=-1;
	}

	//secao do cabecalho
	@Override
	protected int getSectionCount() {
		
		return this.servicos.size();
	}
	
	//secao dos items
	@Override
	protected int getItemCountForSection(int section) {

		// Sections map one to one onto services, and a section's item count is the size of its
		// contact list, so a service with no contacts shows a header with no rows beneath it.
		ServicoShopping servico = servicos.get(section);
		
		return servico.getListaContatosServico().size();
	}
	
	@Override
	protected Object getItemForSection(int section, int item) {

		ServicoShopping servico = this.servicos.get(section);
		return servico.getListaContatosServico().get(item);
	}
	
	@Override
	protected long getItemIdForSection(int section, int item) {

		return 0;
	}
	
	//SECAO DO CABECALHO
	@Override
	protected View getSectionView(int position, View convertView, ViewGroup parent) {
		
		View retorno = null;	

		ServicoShopping s = this.servicos.get(position);
		
		ViewHolderSecao holder;
		
		// A recycled view without a tag is inflated anew. Because the base class reports separate
		// view types for headers and items, a recycled view reaching this method comes from a
		// header row, which is why the cast to ViewHolderSecao matches.
		if(convertView == null || convertView.getTag() == null) {
			
			retorno = this.inflater.inflate(R.layout.servicos_shopping_celula, null);
			
			holder = new ViewHolderSecao(retorno);
			
			retorno.setTag(holder);
		} 
		else {
		
			retorno = convertView;
			holder = (ViewHolderSecao) retorno.getTag();
		}
		
		// The divider views are looked up by resource name in the holder, so a layout may lack
		// them; they are then null and these blocks are skipped.
		if(holder.divisorTopo != null) {
			if(position == 0) { //primeiro item da lista (nao adicionar o divisor)
				holder.divisorTopo.setVisibility(View.GONE);
			}
			else {
				holder.divisorTopo.setVisibility(View.VISIBLE);				
			}
		}
		
		if(holder.ultimoDivisor != null) {
			//quando nao houver nenhum telefone no ultimo servico adicionar Divisor
			if(s.getListaContatosServico().size() == 0) {
				if(position == this.servicos.size()-1) { //ultima linha
					holder.ultimoDivisor.setVisibility(View.VISIBLE);
				}
				else {
					holder.ultimoDivisor.setVisibility(View.GONE);
				}
			}
			else {
				holder.ultimoDivisor.setVisibility(View.GONE);
			}
		}

		// A null or empty URL hides the image. Otherwise Picasso scales the image to fit inside
		// the view and shows a transparent color if loading fails.
		if(s.getUrlImagem() != null && !s.getUrlImagem().isEmpty()) {
			Picasso.get().load(s.getUrlImagem()).fit().centerInside().error(android.R.color.transparent).into(
					holder.imagem);
			holder.imagem.setVisibility(View.VISIBLE);
		}
		else {
			holder.imagem.setVisibility(View.GONE);				
		}

		if(s.getTitulo() != null && !s.getTitulo().isEmpty()) {
			holder.titulo.setText(s.getTitulo());
			holder.titulo.setVisibility(View.VISIBLE);				
		}
		else {
			holder.titulo.setVisibility(View.GONE);				
		}

		if(s.getDescricao() != null && !s.getDescricao().isEmpty()) {

			// The description is parsed as HTML; from API 24 on, the variant with compact mode is
			// used, and older versions use the single-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				holder.descricao.setText(Html.fromHtml(s.getDescricao(), Html.FROM_HTML_MODE_COMPACT ));

			} else {
				holder.descricao.setText(Html.fromHtml(s.getDescricao()));
			}
			holder.descricao.setVisibility(View.VISIBLE);				
		}
		else {
			holder.descricao.setVisibility(View.GONE);				
		}

		if(s.getLocalizacao() != null && !s.getLocalizacao().isEmpty()) {
			holder.localizacao.setText(s.getLocalizacao());
			holder.localizacao.setVisibility(View.VISIBLE);				
		}
		else {
			holder.localizacao.setVisibility(View.GONE);				
		}
		
		return retorno;
	}
	
	//SECAO DOS ITENS
	@Override
	public View getSectionItemView(final int sectionPosition, int itemPosition, View convertView,
			final ViewGroup parent) {
	
		View retorno = null;	
		Button itemBotao;
		
		// The contact is found from the section and item positions and is final so that the click
		// listener can capture it.
		final ServicoShopping.Contato s =  this.servicos.get(sectionPosition).getListaContatosServico().get(itemPosition);

		metodosCompartilhados = new MetodosCompartilhados((Activity)context);

		ViewHolder holder;
		
		if(convertView == null || convertView.getTag() == null) {
			
			retorno = this.inflater.inflate(R.layout.contatos_servicos_celula, null);
			
			holder = new ViewHolder(retorno);
			
			retorno.setTag(holder);
		} 
		else {
		
			retorno = convertView;
			holder = (ViewHolder) retorno.getTag();
		}
		
		if(holder.ultimoContatoDivisor != null) {
			// Only the last contact of the last service shows the divider. For example, with three
			// services where the last has two contacts, only section 2, item 1 shows it.
			if(itemPosition == (this.servicos.get(sectionPosition).getListaContatosServico().size() -1) && sectionPosition==this.servicos.size()-1) { //ultima linha que deve ter o divisor
				holder.ultimoContatoDivisor.setVisibility(View.VISIBLE);
			}
			else {
				holder.ultimoContatoDivisor.setVisibility(View.GONE);				
			}
		}
		
		itemBotao = holder.botao; 
		// The contact's drawable resource goes left of the text; the zeros leave the other sides
		// empty.
		itemBotao.setCompoundDrawablesWithIntrinsicBounds(s.getImagemResource(), 0, 0, 0 );
		itemBotao.setText(s.getDescricao());
		// The listener is set again on every bind so that a recycled button acts on the contact of
		// its current row.
		itemBotao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				final RalratroPlazaFragmentActivity ralratroPlazaActivity;
				ralratroPlazaActivity = (RalratroPlazaFragmentActivity) context;

				Bundle params = new Bundle();
				// Every click records the category first; each text passes through truncarFirebase
				// before it is logged.
				params.putString("categoria", ralratroPlazaActivity.truncarFirebase(context.getString(R.string.ga_servicos_do_shopping)));

				// 1 = telefone, 2 = WhatsApp, 3 = e-mail, 4 = url
				switch (s.getTipoContato()) {
					case 1:
						params.putString("aplicativo", ralratroPlazaActivity.truncarFirebase(context.getString(R.string.ga_telefone)));
						ralratroPlazaActivity.getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);
						metodosCompartilhados.ligarParaNumero(s.getDescricao());
						break;
					case 2:
						params.putString("aplicativo", ralratroPlazaActivity.truncarFirebase(context.getString(R.string.ga_whatsapp)));
						ralratroPlazaActivity.getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);

						// The WhatsApp screen class is taken from the router's match for
						// WhatsAppActivity, and the contact's description is passed to it as the
						// phone number under "telefone".
						Intent i = new Intent(context, RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(WhatsAppActivity.class, true).getClass());
						i.putExtra("telefone", s.getDescricao());
						context.startActivity(i);
						break;
					case 3:
						params.putString("aplicativo", ralratroPlazaActivity.truncarFirebase(context.getString(R.string.ga_email)));
						ralratroPlazaActivity.getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);
						metodosCompartilhados.enviarEmail(s.getDescricao(), "", "");
						break;
					case 4:
						// URL contacts log under a different key and event name, and open getUrl
						// rather than the description used by the other types.
						params.putString("mini_browser", ralratroPlazaActivity.truncarFirebase(context.getString(R.string.ga_sucesso_sim)));

						ralratroPlazaActivity.getmFirebaseAnalytics().logEvent("abrir_navegador", params);
						metodosCompartilhados.abrirUrl(s.getUrl());
						break;
					// Unknown contact types log nothing and open nothing.
					default:
						break;
				}
				
			}
		});

		// WhatsApp buttons are disabled when the app is missing. The else branch re-enables a
		// recycled button that an earlier row may have disabled.
		if (s.getTipoContato() == 2 && !metodosCompartilhados.isWhatsappInstalado()) {
			itemBotao.setEnabled(false);
		}
		else {
			itemBotao.setEnabled(true);
		}
		
		return retorno;
	}
	
	protected class ViewHolderSecao {
		
		public View divisorTopo;
		public View ultimoDivisor;
		public ImageView imagem;
		public TextView titulo;
		public TextView descricao;
		public TextView localizacao;
		
		public ViewHolderSecao(View view) {
			
			// getIdentifier returns 0 when the layout resources have no id with this name, so the
			// optional divider stays null.
			int id = context.getResources().getIdentifier("divisor_servico_shopping", "id", context.getPackageName());
			
			if(id != 0) {
				divisorTopo = view.findViewById(id);			
			}
			
			id = context.getResources().getIdentifier("ultimo_divisor_servico_shopping", "id", context.getPackageName());

			if(id != 0) {
				ultimoDivisor = view.findViewById(id);			
			}
			
			this.imagem = (ImageView)view.findViewById(R.id.imagem_servico_shopping);
			this.titulo = (TextView)view.findViewById(R.id.titulo_servico_shopping);
			this.descricao = (TextView)view.findViewById(R.id.descricao_servico_shopping);
			// The typeface is loaded from the asset path named in a string resource each time a
			// header holder is created; the subpixel flag is added to the existing paint flags.
			Typeface typeface=Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.fonte_servico_descricao));
			descricao.setTypeface(typeface);
			descricao.setPaintFlags(descricao.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

			this.localizacao = (TextView)view.findViewById(R.id.localizacao_servico_shopping);
		}
		
	}
	
	protected class ViewHolder {
		
		public Button botao;
		public View ultimoContatoDivisor;
		
		public ViewHolder(View view) {
			// getIdentifier returning 0 leaves the divider null, which the binding code checks
			// before using it.
			this.botao = (Button)view.findViewById(R.id.botao_contato_servico);
			
			int id = context.getResources().getIdentifier("ultimo_divisor_contato_servico_shopping", "id", context.getPackageName());

			if(id != 0) {
				ultimoContatoDivisor = view.findViewById(id);			
			}
		}
	}

	/**
	 * New services join the same list that counts and positions are read from.
	 */
	public void addAll(List<? extends ServicoShopping> newList) {
		servicos.addAll(newList);
	}

	public void clear() {
		servicos.clear();
	}
}
