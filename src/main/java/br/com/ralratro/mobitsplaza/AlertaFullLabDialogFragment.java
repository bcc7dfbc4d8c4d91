/*
 * Builds a dialog that asks the user about general offers, with three buttons whose listeners
 * write preferences and then close the dialog. Refusing and accepting both set
 * MOSTRAR_ALERTA_FULLLAB to false and store the choice under aceitarOfertasGerais. Accepting also
 * tells the hosting DestaquesActivity to start FullLab beacon monitoring. Postponing instead
 * stores the current day from GerenciadorFullLab under MAIS_TARDE_ALERTA in the app's private
 * preferences file.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.ralratro.mobitsplaza.beaconfulllab.GerenciadorFullLab;
import br.com.ralratro.mobitsplaza.componente.ButtonCustomFont;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

public class AlertaFullLabDialogFragment extends RalratroPlazaDialogFragment {

  /**
   * Kept so the anonymous click listeners can dismiss this fragment.
   */
  DialogFragment thisDialog = this;

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.ofertas_beacon_dialog, null);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    ButtonCustomFont botaoNao = dialogView.findViewById(R.id.fulllab_botao_nao);
    ButtonCustomFont botaoMaisTarde = dialogView.findViewById(R.id.fulllab_botao_mais_tarde);
    ButtonCustomFont botaoProximo = dialogView.findViewById(R.id.fulllab_botao_proximo);

    botaoNao.setOnClickListener(recusar());
    botaoMaisTarde.setOnClickListener(maisTarde());
    botaoProximo.setOnClickListener(aceitar());
    builder.setView(dialogView);

    AlertDialog alertDialog = builder.create();
    // Touching outside does not close the dialog, so the buttons are the intended way out; the
    // back key can still cancel it.
    alertDialog.setCanceledOnTouchOutside(false);

    return alertDialog;
  }

  @Override public void onResume() {
    super.onResume();
    AnalyticsUtils.sendScreenView(getActivity(), getString(R.string.ga_ofertas_gerais_beacon));
  }

  private View.OnClickListener recusar() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GerenciadorFullLab.salvarBooleanPreference(getContext(), "MOSTRAR_ALERTA_FULLLAB", false);
        GerenciadorFullLab.salvarBooleanPreference(getContext(), "aceitarOfertasGerais", false);
        thisDialog.dismiss();
      }
    };
  }

  private View.OnClickListener maisTarde() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Written straight to the shared_pref_prefix file because the value is a day string, not a
        // boolean; apply saves it asynchronously.
        final SharedPreferences sharedPref = getActivity().getSharedPreferences(getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("MAIS_TARDE_ALERTA", GerenciadorFullLab.recuperarDiaAtual());
        editor.apply();
        thisDialog.dismiss();
      }
    };
  }

  private View.OnClickListener aceitar() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GerenciadorFullLab.salvarBooleanPreference(getContext(), "MOSTRAR_ALERTA_FULLLAB", false);
        GerenciadorFullLab.salvarBooleanPreference(getContext(), "aceitarOfertasGerais", true);
        // The cast requires the host activity to be a DestaquesActivity; any other host throws
        // ClassCastException here.
        DestaquesActivity destaquesActivity = (DestaquesActivity) getActivity();
        destaquesActivity.iniciarMonitoramentoBeaconsFullLab();
        thisDialog.dismiss();
      }
    };
  }

}
