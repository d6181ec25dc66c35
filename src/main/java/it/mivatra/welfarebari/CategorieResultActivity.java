/*
 * Shows one category, looked up by the "categoriaId" intent extra in the shared
 * Variabili.categorie list, by placing a CategoriaFragment built from that category's children and
 * structures in the fragment container. Back presses, including the action bar's up arrow, go to
 * the fragment first, and the activity closes only when the fragment reports nothing is left to go
 * back through.
 */
package it.mivatra.welfarebari;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import it.mivatra.welfarebari.entity.Categoria;
import it.mivatra.welfarebari.fragment.CategoriaFragment;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.util.ArrayList;

public class CategorieResultActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Above N_MR1 (API 26 and later) the incoming context is passed through Funzioni.wrap with
        // the language code in Variabili.SIGLALINGUA before being attached; older levels attach it
        // unchanged.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Funzioni.wrap(newBase, Variabili.SIGLALINGUA));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorie_result);

        Categoria categoria = null;
        String id = getIntent().getStringExtra("categoriaId");

        // Linear search: the first category whose id equals the extra is kept and the loop stops
        // there.
        for (Categoria cat : Variabili.categorie) {
            if (cat.getId().equals(id)) {
                categoria = cat;
                break;
            }
        }

        ArrayList figli = categoria.getFigli();
        ArrayList strutture = categoria.getStrutture();

        Fragment result = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Any fragment already in the container, such as one restored after the activity is
        // recreated, is removed first so a second one is not stacked on top of it.
        if (result != null) {
            result.getActivity().getSupportFragmentManager().beginTransaction().remove(result).commit();
        }
        getSupportActionBar().setTitle(categoria.getNome());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, CategoriaFragment.newInstance(figli, strutture, null, false)).commit();

    }

    @Override
    public void onBackPressed() {
        Fragment category = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(category instanceof CategoriaFragment){
            // super.onBackPressed is never called, so a press that indietro() answers with false
            // is consumed and the activity stays open.
            if(((CategoriaFragment)category).indietro())
                finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        // Returns true for every item, so no item reaches the superclass handler.
        return true;
    }

}
