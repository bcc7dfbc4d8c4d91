/*
 * Dialog for picking a card's expiry month and year from two spinners, preselected from a
 * "validade" argument when one is given. Position 0 of each spinner is a placeholder label, so a
 * real choice means a position above 0. The OK button's click handler is replaced in onResume, so
 * a missing choice shows a toast and keeps the dialog open. Otherwise the host activity, which
 * must implement ValidadeCartaoDialogListener, is notified and can read getValidadeString before
 * the dialog is dismissed.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.util.UtilData;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ValidadeCartaoDialogFragment extends RalratroPlazaDialogFragment {
	public interface ValidadeCartaoDialogListener {
		public void onDialogPositiveClick(ValidadeCartaoDialogFragment dialog);
	}

	/**
	 * Host activity cast in onAttach; it is called only after validation passes.
	 */
	private ValidadeCartaoDialogListener mListener;
	private Spinner comboAno;
	private Spinner comboMes;
	private String erro;
	/**
	 * Argument key for an existing month/year string used to preselect the spinners.
	 */
	public static String VALIDADE = "validade";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.validade));

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View customView = inflater.inflate(R.layout.validade_cartao_dialog, null);

		List<String> listaMes = new ArrayList<String>();
		List<String> listaAno = new ArrayList<String>();

		listaMes.add(getString(R.string.mes));

		// Months are zero-padded, so 1 becomes "01", giving 01 to 12 after the placeholder.
		DecimalFormat df = new DecimalFormat("00");

		for (int i = 1; i < 13; i++) {
			listaMes.add(df.format(i));
		}

		listaAno.add(getString(R.string.ano));

		// Years run from the current year Y through Y+10, which is eleven entries after the
		// placeholder.
		int anoInicial = Calendar.getInstance().get(Calendar.YEAR);
		int anoFinal = anoInicial + 10;

		for (int i = anoInicial; i <= anoFinal; i++) {
			listaAno.add(Integer.toString(i));
		}
		comboMes = (Spinner) customView.findViewById(R.id.validade_cartao_mes);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listaMes);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		comboMes.setAdapter(dataAdapter);

		comboAno = (Spinner) customView.findViewById(R.id.validade_cartao_ano);
		dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listaAno);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		comboAno.setAdapter(dataAdapter);
		
		// Without arguments, validade stays empty and popularCombos leaves both placeholders
		// selected.
		String validade = "";
		if(getArguments() != null){
			validade = getArguments().getString(VALIDADE);
		}

		popularCombos(validade);

		builder.setView(customView)
		// Add action buttons
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ValidadeCartaoDialogFragment.this.getDialog().cancel();
					}

				});
		// Create the AlertDialog object and return it
		return builder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the DialogListener so we can send events to the host
			mListener = (ValidadeCartaoDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement ValidadeCartaoDialogListener");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// getButton returns the button only once the dialog has been created and shown, which is
		// the case by onResume but not in onCreateDialog.
		final AlertDialog dialog = (AlertDialog) getDialog();
		Button positiveButton = (Button) dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// custom dialog button on click event

				boolean encontrouErro = validadeComErro();

				if (encontrouErro) {
					Toast toast = Toast.makeText(getActivity(), erro, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM, 0, 0);
					toast.show();
					return;
				}

				// Called before dismiss, while the spinners still hold the selection that
				// getValidadeString reads.
				mListener.onDialogPositiveClick(ValidadeCartaoDialogFragment.this);

				ValidadeCartaoDialogFragment.this.getDialog().dismiss();
			}

		});
	}

	/**
	 * Each spinner left on position 0 adds its own message on a new line, so leaving both
	 * unselected gives two lines and returns true.
	 */
	private boolean validadeComErro() {
		erro = "";
		boolean encontrouErro = false;

		if (comboMes.getSelectedItemPosition() == 0) {
			erro = getString(R.string.mes_vazio);
			encontrouErro = true;
		}

		if (comboAno.getSelectedItemPosition() == 0) {

			if (!erro.equalsIgnoreCase("")) {
				erro += "\n";
			}

			erro += getString(R.string.ano_vazio);
			encontrouErro = true;
		}
		return encontrouErro;

	}

	/**
	 * Joins the displayed texts as month/year, for example "03/" followed by the four-digit year;
	 * it does not check the selection itself.
	 */
	public String getValidadeString() {
		String validade = comboMes.getSelectedItem() + "/" + comboAno.getSelectedItem();

		return validade;
	}

	/**
	 * Selects the first entry in each spinner whose text matches the month and year parsed from
	 * mesEAno, ignoring case. A value not in the lists leaves that spinner on its placeholder. A
	 * ParseException is printed and leaves both spinners unchanged, because both parses run before
	 * either loop.
	 */
	private void popularCombos(String mesEAno){
		if(mesEAno.equalsIgnoreCase(""))
			return;
		
		try {
			String mesSelecionado = UtilData.getMesDeMesEAno(mesEAno);
			String anoSelecionado = UtilData.getAnoDeMesEAno(mesEAno);
			
			for(int i = 0; i < comboMes.getCount(); i++){
				
				if(comboMes.getItemAtPosition(i).toString().equalsIgnoreCase(mesSelecionado)){
					comboMes.setSelection(i);
					break;
				}
				
			}
			
			for(int i = 0; i < comboAno.getCount(); i++){
				
				if(comboAno.getItemAtPosition(i).toString().equalsIgnoreCase(anoSelecionado)){
					comboAno.setSelection(i);
					break;
				}
				
			}
			
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

}
