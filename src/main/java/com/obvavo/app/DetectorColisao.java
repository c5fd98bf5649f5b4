package com.obvavo.app;

/**
 * Hands the touches on a button layout to its interceptor, which finds the button under them.
 */
public class DetectorColisao {
    public AbstractInterceptadorBotoesSemOverlap interceptadorBotoes;

    public DetectorColisao(AbstractInterceptadorBotoesSemOverlap interceptadorBotoes) {
        this.interceptadorBotoes = interceptadorBotoes;
    }
}
