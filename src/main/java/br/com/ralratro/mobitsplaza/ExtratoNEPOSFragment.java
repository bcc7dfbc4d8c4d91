/*
 * Lists NEPOS receipts as a single-choice list and forwards taps to the host activity. The list
 * and an optional posicaoInicial arrive in the arguments bundle. onCreate builds and installs the
 * adapter, onResume scrolls to the starting row on the first resume only, and onAttach checks that
 * the host implements OnReciboSelecionadoListener.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.ExtratoNEPOSAdapter;
import br.com.ralratro.mobitsplaza.model.ReciboNEPOS;

import java.util.ArrayList;

public class ExtratoNEPOSFragment extends RalratroPlazaListFragment {

  private ExtratoNEPOSAdapter adapter;
  private OnReciboSelecionadoListener mListener;
  private int posicaoInicial;
  private boolean primeiraVezResume;

  public ExtratoNEPOSFragment() {
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    Bundle b=getArguments();
    // Requires arguments holding the list under ExtratoNEPOSActivity.EXTRATO; a missing bundle
    // fails here.
    ArrayList<ReciboNEPOS> ingressos=b.getParcelableArrayList(ExtratoNEPOSActivity.EXTRATO);
    // -1 is the default and means no row is preselected or scrolled to.
    posicaoInicial=b.getInt("posicaoInicial",-1);
    
    adapter=getExtratoAdapter(ingressos);

    if (posicaoInicial!=-1) {
      adapter.setSelecionado(posicaoInicial);
    }    
    
    primeiraVezResume=true;
    
    // Installed before the view exists; ListFragment applies the adapter once the list view is
    // created.
    listar();
  }  
  
  @Override
  public void onResume() {
    super.onResume();

    getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    // Scrolling happens only on the first resume, so coming back from a receipt keeps the current
    // scroll position.
    if (primeiraVezResume) {
      if (posicaoInicial!=-1) {
        setSelection(posicaoInicial);
      }
      
      primeiraVezResume=false;
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
    View v=inflater.inflate(R.layout.extrato_frag, container, false);

    ListView lista=(ListView)v.findViewById(android.R.id.list);
    // android.R.id.list is the id ListFragment uses to find its list.
    lista.setScrollingCacheEnabled(false);
    
    return(v);
  }
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // Throws at attach time if the host does not implement the selection listener.
      mListener=(OnReciboSelecionadoListener)activity;
    } 
    catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement OnFilmeSelecionadoListener");
    }
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l,v,position,id);
    ReciboNEPOS ingresso=adapter.getItem(position);
    
    // The receipt, its position and the adapter are passed to the host, which opens the detail
    // screen.
    mListener.onReciboSelecionado(ingresso, position, adapter);
  }

  public interface OnReciboSelecionadoListener {
    public void onReciboSelecionado(ReciboNEPOS pagamento,
                                    int posicao, ExtratoNEPOSAdapter adapter);
  }

  public void listar() {
    setListAdapter(adapter);
  }
  
  public ExtratoNEPOSAdapter getAdapter() {
    return(adapter);
  }
  
  /**
   * Protected so a subclass can provide another adapter.
   */
  protected ExtratoNEPOSAdapter getExtratoAdapter(ArrayList<ReciboNEPOS> recibos) {
    return new ExtratoNEPOSAdapter(getActivity(), recibos);
  }
}
