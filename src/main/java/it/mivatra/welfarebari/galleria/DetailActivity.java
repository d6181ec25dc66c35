/*
 * Full-screen image viewer. It takes the ImageModel list under "data" and a start index under
 * "pos" from the Intent, then shows one image per ViewPager page, with DepthPageTransformer
 * animating the swipes. ImmaginiAdapter creates each page's ImageView when the pager asks for it,
 * loads the URL with Glide, and removes the view when the pager lets the page go. The adapter
 * reads the activity's data field, so that field has to be set before setAdapter.
 */
package it.mivatra.welfarebari.galleria;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import it.mivatra.welfarebari.R;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.util.ArrayList;

/**
 * Le immagini della lista "data" a schermo intero, una per pagina, a partire da "pos".
 */
public class DetailActivity extends AppCompatActivity {

    ArrayList<ImageModel> data = new ArrayList<>();
    ViewPager mViewPager;

    @Override
    protected void attachBaseContext(Context newBase) {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Funzioni.wrap(newBase, Variabili.SIGLALINGUA));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // Replaces the empty default list before the adapter is attached, because getCount and
        // instantiateItem read this field.
        data = getIntent().getParcelableArrayListExtra("data");

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        mViewPager.setAdapter(new ImmaginiAdapter());
        // Without a "pos" extra the viewer opens on the first image; with pos 3 it opens on the
        // fourth.
        mViewPager.setCurrentItem(getIntent().getIntExtra("pos", 0));
    }

    private class ImmaginiAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough to match a view to its page.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is made per call, because the pager keeps only the pages near the current
            // one and calls destroyItem for the rest.
            ImageView immagine = new ImageView(DetailActivity.this);
            immagine.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The image name doubles as the accessibility description of the page.
            immagine.setContentDescription(data.get(position).getName());
            // DiskCacheStrategy.ALL keeps the downloaded data on disk, so swiping back to a page
            // does not download it again; on a failed load icon_fiore is shown instead.
            Glide.with(DetailActivity.this)
                    .load(data.get(position).getUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.icon_fiore)
                    .into(immagine);
            container.addView(immagine);
            return immagine;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
