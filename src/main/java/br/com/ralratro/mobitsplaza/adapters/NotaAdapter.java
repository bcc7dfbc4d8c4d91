/*
 * Pages through a list of notes with one NotaFragment per note. The page count is read live from
 * the list, which is held by reference and not copied.
 */
package br.com.ralratro.mobitsplaza.adapters;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import br.com.ralratro.mobitsplaza.NotaFragment;
import br.com.ralratro.mobitsplaza.model.Nota;

import java.util.List;

public class NotaAdapter extends FragmentPagerAdapter {

    List<Nota> notas;

    public NotaAdapter(FragmentManager fm, List<Nota> notas) {
        super(fm);

        this.notas=notas;
    }

    @Override
    public int getCount() {
        return notas.size();
    }

    @Override
    public NotaFragment getItem(int position) {

        NotaFragment fragment =  NotaFragment.newInstance(notas.get(position));

        return fragment;
    }
}
