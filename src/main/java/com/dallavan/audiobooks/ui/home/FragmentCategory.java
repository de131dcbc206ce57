/*
 * Shows the category list from the local SQLite database, decrypting each category name with AES
 * before building a CategoryAdapter, and connects the menu's search view to that adapter's filter.
 * onCreateView does all the loading in one synchronous pass. It also routes item taps to a
 * CategoryClickListener and starts the ad banner. The search callbacks use the adapter that
 * onCreateView creates.
 */
package com.dallavan.audiobooks.ui.home;

import android.app.SearchManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.dallavan.audiobooks.R;

import app.adapter.CategoryAdapter;
import app.common.core.model.Category;
import app.common.core.ui.listener.CategoryClickListener;
import app.util.AdBannerHelper;

import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FragmentCategory extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    public SearchView searchView;
    public ListView categoryListView;
    public ArrayList<Category> categories;
    public CategoryAdapter categoryAdapter;
    public SQLiteDatabase database;

    public FrameLayout adViewContainer;
    public AdBannerHelper adManager;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Nothing is inflated here; the search item must already be in the menu passed in, or
        // findItem returns null.
        final MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(getActivity().SEARCH_SERVICE);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                categoryAdapter.filter("");
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_layout, container, false);
        categoryListView = view.findViewById(R.id.listViewCategory);
        // Turn on the options menu and refresh it when the fragment is shown
        setHasOptionsMenu(true);
        database = getActivity().openOrCreateDatabase("ab.mp3", getActivity().MODE_PRIVATE, null);
        String packageName = getContext().getPackageName();

        ArrayList<Category> temp = new ArrayList<>();
        // Rows come sorted by the Order column, which is bracketed because Order is an SQL
        // keyword.
        Cursor c = database.rawQuery("select id,CategoriName,NumStories from Categories order by [Order]", null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            int id = c.getInt(0);
            String name = c.getString(1).trim();
            try {
                // A new cipher is built for each row with the same key: the first 16 or fewer
                // UTF-8 bytes of the package name, zero-padded to 16, and the same array serves as
                // the IV. For example, a 20-byte package name is cut to 16 bytes, and a 12-byte
                // one is followed by 4 zero bytes.
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                byte[] key = new byte[16];
                byte[] keyBytes = packageName.getBytes("UTF-8");
                System.arraycopy(keyBytes, 0, key, 0, keyBytes.length <= 16 ? keyBytes.length : 16);
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
                // If Base64 decoding or doFinal throws, this zero-filled array, sized to the
                // stored text's length, is kept, so the name becomes that many NUL characters
                // instead of the stored text.
                byte[] decrypted = new byte[name.length()];
                try {
                    decrypted = cipher.doFinal(Base64.decode(name, Base64.NO_WRAP));
                } catch (Exception ignored) {
                }
                name = new String(decrypted, "UTF-8");
            } catch (Exception ignored2) {
            }
            // Read outside the try, so the story count is set whatever happens to the name.
            int numStories = c.getInt(2);
            temp.add(new Category(id, name, numStories));
        }
        c.close();
        categories = temp;
        database.close();
        categoryAdapter = new CategoryAdapter(getActivity(), R.layout.item_category_layout, categories);
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.setOnItemClickListener(new CategoryClickListener(this));

        // Setup ad banner
        adViewContainer = view.findViewById(R.id.ad_view_container);
        adManager = new AdBannerHelper(getContext(), adViewContainer);
        adManager.loadBanner();

        return view;
    }

    @Override
    public boolean onClose() {
        categoryAdapter.filter("");
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        categoryAdapter.filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        categoryAdapter.filter(query);
        return false;
    }
}
