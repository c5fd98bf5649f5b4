/*
 * Describes one typed preference by its key, store and default, and reads its value. load returns
 * the stored value when the key exists and the resource default otherwise. The Class token picks
 * both the SharedPreferences getter and the Resources getter.
 */
package com.obvavo.app;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.obvavo.app.util.Util;

/**
 * Typed descriptors of the preferences a button layout reads.
 */
public class PreferenceConfigurator {

    /**
     * One preference of type T. origem 1 is the settings screen's store, 2 the layout store
     * (Util.configuracoesPreferences). The default comes from the resource resIdDefault, read by
     * type; without one (-1) it is false, 0 or "".
     */
    public static class Pref<T> {
        public final String key;
        public final int resIdDefault;
        public final Class<T> tipo;
        public final int origem;
        public int extra;

        public Pref(String key, int resIdDefault, Class<T> tipo, int origem) {
            this.key = key;
            this.resIdDefault = resIdDefault;
            this.tipo = tipo;
            this.origem = origem;
        }

        SharedPreferences getPreferences() {
            // Any origem other than 1, not only 2, reads from the layout store.
            return origem == 1 ? PreferenceManager.getDefaultSharedPreferences(Util.appCtx()) : Util.configuracoesPreferences;
        }

        public boolean exists() {
            return getPreferences().contains(key);
        }

        public T load() {
            // Checking contains first means an absent key yields the resource default rather than
            // the getter's false, 0 or "".
            if (!exists())
                return loadDefaultValue();
            SharedPreferences sp = getPreferences();
            Object valor;
            // Any tipo other than Boolean, Integer or Float is read as a String.
            if (tipo == Boolean.class) valor = sp.getBoolean(key, false);
            else if (tipo == Integer.class) valor = sp.getInt(key, 0);
            else if (tipo == Float.class) valor = sp.getFloat(key, 0f);
            else valor = sp.getString(key, "");
            return tipo.cast(valor);
        }

        public T loadDefaultValue() {
            Resources res = Util.appCtx().getResources();
            boolean semRecurso = resIdDefault == -1;
            Object valor;
            if (tipo == Boolean.class) valor = !semRecurso && res.getBoolean(resIdDefault);
            else if (tipo == Integer.class) valor = semRecurso ? 0 : res.getInteger(resIdDefault);
            else if (tipo == Float.class) valor = semRecurso ? 0f : res.getDimension(resIdDefault);
            else valor = semRecurso ? "" : res.getString(resIdDefault);
            return tipo.cast(valor);
        }
    }
}
