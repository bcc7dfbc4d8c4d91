package br.com.ralratro.mobitsplaza;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * DatePickerDialog with the spinner (Holo) date picker instead of the calendar, which is quicker
 * for picking a birth date decades back. The dialog theme is applied on top of the context's
 * theme, so colours set there (DatePickerStyle) still apply.
 */
public class HoloDatePickerDialog extends DatePickerDialog {

    public HoloDatePickerDialog(Context context, OnDateSetListener listener, int ano, int mes, int dia) {
        super(context, android.R.style.Theme_Holo_Light_Dialog, listener, ano, mes, dia);

        DatePicker datePicker = getDatePicker();
        // Only the spinners are shown; the calendar beside them is hidden.
        datePicker.setCalendarViewShown(false);
        datePicker.setSpinnersShown(true);
    }

}
