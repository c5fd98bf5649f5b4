/*
 * Builds the settings list: onCreate puts a general header into itens, lets the activity's
 * extension append its own headers, and shows the list in a plain ListView whose rows show each
 * header's toString, its title.
 */
package com.obvavo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvavo.free.R;

import java.util.ArrayList;

/**
 * The settings screen. Its list starts with a general header; the variant adds its own after it
 * (ObvaVoActivityExtension.adicionarHeadersConfigScreenAposGeral).
 */
public class ConfiguracoesActivityInterna extends Activity {
    public final ArrayList<ItemHeader> itens = new ArrayList<>();

    public static class ItemHeader {
        public final String titulo;

        public ItemHeader(String titulo) {
            this.titulo = titulo;
        }

        @Override
        public String toString() {
            return titulo;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itens.add(new ItemHeader(getString(R.string.headerGeral)));
        // Needs ObvaVoActivity.thiz and its actExt to be set already, which
        // ObvaVoActivity.onCreate does. The extension gets this same list, so anything it adds
        // comes after the general header.
        ObvaVoActivity.thiz.actExt.adicionarHeadersConfigScreenAposGeral(itens);
        ListView lista = new ListView(this);
        lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, itens));
        setContentView(lista);
    }
}
