/*
 * Binds coupon rows showing description, store name, a public campaign tag, a sold-out marker and
 * a thumbnail fetched by Picasso. The full list `cupons` is the input to both filters, and each
 * filter's result replaces `cuponsFiltrados`, which is the list that getCount, getItem and getView
 * read. The category filter keeps only coupons whose category name equals the input, ignoring
 * case. The text search keeps coupons whose description, category, store name or public campaign
 * name contains the input. After a filter publishes, the list is redrawn and an activity
 * implementing OnCuponsFiltrados is notified; setSelecionada moves the highlighted row.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ListarCuponsActivity;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.conexao.ConexaoRalratroPlaza;
import br.com.ralratro.mobitsplaza.model.CampanhaCupom;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.Loja;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ListaCuponsAdapter extends RalratroPlazaAdapter implements Filterable {

    /**
     * Interface notificada quando os cupons são filtrados
     */
    public interface OnCuponsFiltrados {
        /**
         * Called from publishResults of both filters, after the new list is in place and
         * notifyDataSetChanged has been issued.
         */
        void onCuponsFiltrados();
    }

    /**
     * Enumeração com os tipos de filtro possíveis
     */
    public enum TipoFiltro {
        /**
         * filtrar maps CATEGORIA to getFilter and BUSCA to getSearchFilter.
         */
        CATEGORIA, BUSCA
    }

    private Activity activity;

    /**
     * Unfiltered source list; both filters always read from it, so filters never narrow an earlier
     * filter's result.
     */
    private List<Cupom> cupons;

    /**
     * Starts as the same reference as cupons and is replaced by each published filter result; an
     * empty constraint sets it back to cupons itself.
     */
    private List<Cupom> cuponsFiltrados;

    /**
     * Assigned only when the activity implements OnCuponsFiltrados; otherwise it stays null.
     */
    private OnCuponsFiltrados listener;

    /**
     * When true, both the store name and the campaign tag are hidden on every row.
     */
    private boolean veioDaLoja;

	protected LayoutInflater inflater;
	
	protected Cupom cupomSelecionado;
	
	/**
	 * Highlighted position within cuponsFiltrados, not within cupons; -1 highlights nothing
	 * because no row has that position.
	 */
	protected int selecionada;

	/**
	 * Matched by exact fully qualified class name, so renaming or moving either campaign activity
	 * makes this false and the campaign tag reappears there.
	 */
	private boolean isCampanhaActivity;

	@SuppressWarnings("unused")
	protected class ViewHolder {
		
		public TextView titulo;
		public TextView loja;
		public ImageView imagem;
		public ImageView imagemFundo;
		public TextView tag;
		public ImageView imagemEsgotado;
		public FrameLayout fundoThumbEsmaecido;
		
		public ViewHolder (View view) {
			imagem = (ImageView) view.findViewById(R.id.imagem);
			imagemFundo = (ImageView) view.findViewById(R.id.imagem_fundo);
			titulo = (TextView) view.findViewById(R.id.titulo);
			loja = (TextView) view.findViewById(R.id.loja);
            tag = (TextView) view.findViewById(R.id.tag);
			imagemEsgotado = (ImageView) view.findViewById(R.id.imagem_esgotado);
			fundoThumbEsmaecido = (FrameLayout) view.findViewById(R.id.fundo_esmaecido);
		}
		
	}

	public ListaCuponsAdapter(Activity activity, List<Cupom> cupons) {
		this(activity, cupons, false);
	}
	
	public ListaCuponsAdapter(Activity activity, List<Cupom> cupons, boolean veioDaLoja) {
		super(activity);
		this.veioDaLoja = veioDaLoja;
		this.cupons = cupons;
		this.cuponsFiltrados = cupons;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		selecionada = -1;
		if (activity instanceof OnCuponsFiltrados) {
            listener = (OnCuponsFiltrados) activity;
		}

        isCampanhaActivity = activity.getComponentName().getClassName().equals("br.com.ralratro.mobitsplaza.ListarCuponsCampanhaActivity") ||
                activity.getComponentName().getClassName().equals("br.com.ralratro.mobitsplaza.ListarCuponsCampanhaActivityLand");
	}

	@Override
	public int getCount() {
		return cuponsFiltrados.size();
	}

	@Override
	public Object getItem(int position) {
		return cuponsFiltrados.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		ViewHolder holder = null;
		// A recycled view without a ViewHolder tag is treated like no view and a fresh cell is
		// inflated.
		if (convertView == null || convertView.getTag() == null) {
			
			convertView = inflater.inflate(R.layout.lista_cupons_celula, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Cupom cupom = (Cupom) getItem(position);
		
		preencherThumb(holder, cupom);
		holder.titulo.setText(cupom.getDescricao());

        if (veioDaLoja) {
			holder.loja.setVisibility(View.GONE);
        } else if (cupom.getLoja() != null) {
            holder.loja.setText(cupom.getLoja().getNome());
            holder.loja.setVisibility(View.VISIBLE);
        } else {
			holder.loja.setVisibility(View.GONE);
		}

        if (cupom.getDescricao() != null) {
            holder.titulo.setText(cupom.getDescricao());
        }

        // The tag appears only if all five conditions hold, for example a public campaign with a
        // non-empty name, shown neither inside a campaign activity nor from a store screen.
        if (cupom.getCampanhaCupom() != null && !cupom.getCampanhaCupom().getNome().isEmpty() && cupom.getCampanhaCupom().isPublica() && !isCampanhaActivity && !veioDaLoja) {
            holder.tag.setText(cupom.getCampanhaCupom().getNome());
            holder.tag.setVisibility(View.VISIBLE);
        } else {
            holder.tag.setVisibility(View.GONE);
        }

		if (cupom.isEsgotado()) {
			holder.imagemEsgotado.setVisibility(View.VISIBLE);
		} else {
			holder.imagemEsgotado.setVisibility(View.GONE);
		}

		// Every branch resets visibility or background, so a recycled cell never keeps the
		// previous row's state.
		if (position == selecionada) {
			colorirFundo(convertView);
			
		} else {
			restaurarFundo(convertView);
		}
		
		return convertView;
	}

	/**
	 * Resets the background and dim overlay before loading, because a recycled holder may still
	 * show the previous coupon. The URL is the server base URL concatenated with the coupon's
	 * image path. On success, sold-out coupons get the dim overlay and the fundo_imagem
	 * background. On error, the overlay appears only when the image path is non-empty and the
	 * coupon is sold out.
	 */
	protected void preencherThumb(final ViewHolder holder, final Cupom cupom) {
		holder.imagem.setBackgroundResource(android.R.color.transparent);
		holder.fundoThumbEsmaecido.setVisibility(View.GONE);
		Picasso.get().load(Uri.parse(ConexaoRalratroPlaza.getBaseUrl() + cupom.getUrlImagem())).into(holder.imagem, new Callback() {
			@Override
			public void onSuccess() {
				if (cupom.isEsgotado()) {
                    holder.fundoThumbEsmaecido.setVisibility(View.VISIBLE);
				} else {
					holder.fundoThumbEsmaecido.setVisibility(View.GONE);
				}
				holder.imagem.setBackgroundResource(R.color.fundo_imagem);
			}

			@Override
			public void onError(Exception ex) {
				if (!cupom.getUrlImagem().isEmpty() && cupom.isEsgotado()) {
                    holder.fundoThumbEsmaecido.setVisibility(View.VISIBLE);
				} else {
					holder.fundoThumbEsmaecido.setVisibility(View.GONE);
				}
				holder.imagem.setBackgroundResource(android.R.color.transparent);
			}
		});
	}

	/**
	 * Filtro por categoria
	 * @return retorna o objeto Filter
     */
	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				//Caso do filtro ser nulo ou vazio
				if (constraint == null || constraint.length() == 0) {
					// An empty or null input returns the full list itself as the result, undoing
					// any category filter.
					results.count = cupons.size();
					results.values = cupons;
				} else {
					List<Cupom> resultadoFiltrado = new ArrayList<>();
					for (int i = 0; i < cupons.size(); i++) {
						Cupom cupomAtual = cupons.get(i);
						String filtro = constraint.toString().toLowerCase();
						// Equality, not substring: input "moda" matches category "Moda" but not
						// "Moda Feminina". A null category becomes "" and so never matches a
						// non-empty input.
						String nomeCategoria = cupomAtual.getCategoriaNome() != null ? cupomAtual.getCategoriaNome().toLowerCase() : ""; //Caso em que a categoria está nula na lista de cupons
						if (nomeCategoria.equals(filtro)) {
							resultadoFiltrado.add(cupomAtual);
						}
					}
					results.count = resultadoFiltrado.size();
					results.values = resultadoFiltrado;
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				cuponsFiltrados = (List<Cupom>) results.values;
				//Atualiza a lista
				notifyDataSetChanged();
				//Informa para a activity que os cupons foram filtrados
				if (activity instanceof OnCuponsFiltrados) {
					listener.onCuponsFiltrados();
				}
			}
		};
	}
	
	/**
	 * Filtro de busca por texto
	 * @return retorna o objeto Filter
	 */
	private Filter getSearchFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Substring match on lowercased fields: "cal" keeps a coupon whose store name is
                // "Calçados Centro", even if its description and category lack it.
                if (constraint != null && constraint.length() != 0) {
                    List<Cupom> resultadoFiltrado = new ArrayList<>();
                    String filtro = constraint.toString().toLowerCase();
                    for (Cupom cupomAtual : cupons) {
						String descricao = cupomAtual.getDescricao();
						String categoria = cupomAtual.getCategoriaNome();
                        Loja loja = cupomAtual.getLoja();
						String nomeCampanha = "";

                        descricao = descricao != null ? descricao : "";
                        categoria = categoria != null ? categoria : "";
                        String nomeLoja =loja == null ? "" : loja.getNome() ;
						nomeLoja = nomeLoja != null ? nomeLoja : "";

                        CampanhaCupom campanha = cupomAtual.getCampanhaCupom();
                        // Campaign names are searchable only for public campaigns, the same ones
                        // that can show a tag in getView.
                        if (campanha != null && campanha.isPublica()) {
                            nomeCampanha = campanha.getNome();
                            nomeCampanha = nomeCampanha != null ? nomeCampanha : "";
                        }

                        if (descricao.toLowerCase().contains(filtro) ||
                                categoria.toLowerCase().contains(filtro) ||
                                nomeLoja.toLowerCase().contains(filtro) ||
								nomeCampanha.toLowerCase().contains(filtro)) {
                            resultadoFiltrado.add(cupomAtual);
                        }
                    }
                    results.count = resultadoFiltrado.size();
                    results.values = resultadoFiltrado;
                } else {
                    results.count = cupons.size();
                    results.values = cupons;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                cuponsFiltrados = (ArrayList<Cupom>) results.values;
                notifyDataSetChanged();
                //Se a lista filtrada estiver vazia, exibe texto de item não encontrado
                if (activity instanceof ListarCuponsActivity) {
                    if (results.count == 0) {
                        ((ListarCuponsActivity) activity).exibirMensagemNaoEncontrado();
                    } else {
                        ((ListarCuponsActivity) activity).esconderMensagemNaoEncontrado();
                    }
                }
                //Informa para a activity que uma nova lista foi gerada
                if (activity instanceof OnCuponsFiltrados) {
                    listener.onCuponsFiltrados();
                }
            }
        };
	}

    /**
     * Escolhe o filtro desejado
     * @param input parâmetro de entrada no filtro
     * @param filtro filtro a ser executado
     */
	public void filtrar(CharSequence input, TipoFiltro filtro) {
		switch (filtro) {
			case CATEGORIA:
				getFilter().filter(input);
				break;
			case BUSCA:
				getSearchFilter().filter(input);
				break;
			default:
				break;
		}
	}

	/**
	 * Redraws so the old row loses and the new row gains the highlight; pass -1 to clear it.
	 */
	public void setSelecionada(int selecionada) {
		this.selecionada = selecionada;
		this.notifyDataSetChanged();
	}
	
}
