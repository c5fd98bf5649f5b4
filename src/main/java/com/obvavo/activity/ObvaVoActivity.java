package com.obvavo.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ToggleButton;

import com.obvavo.app.AbstractPainelAjustesTeclado;
import com.obvavo.app.AbstractPainelCentralPrincipal;
import com.obvavo.app.Baixaria;
import com.obvavo.app.GerenciadorLayout;
import com.obvavo.app.GerenciadorRitmos;
import com.obvavo.app.PainelAjusteBaixos;
import com.obvavo.app.PainelAjusteTeclado;
import com.obvavo.app.PainelCentralPrincipal;
import com.obvavo.app.Teclado;
import com.obvavo.app.TecladoConfigurationNovo;
import com.obvavo.app.media.midi.MIDIPlayer;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import app.assets.AssetSource;
import app.sound.SoundPlayer;
import it.sephiroth.android.wheel.view.Wheel;

/**
 * The main screen: the keyboard, the bass, the central panel and the adjustment panels.
 */
public class ObvaVoActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final long DURACAO_ANIMACAO_DEFAULT = 300;
    /** The live instance (also Util.aa()). */
    public static ObvaVoActivity thiz;

    public Teclado teclado;
    public Baixaria baixaria;
    public AbstractPainelCentralPrincipal PC;
    public PainelAjusteTeclado painelAjustesTeclado;
    public PainelAjusteBaixos painelAjustesBaixos;
    public ObvaVoActivityExtensionImpl actExt;
    public GerenciadorLayout gl;
    public GerenciadorRitmos gerenciadorRitmos;
    /** Whether touches on the buttons are taken. */
    public boolean toquesPermitidos;
    /** The app's sound player, holding one sample per keyboard sound bank key (assets teclado/<key>.wav). */
    public SoundPlayer soundPlayer;
    private View rlEscurecer;

    public interface OnAnimacaoPainelAjustesListener {
        void onTerminouAnimar(boolean jaTerminouAnim);
    }

    public interface EsmaecerTelaListener {
        void onFimAnimacao(boolean exibicao, long idRenderOperation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thiz = this;
        Util.inicializar(this);
        carregarSons();
        setContentView(R.layout.principal);
        teclado = (Teclado) findViewById(R.id.teclado);
        baixaria = (Baixaria) findViewById(R.id.baixaria);
        rlEscurecer = findViewById(R.id.rlEscurecer);

        gl = new GerenciadorLayout(this);
        gerenciadorRitmos = new GerenciadorRitmos();
        actExt = new ObvaVoActivityExtensionImpl(this);
        actExt.instanciarPaineisCentrais();
        Util.configuracoesPreferences.registerOnSharedPreferenceChangeListener(this);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        gl.montarLayouts(new Runnable() {
            @Override
            public void run() {
                posicionarPaineis();
                actExt.onFimMontouAmbosLayouts();
                painelAjustesTeclado.onComponenteMontado();
                // The central panel's btnAjustesTeclado opens the keyboard panel when checked, closes it when not.
                findViewById(R.id.btnAjustesTeclado).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actExt.abrirPainelAjustesTeclado(((ToggleButton) v).isChecked(), null, true);
                    }
                });
                toquesPermitidos = true;
            }
        });
    }

    /** Takes the central panel and the adjustment panels from the layout. */
    public void instanciarPaineisCentrais() {
        PC = (AbstractPainelCentralPrincipal) findViewById(R.id.PC);
        painelAjustesTeclado = (PainelAjusteTeclado) findViewById(R.id.painelAjustesTeclado);
        painelAjustesBaixos = (PainelAjusteBaixos) findViewById(R.id.painelAjustesBaixos);
        ((PainelCentralPrincipal) PC).inicializarBotoes(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        actExt.dispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        actExt.onSharedPreferenceChanged(sharedPreferences, key);
    }

    /**
     * The central panel right above the keyboard; each adjustment panel where its opening uncovers
     * it: the keyboard's under the bass's bottom edge, the bass's under the keyboard's top edge.
     */
    private void posicionarPaineis() {
        PC.setY(teclado.getY() - PC.getHeight());
        painelAjustesTeclado.setY(baixaria.getY() + baixaria.getHeight() - painelAjustesTeclado.getHeight());
        painelAjustesBaixos.setY(teclado.getY());
    }

    /**
     * Once an adjustment panel has opened or closed: a closed keyboard panel hidden, the central
     * panel's knobs back in front of the keyboard, touches taken again, then the listener.
     */
    public void onInnerFimAnimacaoAbrirPainelAjustes(boolean abrir, View painel, OnAnimacaoPainelAjustesListener l) {
        if (!abrir && painel instanceof AbstractPainelAjustesTeclado) painel.setVisibility(View.INVISIBLE);
        actExt.restaurarZOrder(true);
        toquesPermitidos = true;
        if (l != null) l.onTerminouAnimar(true);
    }

    /** The keyboard panel shows from its opening on; its wheels fade in while it opens and out while it closes. */
    public void onInnerAnimarWheelESlidersAbrirPainelAjustes(boolean abrir, Object naoUsado, View painel, boolean animarJunto) {
        if (!(painel instanceof AbstractPainelAjustesTeclado)) return;
        painel.setVisibility(View.VISIBLE);
        for (Wheel w : ((AbstractPainelAjustesTeclado) painel).getAllWheels()) {
            if (w == null) continue;
            w.setAlpha(abrir ? 0f : 1f);
            w.animate().alpha(abrir ? 1f : 0f).setDuration(animarJunto ? DURACAO_ANIMACAO_DEFAULT : 0).start();
        }
    }

    public void pararMidiPlayerReproducaoSeEstiver() {
        for (MIDIPlayer p : actExt.getAllMidiPlayers())
            if (p != null && p.isReproduzindo())
                p.parar();
    }

    /** Fades the darkening overlay in or out, then tells the listener (if any). */
    public void exibirRlEscurecer(final boolean exibir, final long idRenderOperation, boolean naoUsado, boolean naoUsado2, final EsmaecerTelaListener l) {
        rlEscurecer.setVisibility(View.VISIBLE);
        rlEscurecer.bringToFront();
        ValueAnimator va = ValueAnimator.ofFloat(rlEscurecer.getAlpha(), exibir ? 0.6f : 0f).setDuration(DURACAO_ANIMACAO_DEFAULT);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rlEscurecer.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!exibir) rlEscurecer.setVisibility(View.GONE);
                if (l != null) l.onFimAnimacao(exibir, idRenderOperation == -1 ? System.nanoTime() : idRenderOperation);
            }
        });
        va.start();
    }

    /** Loads the keyboard's samples, one per sound bank key 1..57. */
    private void carregarSons() {
        soundPlayer = new SoundPlayer(this, 10);
        AssetSource assets = new AssetSource() {
            @Override
            public PathResolver getPathResolver() {
                return nome -> nome;
            }

            @Override
            public Context getContext() {
                return ObvaVoActivity.this;
            }
        };
        for (int k = 1; k <= TecladoConfigurationNovo.numBotoneirasLinha * 3; k++)
            soundPlayer.load(assets, "teclado/" + k + ".wav", true, 0, "teclado", k, null, null, 0, false, 0, false, false, (id, msg) -> {});
    }

    /** Plays the sample of a sound bank key; returns its stream id (0 when none plays). */
    public int tocarSom(String soundBankKey) {
        Integer id = soundPlayer.mapLoadedSome.get(soundPlayer.montarHashMap("teclado", Integer.parseInt(soundBankKey)));
        return id == null ? 0 : soundPlayer.play(id, 1f, 1f, 1, 0, 1f);
    }

    /** Stops a stream with a short fade, once it has sounded for a quick tap's length. */
    public void pararSom(int streamId) {
        soundPlayer.stopWithFade(streamId, 60, 0.03f, 80);
    }
}
