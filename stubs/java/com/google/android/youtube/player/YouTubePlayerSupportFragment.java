// Stand-in for the YouTube Android Player API, which no registry serves here: a fragment that
// shows a YouTube video player.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Shows a plain text view naming the cued video instead of playing it. Tapping the view plays
 * or pauses, which reaches the playback listener. initialize reports back once the fragment has
 * started (at once if it already has): success with a player, or DEVELOPER_KEY_INVALID for an
 * empty key. A fragment recreated from saved state reports wasRestored with its video still cued.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private static final String ESTADO_VIDEO = "youtube_video_id";

    private String chave;
    private YouTubePlayer.OnInitializedListener ouvinte;
    private boolean restaurado;
    private boolean iniciado;
    private String videoId;
    private boolean tocando;
    private YouTubePlayer.PlaybackEventListener ouvinteReproducao;
    private TextView texto;

    private final YouTubePlayer player = new YouTubePlayer() {
        @Override
        public void cueVideo(String id) {
            videoId = id;
            tocando = false;
            atualizarTexto();
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            ouvinteReproducao = listener;
        }
    };

    public YouTubePlayerSupportFragment() {
    }

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.chave = developerKey;
        this.ouvinte = listener;
        if (iniciado) {
            informarInicializacao();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString(ESTADO_VIDEO) != null) {
            videoId = savedInstanceState.getString(ESTADO_VIDEO);
            restaurado = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        texto = new TextView(inflater.getContext());
        texto.setGravity(Gravity.CENTER);
        texto.setMinHeight((int) (180 * inflater.getContext().getResources().getDisplayMetrics().density));
        texto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alternarReproducao();
            }
        });
        atualizarTexto();
        return texto;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!iniciado) {
            iniciado = true;
            informarInicializacao();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ESTADO_VIDEO, videoId);
    }

    @Override
    public void onDestroyView() {
        if (tocando && ouvinteReproducao != null) {
            ouvinteReproducao.onStopped();
        }
        tocando = false;
        texto = null;
        super.onDestroyView();
    }

    private void informarInicializacao() {
        YouTubePlayer.OnInitializedListener atual = ouvinte;
        if (atual == null) {
            return;
        }
        ouvinte = null;
        // Only an empty key is checked; the presence of the YouTube service is never checked, so
        // SERVICE_MISSING never comes from this stub, unlike the real fragment, which reports it
        // when the device has no YouTube service.
        if (TextUtils.isEmpty(chave)) {
            atual.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
        } else {
            atual.onInitializationSuccess(this, player, restaurado);
        }
    }

    private void alternarReproducao() {
        if (videoId == null) {
            return;
        }
        tocando = !tocando;
        atualizarTexto();
        if (ouvinteReproducao != null) {
            if (tocando) {
                ouvinteReproducao.onPlaying();
            } else {
                ouvinteReproducao.onPaused();
            }
        }
    }

    private void atualizarTexto() {
        if (texto == null) {
            return;
        }
        if (videoId == null) {
            texto.setText("YouTube");
        } else {
            texto.setText((tocando ? "\u25B6 " : "") + "YouTube: " + videoId);
        }
    }
}
