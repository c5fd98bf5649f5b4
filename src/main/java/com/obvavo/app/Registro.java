package com.obvavo.app;

/**
 * A register (voice) of the instrument.
 */
public class Registro {

    /** The part of the instrument a register applies to. */
    public enum RegiaoRegistro {
        TECLADO, BAIXARIA
    }
}
