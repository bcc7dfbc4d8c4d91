/*
 * Social media screen. onCreate builds a fixed list of four networks, each with a name from string
 * resources and an icon, and hands it to ListarMidiasSociaisFragment as a Parcelable list. When a
 * row is tapped, the fragment calls back here. The name is compared case-insensitively with the
 * same string resources, and the matching abrir method runs. MidiaSocial is the Parcelable item
 * that carries the name and icon through the fragment arguments.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ListaMidiasSociaisAdapter;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

import java.util.ArrayList;

public class ListarMidiasSociaisActivity extends RalratroPlazaFragmentActivity implements ListarMidiasSociaisFragment.OnMidiaSocialSelecionadaListener {
	
	/**
	 * Argument key read by ListarMidiasSociaisFragment through this same constant.
	 */
	public static final String SOCIAIS = "midias_sociais";
	
	private ArrayList<MidiaSocial> midiasSociais;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.lista_midias_sociais);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
		
    	midiasSociais = new ArrayList<MidiaSocial>();
    	preencherLista(midiasSociais);
    	exibirLista(midiasSociais);

    }
	
	@Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.sendScreenView(this, getApplication().getString(R.string.ga_social));
    }
	
	
	// ListarMidiasSociaisFragment.OnMidiaSocialSelecionadaListener
	
	@Override
	public void onMidiaSocialSelecionada(MidiaSocial midiaSocial, int position, ListaMidiasSociaisAdapter adapter) {
		
		// Names come from the same resources as the list, so each row matches its own branch; a
		// name that matches none does nothing.
		if (midiaSocial.nome.equalsIgnoreCase(getResources().getString(R.string.social_facebook))) {
			
			abrirFacebook();
			
		} else if (midiaSocial.nome.equalsIgnoreCase(getResources().getString(R.string.social_twitter))) {
			
			abrirTwitter();
			
		} else if (midiaSocial.nome.equalsIgnoreCase(getResources().getString(R.string.social_instagram))) {
			
			abrirInstagram();
			
		} else if (midiaSocial.nome.equalsIgnoreCase(getResources().getString(R.string.social_pinterest))) {
			
			abrirPinterest();
			
		} 
		
	}


	// Métodos privados
	
	private void preencherLista(ArrayList<MidiaSocial> midiasSociais) {
		
		// The list order follows the order in which items are added here.
		midiasSociais.add(new MidiaSocial(getString(R.string.social_facebook), R.drawable.ico_facebook));
		midiasSociais.add(new MidiaSocial(getString(R.string.social_twitter), R.drawable.ico_twitter));
		midiasSociais.add(new MidiaSocial(getString(R.string.social_instagram), R.drawable.ico_instagram));
		midiasSociais.add(new MidiaSocial(getString(R.string.social_pinterest), R.drawable.ico_pinterest));
		
	}
	
	private void exibirLista(ArrayList<MidiaSocial> midiasSociais) {
		
		ListarMidiasSociaisFragment listaFragment = new ListarMidiasSociaisFragment();
    	Bundle bundle = new Bundle();
    	bundle.putParcelableArrayList(SOCIAIS, midiasSociais);
    	listaFragment.setArguments(bundle);
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.midias_sociais_lista_frag, listaFragment);

		// Plain commit: this runs in onCreate, before any state is saved.
		transaction.commit();
		
	}
	
	// Classes
	
    public static class MidiaSocial implements Parcelable {
    	
		/**
		 * Display name, which also decides the action in onMidiaSocialSelecionada.
		 */
		public String nome;
    	public int resourceImagem;
    	
    	public MidiaSocial(String nome, int resourceImagem) {
    		this.nome = nome;
    		this.resourceImagem = resourceImagem;
    	}
    	
    	/**
    	 * Rebuilds an item from a Parcel; readFromParcel must read in the order writeToParcel
    	 * writes, a string and then an int.
    	 */
    	public MidiaSocial (Parcel in) {
            readFromParcel(in);
        } 

    	/**
    	 * Used by the Bundle to rebuild items when the fragment reads its argument list.
    	 */
    	public static final Creator<MidiaSocial> CREATOR = new Creator<MidiaSocial>() {
            public MidiaSocial createFromParcel(Parcel in) {
                return new MidiaSocial(in);
            }

            public MidiaSocial[] newArray(int size) {
                return new MidiaSocial[size];
            }
        };
    	
        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel out, int flags) {
            out.writeString(nome);
            out.writeInt(resourceImagem);
        }

        private void readFromParcel(Parcel in) {
        	nome = in.readString();
        	resourceImagem = in.readInt();
        }
    	
    }

}
