/*
 * Drives the app through a fixed series of states and captures one promotional screenshot in each,
 * chaining every step through completion Runnables and timed waits. iniciarCapturasScreenshot
 * calls the ss* steps in order, and each step passes the rest of the chain on as its last
 * argument. Each step sets a caption, reshapes the keyboard and bass layouts through tc and bc,
 * opens or closes panels and dialogs, waits, then calls tirarScreenshotHD and undoes its own
 * changes before continuing. The steps share the inherited views root, ivFrame, tvTit and tvDesc
 * and the flag ssRootGlobal, and each one starts from whatever layout the step before it left. The
 * private helpers at the end compute target sizes and positions and animate the layouts toward
 * them.
 */
package com.obvavo.app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.obvavo.app.AbstractLayoutDeBotoesConfiguration;
import com.obvavo.app.BaixariaConfigurationNovo;
import com.obvavo.app.Botao;
import com.obvavo.app.LayoutConfiguration;
import com.obvavo.app.TecladoConfigurationNovo;
import com.obvavo.free.R;

public class PromocionalScreenshotAutomator extends AbstractPromocionalScreenshotAutomator
{
    /**
     * Runs five captures strictly one after another: each step gets the rest of the chain as its
     * completion callback. A step that never calls its callback halts the sequence, and
     * onFimCaptura is then never dispatched. The chain starts only after checkRequisitosIniciais
     * runs its first Runnable.
     */
    public void iniciarCapturasScreenshot(final Runnable onFimCaptura)
    {
        checkRequisitosIniciais(new Runnable() {
            @Override public void run() {
                // Turns off focusability on each direct child of aa.PC before any capture. Deeper
                // descendants keep their setting.
                for (int i = 0; i < aa.PC.getChildCount(); i++) aa.PC.getChildAt(i).setFocusable(false);
                // Step 0 must run first, because it restores both layouts to their originals
                // before any other change.
                ssGeralTabletCelular(false, false, new Runnable() {
                    @Override
                    public void run() {
                        ssRegistrosExpandidos(true, true, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ssGravacaoAntesVideoOuAudio(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        ssRitmosAutomaticos(new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                ssAjustesLayout(new Runnable() {
                                                    // onFimCaptura is handed to Util.dispatchRunnable
                                                    // only after the last step, ssAjustesLayout, has
                                                    // finished its own cleanup.
                                                    @Override
                                                    public void run() { Util.dispatchRunnable(onFimCaptura); }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
    }
    /**
     * Produces the capture "0 - Geral Tablet e Celular". It restores the bass originals and then
     * the keyboard originals, with tp + 2000 after each, removes the gap, selects a row count,
     * sizes both layouts, centres the keyboard and runs a scroll to a fixed Y. It then collapses
     * the register box and captures. On screens where Util.ehTela7Mais() is false it also hides
     * the captions and root background and swaps the frame drawable, and it puts all of them back
     * in the capture callback, so the next step sees the usual frame.
     */
    public void ssGeralTabletCelular(boolean exibirTeclado, boolean exibirBaixaria, final Runnable onFimAutomacao)
    {
        // bc is restored before tc, with a full wait between them, so the two restore animations
        // never overlap.
        bc.restaurarConfiguracoesOriginais(true, null);
        Util.delay(tp + 2000, new Runnable() {
            @Override
            public void run() {
                tc.restaurarConfiguracoesOriginais(true, null);
                Util.delay(tp + 2000, new Runnable() {
                    @Override
                    public void run() {
                        bc.removerGapViaScale(false, new Runnable() {
                            @Override
                            public void run() {
                                Util.delay(2000L, new Runnable() {
                                    @Override public void run() {
                                        // The frame bottom margin changes only when
                                        // Util.ehTela7Mais() is false. The call with false after
                                        // the capture reverts it, so the two calls must stay
                                        // paired under the same condition.
                                        if (!Util.ehTela7Mais()) ajustarMarginBottomFrameSS(true);
                                        // Five rows when Util.ehTela7Mais() holds, three
                                        // otherwise. The helper skips the click and the wait if
                                        // the keyboard already has that many rows.
                                        alternarFileiraHelper(Util.ehTela7Mais() ? 5 : 3, new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                // The step-0 caption is set only on larger screens,
                                                // because on smaller ones the captions are hidden
                                                // for this capture.
                                                if (Util.ehTela7Mais()) ajustarTextos(R.string.ssGeralTabCelTit, R.string.ssGeralTabCelMsg);
                                                // The current background and frame drawables are
                                                // kept in final locals before anything is swapped,
                                                // so the capture callback can restore exactly these
                                                // objects.
                                                final Drawable bgRootAntes = root.getBackground();
                                                final Drawable bgFrameAntes = ivFrame.getDrawable();
                                                if (!Util.ehTela7Mais())
                                                {
                                                    tvTit.setVisibility(View.INVISIBLE);
                                                    tvDesc.setVisibility(View.INVISIBLE);
                                                    root.setBackground(null);
                                                    ivFrame.setImageDrawable(ContextCompat.getDrawable(root.getContext(), R.drawable.frame_device_screenshots_promocionais_celular16_9_glare_portrait_ss0));
                                                }
                                                // abrirPC(false) is called only on smaller screens.
                                                // The frame swap above and this call share the same
                                                // condition.
                                                if (!Util.ehTela7Mais()) abrirPC(false);
                                                Util.delay(tp + 1000, new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        // Larger screens use 1.1 cm for bass and 1.68 cm for
                                                        // the keyboard. Otherwise -1 is passed, which
                                                        // ajustarTamTecladoHelper treats as a request to
                                                        // restore the original keyboard layout rather than
                                                        // resize it.
                                                        ajustarTamBaixosHelper(Util.ehTela7Mais() ? 1.1f : -1f, new Runnable() {
                                                            @Override
                                                            public void run()
                                                            {
                                                                ajustarTamTecladoHelper(Util.ehTela7Mais() ? 1.68f : -1f, new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Centres the keyboard: target x is half the screen
                                                                        // width minus half the keyboard width. For example,
                                                                        // a 1920 px screen and a 1200 px keyboard give 960 −
                                                                        // 600 = 360.
                                                                        tc.rolarTecladoPara(Util.getTamTela().x/2f - tc.getLargura()/2f, false, false, false);
                                                                        // On larger screens the layout scrolls to Y 0.
                                                                        // Otherwise it scrolls to the current Y of bc's
                                                                        // view.
                                                                        final float posYRolar = Util.ehTela7Mais() ? 0 : bc.getView().getY();
                                                                        // The scroll hooks run in pre, during, post order
                                                                        // with the same posYRolar. Only the pre and post
                                                                        // calls take continuations, so the during call must
                                                                        // come first inside the pre callback.
                                                                        bc.onPreRolarLayout(posYRolar, new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                bc.onDuranteRolarLayout(posYRolar);
                                                                                bc.onPosRolarLayout(posYRolar, new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        // Gap removal runs again after the scroll, and its
                                                                                        // continuation is the second Runnable argument
                                                                                        // followed by true.
                                                                                        bc.removerGapViaScale(false, new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                // The register box is collapsed for this overview
                                                                                                // shot. The tp + 1000 wait lets it settle before the
                                                                                                // register is focused.
                                                                                                expandirCaixaRegs(false);
                                                                                                Util.delay(tp+1000, new Runnable() {
                                                                                                    @Override
                                                                                                    public void run() {
                                                                                                        rolarCaixaRegsFocarRegistro("reg.tec.masterl", true, false);
                                                                                                        // ssRootGlobal is cleared only on smaller screens
                                                                                                        // and only around this capture. It is set back to
                                                                                                        // true in the callback under the same condition.
                                                                                                        if (!Util.ehTela7Mais()) ssRootGlobal = false;
                                                                                                        exibirNotas(false, false);
                                                                                                        // The fourth argument is true only when
                                                                                                        // Util.ehTela7Mais() is false, the same case in
                                                                                                        // which the captions, background and frame were
                                                                                                        // changed above.
                                                                                                        tirarScreenshotHD(null, "0 - Geral Tablet e Celular", true, !Util.ehTela7Mais(), null, new Runnable() {
                                                                                                            @Override
                                                                                                            public void run() {
                                                                                                                if (!Util.ehTela7Mais()) {
                                                                                                                    tvTit.setVisibility(View.VISIBLE);
                                                                                                                    tvDesc.setVisibility(View.VISIBLE);
                                                                                                                    root.setBackground(bgRootAntes);
                                                                                                                    ivFrame.setImageDrawable(bgFrameAntes);
                                                                                                                    if (!Util.ehTela7Mais()) ssRootGlobal = true;
                                                                                                                }
                                                                                                                // The margin is reverted after the drawables are
                                                                                                                // restored and before control passes on, so step 1
                                                                                                                // starts with the normal frame margin.
                                                                                                                if (!Util.ehTela7Mais()) ajustarMarginBottomFrameSS(false);
                                                                                                                Util.dispatchRunnable(onFimAutomacao);
                                                                                                            }
                                                                                                        });
                                                                                                    }
                                                                                                });
                                                                                            }
                                                                                        }, true);
                                                                                    }
                                                                                });
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        }, true);
                    }
                });
            }
        });
    }
    /**
     * Compares the keyboard's current row count with numFileiras. If they differ, it clicks the
     * matching row button on the keyboard adjustment panel and waits tp + 2300; otherwise the wait
     * is 0. Any value other than 3 or 4 clicks the five-row button.
     */
    void alternarFileiraHelper(int numFileiras, Runnable onFim)
    {
        long delay = 0;
        if (Util.aa().teclado.tecladoConfiguration.getNumLinhasBotoneiras() != numFileiras)
        {
            (numFileiras == 3 ? Util.aa().painelAjustesTeclado.btn3Fileiras : numFileiras == 4 ? Util.aa().painelAjustesTeclado.btn4Fileiras : Util.aa().painelAjustesTeclado.btn5Fileiras).performClick();
            delay = tp + 2300;
        }
        // onFim always goes through Util.delay, with 0 when no row change was needed.
        Util.delay(delay, onFim);
    }
    /**
     * Produces the capture "1 - Registros expandidos". It selects the rows, restores bass then
     * keyboard, removes the gap with a false trailing flag (step 0 and step 4 pass true), shows
     * notes, expands the register box and focuses a register. After the capture it collapses the
     * box again and waits before continuing.
     */
    public void ssRegistrosExpandidos(boolean exibirTeclado, boolean exibirBaixaria, final Runnable onFimAutomacao)
    {
        alternarFileiraHelper(Util.ehTela7Mais() ? 5 : 3, new Runnable() {
            @Override
            public void run() {
                bc.restaurarConfiguracoesOriginais(true, null);
                Util.delay(tp + 2000, new Runnable() {
                    @Override
                    public void run() {
                        tc.restaurarConfiguracoesOriginais(true, null);
                        Util.delay(tp + 2000, new Runnable() {
                            @Override
                            public void run() {
                                bc.removerGapViaScale(false, new Runnable() {
                                    @Override
                                    public void run() {

                                        ajustarTextos(R.string.ssRegistrosExpandidosTit, R.string.ssRegistrosExpandidosMsg);
                                        exibirNotas(true, false);
                                        // abrirPC(true) on smaller screens reverses the
                                        // abrirPC(false) left by step 0.
                                        if (!Util.ehTela7Mais()) abrirPC(true);
                                        Util.delay(tp + 1000, new Runnable() {
                                            @Override
                                            public void run() {
                                                // Both aa.teclado and aa.baixaria are invalidated
                                                // and re-measured before the box expands, so they
                                                // draw the configuration restored above.
                                                aa.teclado.invalidate(); aa.baixaria.invalidate(); aa.teclado.requestLayout(); aa.baixaria.requestLayout();
                                                expandirCaixaRegs(true);
                                                Util.delay(tp + 1000, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The register is focused only after the box has
                                                        // been open for tp + 1000, so the box is at full
                                                        // size when it scrolls.
                                                        rolarCaixaRegsFocarRegistro("reg.tec.masterl", true, false);
                                                        Util.delay(tp + 1000, new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                tirarScreenshotHD(null, "1 - Registros expandidos", new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The box is closed before control passes on, and
                                                                        // the extra wait lets that animation end.
                                                                        expandirCaixaRegs(false);
                                                                        Util.delay(tp + 1000, new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                Util.dispatchRunnable(onFimAutomacao);
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }, false);
                            }
                        });
                    }
                });
            }
        });
    }
    /**
     * Produces the capture "2 - Gravacao e reproducao". It sets the caption, focuses
     * "reg.tec.musettet", hides notes and closes the register box, then presses play on the active
     * panel. It adds and updates the edge views and fills the recordings list from
     * criarFakeAdapterGravacoes before capturing. The listener removes the edge views and cancels
     * the recording dialog after the shot.
     */
    public void ssGravacaoAntesVideoOuAudio(final Runnable onFimAutomacao)
    {
        ajustarTextos(R.string.ssGravacaoAntesVideoAudioTit, R.string.ssGravacaoAntesVideoAudioMsg);
        rolarCaixaRegsFocarRegistro("reg.tec.musettet", true, false);
        exibirNotas(false, false);
        expandirCaixaRegs(false);
        // The base wait is 1000 ms plus tp. On smaller screens abrirPC(false) adds another 1000
        // ms, for example tp + 2000 in place of tp + 1000.
        long delay = 1000L;
        if (!Util.ehTela7Mais())
        {
            abrirPC(false);
            delay += 1000L;
        }
        Util.delay(delay + tp, new Runnable() {
            @Override
            public void run() {
                // Play is pressed on the panel returned by aa.getPainelActivo() at this moment,
                // not on a panel stored earlier.
                aa.getPainelAtivo().btnPlay.performClick();
                Util.delay(tp + 1400, new Runnable() {
                    @Override
                    public void run() {
                        aa.gl.adicionarViewBeradeira();
                        // aa.rlGlobalAccordion.lastPairVVGR.first is read twice: once as the view
                        // and once for its current scaleX. lastPairVVGR must be non-null here, or
                        // Java throws a NullPointerException.
                        aa.gl.atualizarViewsBeradeiras(aa.rlGlobalAccordion.lastPairVVGR.first, aa.rlGlobalAccordion.lastPairVVGR.first.getScaleX(), 0.5f, 0.2f);
                        // The list's focus is cleared before its adapter is replaced, so the new
                        // rows are shown without a focused row.
                        aa.dialogAbrirGravacao.lvArquivos.clearFocus();
                        aa.dialogAbrirGravacao.lvArquivos.setAdapter(criarFakeAdapterGravacoes());
                        Util.delay(tp + 1200, new Runnable() {
                            @Override public void run() {
                                tirarScreenshotHD(null, "2 - Gravacao e reproducao", true, false, new PromocionalScreenshotListener() {
                                    // Runs after the shot: it removes the edge views added above,
                                    // clicks the dialog's cancel button and returns tp + 1400 to
                                    // tirarScreenshotHD.
                                    @Override public long onDepoisSSAcordeon() {
                                        aa.gl.removerViewsBeradeira();
                                        aa.dialogAbrirGravacao.btnCancelar.performClick();
                                        return tp + 1400;
                                    }
                                }, new Runnable() {
                                    @Override public void run() {
                                        // A further tp + 1200 wait follows the capture's
                                        // completion callback before the next step starts.
                                        Util.delay(tp + 1200, new Runnable() {
                                            @Override public void run() {
                                                Util.dispatchRunnable(onFimAutomacao);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }
    /**
     * Produces the capture "3 - Ritmos automaticos". It opens the auto-bass dialog, turns on its
     * switch, opens the chord-sequence page, adds C, G, Am and F, and shows the add-chords tip.
     * The listener reverses the page, switch and dialog clicks, and abrirPC(true) then reverses
     * the opening abrirPC(false).
     */
    public void ssRitmosAutomaticos(final Runnable onFimAutomacao)
    {
        // The whole body is posted through Util.delay with 0 rather than run at once.
        Util.delay(0, new Runnable() {
            @Override
            public void run() {
                ajustarTextos(R.string.ssAprenderRitmosAutomaticosBaixosTit, R.string.ssAprenderRitmosAutomaticosBaixosMsg);
                exibirNotas(false, true);
                abrirPC(false);
                Util.delay(tp + 1000, new Runnable() {
                    @Override
                    public void run() {
                        // The auto-bass button is clicked only when aa.dialogAutoBass is not
                        // already created and showing, so it is never clicked a second time.
                        if (!Util.checkDialogInstanciadoEExibindo(aa.dialogAutoBass)) aa.getPainelAtivo().btnAutobass.performClick();
                        Util.delay(tp + 1300, new Runnable() {
                            @Override
                            public void run() {
                                // swExecutarAutoBass is clicked here and once more in the
                                // after-capture listener, so the two clicks must stay paired.
                                aa.dialogAutoBass.swExecutarAutoBass.performClick();
                                Util.delay(tp + 1200, new Runnable() {
                                    @Override
                                    public void run() {
                                        aa.dialogAutoBass.rlBtnCriarAcordes.performClick();
                                        Util.delay(tp + 1200, new Runnable() {
                                            @Override
                                            public void run() {
                                                // The four chords are added in this order. The
                                                // list-scroll code below reads the third child, so
                                                // at least three entries must be laid out.
                                                aa.dialogAutoBass.adicionarAcordeListaSeqAuto("C", true);
                                                aa.dialogAutoBass.adicionarAcordeListaSeqAuto("G", true);
                                                aa.dialogAutoBass.adicionarAcordeListaSeqAuto("Am", true);
                                                aa.dialogAutoBass.adicionarAcordeListaSeqAuto("F", true);
                                                // The stored key for the add-chords tip is removed
                                                // from the "tutorial" preferences before the tip is
                                                // shown below. commit() writes synchronously, so the
                                                // removal is done before the next line runs.
                                                aa.getSharedPreferences("tutorial", Context.MODE_PRIVATE).edit().remove("KEY_PREF_TIP_ADD_ACORDES_LISTA_SEQ_AUTOBASS").commit();
                                                if (!Util.ehTela7Mais())
                                                {
                                                    ListView lvAcordesCriarSeq = aa.dialogAutoBass.lvAcordesCriarSeq;
                                                    // Scroll offset = Y of child 2 + 50 dp − (list
                                                    // height + top margin). For example, with Y 300, 50
                                                    // dp as 150 px, height 400 and margin 60: 300 + 150
                                                    // − 460 = −10, so scrollTo(0, −10). getChildAt(2)
                                                    // returns null if fewer than three rows are laid
                                                    // out, and the call then throws.
                                                    lvAcordesCriarSeq.scrollTo(0, (int)(lvAcordesCriarSeq.getChildAt(2).getY() + Util.getDp(50) - (lvAcordesCriarSeq.getHeight() + ((ViewGroup.MarginLayoutParams) lvAcordesCriarSeq.getLayoutParams()).topMargin)));
                                                }
                                                aa.gerenciadorTutorialTips.getTipAdicionarAcordesListaSeqAutoBass().exibir(true, null);
                                                Util.delay(tp + 1000, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        tirarScreenshotHD(null, "3 - Ritmos automaticos", true, false, new PromocionalScreenshotListener() {
                                                            // Goes back from the sequence page, clicks the
                                                            // switch again and clicks the auto-bass button
                                                            // again, then returns tp + 1800.
                                                            @Override public long onDepoisSSAcordeon() {
                                                                aa.dialogAutoBass.rlPageCriarSequencia.findViewById(R.id.btnVoltarCriarSeq).performClick();
                                                                aa.dialogAutoBass.swExecutarAutoBass.performClick();
                                                                aa.getPainelAtivo().btnAutobass.performClick();
                                                                return tp + 1800;
                                                            }
                                                        }, new Runnable() {
                                                            @Override public void run() {
                                                                abrirPC(true);
                                                                Util.delay(tp + 1200, new Runnable() {
                                                                    @Override public void run() {
                                                                        Util.dispatchRunnable(onFimAutomacao);
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }
    /**
     * Produces the capture "4 - Ajustes layout". It forces three rows, opens the keyboard
     * adjustment panel, resizes bass and then keyboard, switches the notation, shows notes and
     * holds three buttons down. Afterwards it closes the panel, releases the buttons, resets the
     * notation and text size, and restores both layouts before calling onFimAutomacao.
     */
    public void ssAjustesLayout(final Runnable onFimAutomacao)
    {
        // Three rows are used on every screen size for this step.
        alternarFileiraHelper(3, new Runnable() {
            @Override
            public void run() {
                ajustarTextos(R.string.ssAjustesLayoutTit, R.string.ssAjustesLayoutMsg);
                // getTextSize returns pixels, so the size is set and later restored with
                // COMPLEX_UNIT_PX; for example, 40 px becomes 36 px and later 40 px again. The 0.9
                // shrink applies only when Util.ehTela7Mais() is false.
                final float tamMsg = tvDesc.getTextSize();
                if (!Util.ehTela7Mais()) tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamMsg * 0.9f);
                rolarCaixaRegsFocarRegistro("reg.tec.clarinet", true, false);
                // KEY_PREF_TIP_SLIDER_TAM_PAINEL_T is written true before the panel opens and
                // removed again before getTipSliderTamPainelAjustesTeclado is called, so these
                // three calls must keep this order.
                aa.getSharedPreferences("tutorial", Context.MODE_PRIVATE).edit().putBoolean("KEY_PREF_TIP_SLIDER_TAM_PAINEL_T", true).commit();
                aa.PC.btnAjustesTeclado.performClick();
                Util.delay(tp + 800, new Runnable() {
                    @Override
                    public void run() {
                        // The map lookup is repeated, and exibir(false, null) runs only when an
                        // instance exists under that key.
                        if (aa.gerenciadorTutorialTips.tipsInstanciadas.get("KEY_PREF_TIP_MOVER_ALTURA_PAINEL_T") != null) aa.gerenciadorTutorialTips.tipsInstanciadas.get("KEY_PREF_TIP_MOVER_ALTURA_PAINEL_T").exibir(false, null);
                        // Bass is resized first and the keyboard only in bass's callback, so the
                        // two transitions never overlap.
                        ajustarBaixosParaSSAjustesLayout(new Runnable() {
                            @Override
                            public void run() {
                                ajustarTecladoParaSSAjustesLayout(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The notation is set from the
                                        // configuracoesPrefKeyListaNotacaoDo string, and
                                        // atualizarBotoesNotacao must follow to refresh the button
                                        // labels. After the capture the notation is always set to
                                        // the configuracoesPrefKeyListaNotacaoC value, whatever it
                                        // was before.
                                        tc.tipoNotacao = LayoutConfiguration.TipoNotacao.parse(aa.getString(R.string.configuracoesPrefKeyListaNotacaoDo), Util.aa().getResources());
                                        tc.atualizarBotoesNotacao();
                                        exibirNotas(true, false);
                                        aa.teclado.getPainelAjustes().swExibirNotas.setChecked(true);
                                        aa.teclado.getPainelAjustes().swRealcarBotoesPressionados.setChecked(true);
                                        // The button numbers depend on the screen: 23, 27 and 30
                                        // on larger screens, 32, 36 and 39 otherwise. The array is
                                        // final so the capture callback can release the same
                                        // buttons.
                                        final Botao[] botoesPress = new Botao[] {
                                            tc.getBotaoByNumero(Util.ehTela7Mais() ? 23 : 32),
                                            tc.getBotaoByNumero(Util.ehTela7Mais() ? 27 : 36),
                                            tc.getBotaoByNumero(Util.ehTela7Mais() ? 30 : 39)
                                        };
                                        for (Botao botao : botoesPress) tc.adicionarToqueAoBotao(botao, 0, false, true, false);
                                        aa.getSharedPreferences("tutorial", Context.MODE_PRIVATE).edit().remove("KEY_PREF_TIP_SLIDER_TAM_PAINEL_T").commit();
                                        aa.gerenciadorTutorialTips.getTipSliderTamPainelAjustesTeclado();
                                        Util.delay(tp + 600, new Runnable() {
                                            @Override
                                            public void run() {
                                                tirarScreenshotHD(null, "4 - Ajustes layout", true, false, new PromocionalScreenshotListener() {
                                                    @Override public long onDepoisSSAcordeon() {
                                                        // Destroys every tutorial tip and clicks the
                                                        // adjustments button again to close the panel, then
                                                        // returns tp + 500.
                                                        aa.gerenciadorTutorialTips.destruirTodasTips();
                                                        aa.PC.btnAjustesTeclado.performClick();
                                                        return tp + 500;
                                                    }
                                                }, new Runnable() {
                                                    @Override public void run() {
                                                        // Each button held down for the shot is released
                                                        // with removerToqueNoBotao.
                                                        for (Botao botao : botoesPress) tc.removerToqueNoBotao(botao);
                                                        if (!Util.ehTela7Mais()) tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamMsg);
                                                        tc.tipoNotacao = LayoutConfiguration.TipoNotacao.parse(aa.getString(R.string.configuracoesPrefKeyListaNotacaoC), Util.aa().getResources());
                                                        tc.atualizarBotoesNotacao();
                                                        // The restore here is chained through completion
                                                        // callbacks rather than the fixed tp + 2000 waits of
                                                        // step 0. A 1000 ms wait follows gap removal, and
                                                        // then onFimAutomacao runs through Util.delay.
                                                        Util.delay(200, new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                bc.restaurarConfiguracoesOriginais(true, new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        tc.restaurarConfiguracoesOriginais(true, new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                bc.removerGapViaScale(false, new Runnable()
                                                                                {
                                                                                    @Override
                                                                                    public void run()
                                                                                    {
                                                                                        Util.delay(1000, onFimAutomacao);
                                                                                    }
                                                                                }, true);
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Resizes keyboard buttons to tamCm centimetres, converted to pixels. The same factor, new
     * width divided by larguraBotao, scales the vertical and horizontal distances and the
     * inclination, so spacing keeps its proportion to button size. For example, with 200 px and
     * larguraBotao 100 the factor is 2, so a distanciaVertical of 20 becomes 40. larguraBotao must
     * be non-zero, since float division by zero gives infinity or NaN.
     */
    public void ajustarTamTecladoHelper(float tamCm, final Runnable onFim)
    {
        // Negative size means: just restore the original keyboard layout
        if (tamCm < 0) {
            // The restore path waits 1000 ms after its own completion, the same as the resize
            // path, so callers get the same timing either way. A tamCm of zero is not negative and
            // takes the resize path.
            tc.restaurarConfiguracoesOriginais(true, new Runnable() {
                @Override public void run() {
                    Util.delay(1000, onFim);
                }
            });
            return;
        }
        final float pxInicialDif =  Util.getPixelsFromCm(tamCm);
        float fator = pxInicialDif / tc.larguraBotao;
        final float distVDif = tc.distanciaVertical * fator;
        final float distHDif = tc.distanciaHorizontal * fator;
        final float inclDif = tc.inclinacao * fator;
        // The starting X stays at the current position. The target X and Y are computed for the
        // new size and spacing, the target Y through bc.getPosicaoYDefault.
        final float posXInicialDif = tc.getPosXInicial();
        final float posXDefaultDif = tc.getPosicaoXDefault(tc.getNumRows(), tc.getNumCols(), pxInicialDif, distHDif, inclDif);
        final float posYDefaultDif = bc.getPosicaoYDefault(tc.getNumRows(), pxInicialDif, distVDif);

        // Arguments come in from/to pairs. Width and height both go to pxInicialDif, so the
        // buttons end up square. The starting Y is the current Y of the reference view from
        // actExt.
        tc.transicionarConfiguracoesLayout(tc.larguraBotao, pxInicialDif, tc.alturaBotao, pxInicialDif,
                tc.distanciaHorizontal, distHDif, tc.distanciaVertical, distVDif, tc.inclinacao, inclDif, posXInicialDif, posXDefaultDif,
                Util.aa().actExt.getViewReferencialRolarLayout().getY(), posYDefaultDif,
                true, new Runnable() {
                    @Override
                    public void run() {
                        Util.delay(1000, onFim);
                    }
                });
    }
    /**
     * Resizes bass buttons to 1.6 cm on larger screens and 0.7 cm otherwise, sets both distances
     * to 0 and the inclination to 10 dp. Target Y is negative: on larger screens it is −2 × button
     * size, for example −400 for 200 px; otherwise it is minus getAlturaBg for the current rows at
     * the new size with zero spacing.
     */
    private void ajustarBaixosParaSSAjustesLayout(final Runnable onFim)
    {
        BaixariaConfigurationNovo baixariaConfiguration = aa.baixaria.baixariaConfiguration;
        float pxInicialDif = Util.getPixelsFromCm(Util.ehTela7Mais() ? 1.6f : 0.7f);
        float inclDif = Util.getDp(10);

        final float posXInicialDif = baixariaConfiguration.getPosXInicial();
        // The default X uses the same size, zero horizontal distance and inclination that the
        // transition below targets.
        final float posXDefaultDif = baixariaConfiguration.getPosicaoXDefault(baixariaConfiguration.getNumRows(), baixariaConfiguration.getNumCols(), pxInicialDif, 0, inclDif);
        final float posYDefaultDif = -(Util.ehTela7Mais() ? (2 * pxInicialDif) : baixariaConfiguration.getAlturaBg(baixariaConfiguration.getNumRows(), pxInicialDif, 0));

        baixariaConfiguration.transicionarConfiguracoesLayout(baixariaConfiguration.larguraBotao, pxInicialDif, baixariaConfiguration.alturaBotao, pxInicialDif,
                baixariaConfiguration.distanciaHorizontal, 0, baixariaConfiguration.distanciaVertical, 0, baixariaConfiguration.inclinacao, inclDif, posXInicialDif, posXDefaultDif,
                Util.aa().actExt.getViewReferencialRolarLayout().getY(), posYDefaultDif,
                true, new Runnable() {
                    @Override
                    public void run() {
                        // onFim runs 1000 ms after the bass transition reports completion.
                        Util.delay(1000, onFim);
                    }
                });
    }
    /**
     * Resizes keyboard buttons to 2.3 cm on larger screens and 0.97 cm otherwise, with a
     * horizontal distance of 10 dp. The vertical distance and inclination are reset to the default
     * values loaded from the configurator's preferences.
     */
    private void ajustarTecladoParaSSAjustesLayout(final Runnable onFim)
    {
        TecladoConfigurationNovo tecladoConfiguration = Util.aa().teclado.tecladoConfiguration;
        float pxInicialDif = Util.getPixelsFromCm(Util.ehTela7Mais() ? 2.3f : 0.97f);
        float distHDif = Util.getDp(10);
        // The cast requires tecladoConfiguration.preferenceConfigurator to be a
        // PreferenceConfiguratorBotoes, or a ClassCastException is thrown.
        AbstractLayoutDeBotoesConfiguration.PreferenceConfiguratorBotoes preferenceConfigurator = ((AbstractLayoutDeBotoesConfiguration.PreferenceConfiguratorBotoes) tecladoConfiguration.preferenceConfigurator);
        float distVDif = preferenceConfigurator.prefDistanciaVertical.loadDefaultValue().floatValue();
        float inclDif = preferenceConfigurator.prefInclinacao.loadDefaultValue().floatValue();

        final float posXInicialDif = tecladoConfiguration.getPosXInicial();
        final float posXDefaultDif = tecladoConfiguration.getPosicaoXDefault(tecladoConfiguration.getNumRows(), tecladoConfiguration.getNumCols(), pxInicialDif, distHDif, inclDif);
        // Target Y comes from bc.getPosicaoYDefault using the keyboard's row count, the new size
        // and the default vertical distance.
        final float posYDefaultDif = bc.getPosicaoYDefault(tecladoConfiguration.getNumRows(), pxInicialDif, distVDif);

        tecladoConfiguration.transicionarConfiguracoesLayout(tecladoConfiguration.larguraBotao, pxInicialDif, tecladoConfiguration.alturaBotao, pxInicialDif,
                tecladoConfiguration.distanciaHorizontal, distHDif, tecladoConfiguration.distanciaVertical, distVDif, tecladoConfiguration.inclinacao, inclDif, posXInicialDif, posXDefaultDif,
                Util.aa().actExt.getViewReferencialRolarLayout().getY(), posYDefaultDif,
                true, new Runnable() {
                    @Override
                    public void run() {
                        // onFim runs 1000 ms after the keyboard transition reports completion.
                        Util.delay(1000, onFim);
                    }
                });
    }
}
