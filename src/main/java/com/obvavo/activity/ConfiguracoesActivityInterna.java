package com.obvavo.activity;

import android.app.Activity;

/**
 * The settings screen. Its list starts with a general header; the variant adds its own after it
 * (ObvaVoActivityExtension.adicionarHeadersConfigScreenAposGeral).
 */
public class ConfiguracoesActivityInterna extends Activity {

    public static class ItemHeader {
    }
}
