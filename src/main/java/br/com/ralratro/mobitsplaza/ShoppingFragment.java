/*
 * Renders the first Shopping of the list that ShoppingActivity passes in the fragment arguments
 * under the SHOPPING key. onCreateView reads that list into listaShopping, inflates the layout and
 * hands the view to preencherViewShopping, which fills each field or hides its row. getShopping
 * and getShoppingAdicional pick entries from that same list, and subclasses may override them to
 * choose another entry. Picasso loads the photo and the logo asynchronously, so their final
 * visibility is set later in callbacks, after the method has returned. Phone, e-mail, site and
 * address values are also stored as view tags for the activity's click handlers.
 */
package br.com.ralratro.mobitsplaza;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.ralratro.mobitsplaza.conexao.ConexaoRalratroPlaza;
import br.com.ralratro.mobitsplaza.model.Shopping;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ShoppingFragment extends RalratroPlazaFragment {

	/**
	 * Set only in onCreateView; getShopping and getShoppingAdicional call size() on it, so they
	 * must not run before the view is created.
	 */
	private ArrayList<Shopping> listaShopping;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Arguments must be set before the view is created, as ShoppingActivity.exibirFragment
		// does with setArguments before committing the transaction.
		listaShopping = getArguments().getParcelableArrayList(ShoppingActivity.SHOPPING);

		View view = inflater.inflate(R.layout.shopping_frag, container, false);
		
		return preencherViewShopping(view);
	}

	/**
	 * Preenche a view com as informações do shopping.
	 * @param view view inflada do fragment
	 */
	protected View preencherViewShopping(final View view) {
		final ImageView imagemShopping = (ImageView)view.findViewById(R.id.foto_shopping);
		final ImageView logoShopping = (ImageView)view.findViewById(R.id.logo_shopping);
		final TextView descricaoShopping = (TextView)view.findViewById(R.id.descricao_shopping);
		final TextView enderecoShopping = (TextView)view.findViewById(R.id.endereco_shopping);
		final TextView horarioShopping = (TextView)view.findViewById(R.id.horario_shopping);
		final Button siteShopping = (Button)view.findViewById(R.id.site_shopping);
		final TextView tituloShopping = (TextView)view.findViewById(R.id.titulo_shopping);
		final Button telefoneShopping = (Button)view.findViewById(R.id.telefone_shopping);
		final Button emailShopping = (Button)view.findViewById(R.id.email_shopping);
		final ProgressBar progressBarImgShopping = (ProgressBar)view.findViewById(R.id.progressbar_img_shopping);
		final RelativeLayout layoutImgShopping = (RelativeLayout)view.findViewById(R.id.layout_img_shopping);
		final LinearLayout layoutEmailShopping = (LinearLayout)view.findViewById(R.id.layout_email_shopping);
		final LinearLayout layoutSiteShopping = (LinearLayout)view.findViewById(R.id.layout_site_shopping);		
		final LinearLayout layoutTituloShopping = (LinearLayout)view.findViewById(R.id.layout_titulo_shopping);		
		final LinearLayout layoutTelefoneShopping = (LinearLayout)view.findViewById(R.id.layout_telefone_shopping);
		final LinearLayout layoutEnderecoShopping = (LinearLayout)view.findViewById(R.id.layout_endereco_shopping);
		
		// With an empty list nothing is filled, and every view keeps the state it was inflated
		// with.
		final Shopping shopping = getShopping();
		if(shopping == null) {
			return view;
		}
		
		//Verifica se vai colocar a foto de smartphone ou a de tablet 
		String urlImagem = RalratroPlazaApplication.ehLargeScreenOuMaior() ? shopping.getUrlImagemTablet() : shopping.getUrlImagemSmartphone();		
		// The tablet or smartphone path is chosen by screen size and appended to the
		// ConexaoRalratroPlaza base URL; a null or empty path hides the whole image block instead
		// of loading.
		if(urlImagem != null && !urlImagem.isEmpty()) {
			// This background shows while the image loads; onError resets it to transparent so no
			// colored box remains.
			imagemShopping.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.fundo_imagem));
			Picasso.get().load(Uri.parse(ConexaoRalratroPlaza.getBaseUrl()+urlImagem)).into(imagemShopping, new Callback() {
				
				@Override
				public void onSuccess() {
					// Runs when the download finishes, which may be long after
					// preencherViewShopping has returned the view.
					progressBarImgShopping.setVisibility(View.GONE);
					imagemShopping.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onError(Exception e) {
					imagemShopping.setBackgroundResource(android.R.color.transparent);
					progressBarImgShopping.setVisibility(View.GONE);
				}
			});
		} else {
			layoutImgShopping.setVisibility(View.GONE);
		}
	
		//Verifica se vai colocar a logo de smartphone ou a de tablet
		String urlImagemLogoTablet = RalratroPlazaApplication.ehLargeScreenOuMaior() ? shopping.getUrlImagemLogoTablet(): shopping.getUrlImagemLogoSmartphone(); 
		if(urlImagemLogoTablet != null && !urlImagemLogoTablet.isEmpty()) {
			Picasso.get().load(Uri.parse(ConexaoRalratroPlaza.getBaseUrl()+urlImagemLogoTablet)).into(logoShopping, new Callback() {
				@Override
				public void onSuccess() {
					logoShopping.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onError(Exception e) {
					logoShopping.setBackgroundResource(android.R.color.transparent);
				}
			});
		} else {
			// Without a logo path the logo leaves the layout; with one, only onSuccess makes it
			// visible.
			logoShopping.setVisibility(View.GONE);
		}
		
		if(shopping.getDescricao() != null && !shopping.getDescricao().isEmpty()) {
			descricaoShopping.setText(shopping.getDescricao());
			descricaoShopping.setVisibility(View.VISIBLE);
		} else {
			// Only the description TextView is hidden, while address, phone and title hide their
			// wrapping layouts.
			descricaoShopping.setVisibility(View.GONE);
		}
		
		if(shopping.getEndereco() != null && !shopping.getEndereco().isEmpty()) {
			enderecoShopping.setText(shopping.getEndereco());
			enderecoShopping.setTag(shopping.getEndereco());
			layoutEnderecoShopping.setVisibility(View.VISIBLE);
		} else {
			layoutEnderecoShopping.setVisibility(View.GONE);
		}
		
		if(shopping.getTelefone() != null && !shopping.getTelefone().isEmpty()) {
			telefoneShopping.setText(shopping.getTelefone());
			// The raw value goes into the tag because ShoppingActivity.ligar dials
			// view.getTag().toString(); enviarEmail and irParaSite in that activity read tags the
			// same way.
			telefoneShopping.setTag(shopping.getTelefone());
			layoutTelefoneShopping.setVisibility(View.VISIBLE);
		} else {
			layoutTelefoneShopping.setVisibility(View.GONE);
		}
		
		if(shopping.getTitulo() != null && !shopping.getTitulo().isEmpty()) {
			tituloShopping.setText(shopping.getTitulo());
			layoutTituloShopping.setVisibility(View.VISIBLE);
		} else {
			layoutTituloShopping.setVisibility(View.GONE);
		}
		
		if(shopping.getEmail() != null && !shopping.getEmail().isEmpty()) {
			emailShopping.setText(shopping.getEmail());
			emailShopping.setTag(shopping.getEmail());
			layoutEmailShopping.setVisibility(View.VISIBLE);
		} else if(emailShopping.getText()==null || !(emailShopping.getText().length() > 0)) {
			layoutEmailShopping.setVisibility(View.GONE);
		}
		
		if(shopping.getSite() != null && !shopping.getSite().isEmpty()) {
			siteShopping.setText(shopping.getSite());
			// ShoppingActivity.irParaSite opens the URL only when this tag is a String, so without
			// it a click does nothing.
			siteShopping.setTag(shopping.getSite());
			layoutSiteShopping.setVisibility(View.VISIBLE);
		} else if(siteShopping.getText()==null || !(siteShopping.getText().length() > 0)) {
			layoutSiteShopping.setVisibility(View.GONE);
		}
		
		if(shopping.getHorarios() != null && !shopping.getHorarios().isEmpty()) {
			// Loads the font asset named by fonte_shopping_descricao from the activity's assets
			// each time this runs.
			horarioShopping.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.fonte_shopping_descricao)));
			// The bitwise OR keeps the existing paint flags and adds subpixel text positioning.
			horarioShopping.setPaintFlags(horarioShopping.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
			// API 24 added the overload that takes flags; older versions use the single-argument
			// fromHtml.
			if(Build.VERSION.SDK_INT >= 24) {
				horarioShopping.setText(Html.fromHtml(shopping.getHorarios(), Html.FROM_HTML_MODE_COMPACT));
			} else {
				horarioShopping.setText(Html.fromHtml(shopping.getHorarios()));
			}
			horarioShopping.setVisibility(View.VISIBLE);
		} else if(horarioShopping.getText()==null || !(horarioShopping.getText().length() > 0)) {
			horarioShopping.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	/**
	 * Retorna o shopping que deve ser usado para preencher a tela principal
	 */
	protected Shopping getShopping()
	{
		// Returns the first entry, or null for an empty list, which makes preencherViewShopping
		// return the view unfilled.
		if(listaShopping.size() > 0)
		{
			return listaShopping.get(0);
		}
		
		return null;
	}
	
	/**
	 * Retorna o shopping adicional
	 */
	protected Shopping getShoppingAdicional() 
	{
		// Gives the second entry: a list of size 1 yields null, size 2 or more yields index 1.
		if(listaShopping.size() > 1)
		{
			return listaShopping.get(1);
		}
		
		return null;
	}
}
