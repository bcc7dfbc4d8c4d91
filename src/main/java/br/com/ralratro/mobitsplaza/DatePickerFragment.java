/*
 * Shows a date picker dialog whose starting date and allowed range come from the host activity,
 * which must implement FuncoesDatePicker. onAttach stores the activity as the listener,
 * onCreateDialog reads the current date and the min and max limits from it, and onDateSet formats
 * the chosen date as dd/MM/yyyy and hands it back only if the listener accepts it.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import br.com.ralratro.mobitsplaza.util.FuncoesDatePicker;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;

/**
 * Classe para exibir o diálogo que contem o DatePicker.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	/** Listener para as funções necessárias para preencher a data. */
	private FuncoesDatePicker mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails fast at attach time, so a host without the interface breaks here rather
		// than later in onCreateDialog or onDateSet.
		try {
			mListener = (FuncoesDatePicker) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " deve implementar FuncoesEstacionamento");
		}

	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		// Use a data de hoje como padrão.
		Calendar c = Calendar.getInstance();
		try {
			// If the listener's date cannot be parsed, c stays at today's date from
			// Calendar.getInstance().
			c = mListener.recuperarData();
		} catch (final ParseException e1) {
			e1.printStackTrace();
		}

		final int year = c.get(Calendar.YEAR);
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DAY_OF_MONTH);

		// The themed context wraps getContext(), so the dialog takes R.style.DatePickerStyle
		// instead of the activity theme.
		final Context contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.DatePickerStyle);

		final DatePickerDialog datePickerDialog = new HoloDatePickerDialog(contextThemeWrapper, this, year, month, day);

		// Limite de datas.
		datePickerDialog.getDatePicker().setMinDate(mListener.getMinDate().getTime());
		datePickerDialog.getDatePicker().setMaxDate(mListener.getMaxDate().getTime());

		return datePickerDialog;
	}

	@Override
	public void onDateSet(final DatePicker view, final int year, final int month, final int day) {
		final DecimalFormat df = new DecimalFormat("00");

		// Calendar months are zero-based, hence month + 1, and DecimalFormat "00" pads to two
		// digits: day 5 becomes "05" and month index 0 becomes "01".
		final StringBuilder textoDataNascimento = new StringBuilder().append(df.format(day)).append("/").append(df.format(month + 1)).append("/")
				.append(String.valueOf(year));

		// Valida a data.
		if (mListener.verificarDataNascimentoValida(textoDataNascimento.toString())) {
			mListener.setTextoDataNascimento(textoDataNascimento.toString());
		}
	}
}
