/*
 * Flattens sections into one list: each section takes one header position followed by its items.
 * Every position is mapped back to a section and an item before the call is forwarded to the
 * subclass hooks. Headers are reported as view type 0 and disabled, and items as type 1 and
 * enabled, so headers cannot be clicked and recycled views come back for the same kind of row.
 * Counts are recomputed from the subclass on every call, so nothing is cached between changes.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import br.com.ralratro.mobitsplaza.util.SectionIndex;

public abstract class SectionAdapter extends RalratroPlazaAdapter {

	public static final int SECTION_TYPE = 0;
	public static final int ITEM_TYPE = 1;
	
	public SectionAdapter(Context context) {
		
		super(context);
	}
	
	//RALRATRO BASE ADAPTER
	@Override
	public final int getViewTypeCount() {

		return 2;
	}
	
	@Override
	public final int getCount() {

		// Each section adds one header plus its items. For example, sections with 2, 0 and 3 items
		// give 3 + 5 = 8 positions.
		int sumaElementos = 0;
		int secaoCount = this.getSectionCount();
		
		for(int i = 0; i < secaoCount; i++) {
			
			sumaElementos += 1;
			sumaElementos += this.getItemCountForSection(i);
		}
		
		return sumaElementos;
	}
	
	@Override
	public final Object getItem(int position) {

		SectionIndex indice = this.getSectionIndex(position);
		
		if(indice != null && indice.isItem()) {
			
			return this.getItemForSection(indice.getSection(), indice.getItem());
		}
		
		return null;
	}

	@Override
	public final long getItemId(int position) {

		SectionIndex indice = this.getSectionIndex(position);
		
		if(indice != null && indice.isItem()) {

			return this.getItemIdForSection(indice.getSection(), indice.getItem());
		}
		
		return 0;
	}
	
	@Override
	public final int getItemViewType(int position) {

		SectionIndex indice = this.getSectionIndex(position);
		
		if(indice != null) {
			
			if(indice.isSection()) {
				
				return SectionAdapter.SECTION_TYPE;
			}
			else if(indice.isItem()) {
				
				return SectionAdapter.ITEM_TYPE;
			}
		}
		
		return -1;
	}

	@Override
	public boolean isEnabled(int position) {

		SectionIndex indice = this.getSectionIndex(position);
		
		if(indice != null) {
			
			if(indice.isSection()) {
				
				return false;
			}
			
			else if(indice.isItem()) {
				
				return true;
			}
		}
		
		// Positions that map to neither a header nor an item fall back to BaseAdapter's default.
		return super.isEnabled(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		SectionIndex indice = this.getSectionIndex(position);
		
		if(indice != null) {
			
			if(indice.isSection()) {
				
				return this.getSectionView(indice.getSection(), convertView, parent);
			}
			
			else if(indice.isItem()) {
				
				return this.getSectionItemView(indice.getSection(), indice.getItem(), convertView, parent);
			}
		}
		
		return null;
	}
	
	// Converte a posicao da lista em indice de secao ou de item dentro da secao
	private SectionIndex getSectionIndex(int index) {
		
		// Positions at or past the count yield null, and callers then return null, 0 or -1;
		// negative positions also end in null, since no step of the walk matches them.
		if(index >= this.getCount()) {
			
			return null;
		}
		
		int indiceAtual = 0;
		int secaoCount = this.getSectionCount();
		
		// The loop walks sections in order, and each header sits at indiceAtual. With item counts
		// 2, 0 and 3, position 0 is header 0, positions 1 and 2 are its items, 3 is header 1, 4 is
		// header 2, and position 6 resolves to section 2, item 1.
		for(int i = 0; i < secaoCount; i++) {
			
			if(index == indiceAtual) {
				
				return new SectionIndex(i);
			}
			
			indiceAtual++;
			
			int itemCountForSection = this.getItemCountForSection(i);
			
			// The inner loop is entered only when the position falls among this section's items;
			// otherwise the walk skips the whole section.
			if(index < indiceAtual + itemCountForSection) {
				
				int indiceSessaoAtual = indiceAtual;
				
				for(int j = 0; j < itemCountForSection; j++) {
					
					if(index == indiceSessaoAtual) {
						
						return new SectionIndex(i, j);
					}
					
					indiceSessaoAtual++;
				}
			}
			
			indiceAtual += itemCountForSection;
		}
		
		return null;
	}
	
	protected abstract int getSectionCount();
	
	protected abstract int getItemCountForSection(int section);
	
	protected abstract Object getItemForSection(int section, int item);
	
	protected abstract long getItemIdForSection(int section, int item);
	
	protected abstract View getSectionItemView(int section, int item, View view, ViewGroup parent);
	
	protected abstract View getSectionView(int section, View view, ViewGroup parent);
}
