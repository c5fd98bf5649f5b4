/*
 * Holds thirteen Pref handles for one button keyboard: touch behaviour (pressure and its
 * calibration, sustain and its duration, vibration, note notation) and geometry (button width and
 * height, horizontal and vertical gaps, slant, starting X and Y). The constructor only stores the
 * handles it is given, so callers build and own each one. Nothing here reads or writes a stored
 * value.
 */
package com.obvavo.app;

/**
 * The preferences of a button keyboard: touch pressure, sustain, vibration, note notation, and the
 * buttons' sizes, gaps, slant and position.
 */
public class PreferenceConfiguratorBotoes extends PreferenceConfigurator {
    public Pref<Boolean> prefPressaoHabilitada;
    public Pref<Integer> prefCalibracaoPressao;
    public Pref<Boolean> prefSustainHabilitado;
    public Pref<Integer> prefDuracaoSustain;
    public Pref<String> prefTipoVibracao;
    public Pref<String> prefTipoNotacao;
    public Pref<Float> prefLarguraBotao;
    public Pref<Float> prefAlturaBotao;
    public Pref<Float> prefDistanciaHorizontal;
    public Pref<Float> prefDistanciaVertical;
    public Pref<Float> prefInclinacao;
    public Pref<Float> prefPosXInicial;
    public Pref<Float> prefPosYInicial;

    /**
     * The parameters come in the same order as the fields. Two handles of the same type, such as
     * larguraBotao and alturaBotao, can be swapped and still compile, so callers must keep this
     * order. A null argument is stored as given.
     */
    public PreferenceConfiguratorBotoes(Pref<Boolean> pressaoHabilitada, Pref<Integer> calibracaoPressao, Pref<Boolean> sustainHabilitado,
                                        Pref<Integer> duracaoSustain, Pref<String> tipoVibracao, Pref<String> tipoNotacao,
                                        Pref<Float> larguraBotao, Pref<Float> alturaBotao, Pref<Float> distanciaHorizontal,
                                        Pref<Float> distanciaVertical, Pref<Float> inclinacao, Pref<Float> posXInicial, Pref<Float> posYInicial) {
        prefPressaoHabilitada = pressaoHabilitada;
        prefCalibracaoPressao = calibracaoPressao;
        prefSustainHabilitado = sustainHabilitado;
        prefDuracaoSustain = duracaoSustain;
        prefTipoVibracao = tipoVibracao;
        prefTipoNotacao = tipoNotacao;
        prefLarguraBotao = larguraBotao;
        prefAlturaBotao = alturaBotao;
        prefDistanciaHorizontal = distanciaHorizontal;
        prefDistanciaVertical = distanciaVertical;
        prefInclinacao = inclinacao;
        prefPosXInicial = posXInicial;
        prefPosYInicial = posYInicial;
    }
}
