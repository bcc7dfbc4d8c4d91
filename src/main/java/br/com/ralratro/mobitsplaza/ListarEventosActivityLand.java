/*
 * Two-pane event listing that reuses the base download and, once events arrive, fills a list pane
 * and a detail pane, preselecting the event passed as "evento" in the intent or else the first
 * one. List clicks go through onEventoSelecionado, which ignores the row already marked and
 * otherwise pushes a new EventoFragment onto the back stack. The detail fragment drives the list
 * highlight and the menu flag through marcarNaLista, limparMarcacaoNaLista, atualizarMenu and
 * limparMenu, which share posicaoEventoSelecionadoAtualmente and podeUsarMenu.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ListaEventosAdapter;
import br.com.ralratro.mobitsplaza.model.Evento;

import java.util.ArrayList;

/**
 * Listagem de eventos que exibe a lista e os detalhes do evento selecionado.
 *
 */
public class ListarEventosActivityLand extends ListarEventosActivity implements
        EventoFragment.FuncoesEventoListener {

    /**
     * Event requested by the intent; replaced by its equal in the loaded list, or by the first
     * event.
     */
    protected Evento eventoInicial;
    protected int posicaoEventoSelecionadoAtualmente;
    /**
     * Flag set by atualizarMenu and cleared by limparMenu, each followed by a menu invalidation.
     */
    protected boolean podeUsarMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        podeUsarMenu = false;
        Intent intent = getIntent();
        if (intent != null) {
            eventoInicial = intent.getParcelableExtra("evento");
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public int getTipoMenu() {
        // When opened for a specific event, the screen uses the configured no-menu-with-up type.
        if (getIntent() != null && getIntent().hasExtra("evento")) {
            return getResources().getInteger(R.integer.config_sem_menu_com_up);
        }
        return super.getTipoMenu();
    }

    @Override
    public void onEventoSelecionado(Evento evento, int indicePosicao, ListaEventosAdapter adapter) {
        // Se estiver clicando no item já marcado
        if (indicePosicao == posicaoEventoSelecionadoAtualmente) {
            return;
        }

        // Storing the index first makes a second click on the same row return early.
        posicaoEventoSelecionadoAtualmente = indicePosicao;
        adapter.setSelecionado(indicePosicao);

        onEventoSelecionado(evento, indicePosicao);
    }

    /**
     * Swaps the detail pane without touching the highlight; back undoes each swap through the back
     * stack.
     */
    public void onEventoSelecionado(Evento evento, int posicao) {
        EventoFragment eventoFragment = gerarEventoFragment(evento, posicao);
        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragManager.beginTransaction();
        fragTransaction.replace(R.id.eventos_detalhes_frag,
                eventoFragment);
        // Adiciona a troca à pilha de retorno para que o botão voltar a desfaça
        fragTransaction.addToBackStack(null);

        fragTransaction.commit();
    }

    private EventoFragment gerarEventoFragment(Evento evento, int posicao) {
        EventoFragment eventoFragment =
                (EventoFragment) RalratroPlazaApplication.getRoteador()
                        .encontrarFragmentQueCorrespondeA(EventoFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("evento", evento);
        bundle.putInt("posicao", posicao);
        eventoFragment.setArguments(bundle);
        return eventoFragment;
    }

    @Override
    protected void criarFragmentsDeLista(ArrayList<Evento> eventos) {
        // Finds the intent's event by equals: with events A, B, C and B requested, indice stops at
        // 1 and row 1 is preselected; no match falls back to row 0 and the first event.
        boolean encontrou = false;
        int posicaoEventoInicial = 0;

        if (eventoInicial != null) {
            int indice = -1;
            for (Evento novoEvento : eventos) {
                indice++;
                if (novoEvento.equals(eventoInicial)) {
                    eventoInicial = novoEvento;
                    encontrou = true;
                    break;
                }
            }

            if (!encontrou) {
                eventoInicial = eventos.get(0);
            } else {
                posicaoEventoInicial = indice;
            }
        } else {
            // With no event requested and an empty list, the exception is swallowed and
            // eventoInicial stays null.
            try {
                eventoInicial = eventos.get(0);
            } catch (IndexOutOfBoundsException ignored) {}
        }
        posicaoEventoSelecionadoAtualmente = posicaoEventoInicial;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Detail and list panes are replaced in one transaction kept off the back stack.
        fragmentTransaction.replace(R.id.eventos_detalhes_frag,
                gerarEventoFragment(eventoInicial, posicaoEventoInicial));

        ListarEventosFragment lista =
                (ListarEventosFragment) RalratroPlazaApplication.getRoteador()
                        .encontrarFragmentQueCorrespondeA(ListarEventosFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(EVENTOS, eventos);
        // posicaoInicial lets the list fragment highlight and scroll to the same row the detail
        // pane shows.
        bundle.putInt("posicaoInicial", posicaoEventoInicial);
        lista.setArguments(bundle);
        fragmentTransaction.replace(R.id.eventos_lista_frag, lista);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void marcarNaLista(int posicao) {
        ListarEventosFragment fragLista =
                (ListarEventosFragment) getSupportFragmentManager().findFragmentById(R.id
                        .eventos_lista_frag);
        if (fragLista != null) {
            // Keeps the tracked index in step with the row the detail fragment marks, so clicking
            // it later is ignored.
            posicaoEventoSelecionadoAtualmente = posicao;
            fragLista.getAdapter().setSelecionado(posicao);
            fragLista.setSelection(posicao);
        }
    }

    @Override
    public void limparMarcacaoNaLista() {
        ListarEventosFragment fragLista =
                (ListarEventosFragment) getSupportFragmentManager().findFragmentById(R.id
                        .eventos_lista_frag);
        if (fragLista != null) {
            // -1 leaves no row highlighted, while the tracked index is left unchanged.
            fragLista.getAdapter().setSelecionado(-1);
        }
    }

    @Override
    public void atualizarMenu() {
        podeUsarMenu = true;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void limparMenu() {
        podeUsarMenu = false;
        supportInvalidateOptionsMenu();
    }
}
