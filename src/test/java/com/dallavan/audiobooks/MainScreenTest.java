package com.dallavan.audiobooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import app.common.core.model.Category;
import com.dallavan.audiobooks.ui.home.FragmentCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Category) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    @Test
    public void startShowsDecryptedCategoriesInOrder() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals("Audio Books", activity.getSupportActionBar().getTitle());
        assertTrue(activity.navigationView.getMenu().getItem(0).isChecked());
        assertEquals("Audio Books", activity.headerTitle.getText().toString());
        assertEquals(activity.typeface, activity.headerTitle.getTypeface());
        ListView list = activity.findViewById(R.id.listViewCategory);
        assertEquals(List.of("Mystery", "Adventure", "Science Fiction", "Favorite Books"), names(list));
        System.out.println("ActivityMain: " + activity.getSupportActionBar().getTitle() + " " + names(list));
    }
}
