/*
 * Robolectric tests that build ActivityStoryList from a category intent made by MainScreenTest and
 * read back what its list shows. The open and rows helpers are shared by all four tests, and
 * MainScreenTest's tap returns the intent a row tap starts. Together they check the screen title
 * and rows, the favourites reload after a result, search filtering with tap-through, and that
 * leaving the screen returns result code 1.
 */
package com.dallavan.audiobooks;

import static com.dallavan.audiobooks.MainScreenTest.categoryIntent;
import static com.dallavan.audiobooks.MainScreenTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import app.common.core.model.Story;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoryListTest {

    /** Opens the story list of ActivityMain's category row (0 Mystery, 1 Adventure, 3 Favorite Books). */
    static ActivityStoryList open(int categoryRow) {
        return Robolectric.buildActivity(ActivityStoryList.class, categoryIntent(categoryRow)).setup().get();
    }

    /** Each shown row as "title/author/storyId/categoryId". */
    static List<String> rows(ActivityStoryList activity) {
        ListView list = activity.findViewById(R.id.listViewStory);
        // Lays out the list's child views so that getChildAt below returns a row view for each
        // adapter item.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Ids come from the adapter item but title and author come from the drawn row, so a
            // row bound to the wrong story shows up in the string.
            Story s = (Story) list.getAdapter().getItem(i);
            TextView title = list.getChildAt(i).findViewById(R.id.txtTitle);
            TextView author = list.getChildAt(i).findViewById(R.id.txtAuthor);
            rows.add(title.getText() + "/" + author.getText() + "/" + s.storyId + "/" + s.categoryId);
        }
        return rows;
    }

    @Test
    public void categoryShowsItsStoriesUnderItsName() {
        ActivityStoryList activity = open(1);
        assertEquals("Adventure", activity.getSupportActionBar().getTitle());
        assertEquals(List.of("The Lighthouse Keeper/Mara Quill/1/1", "River of Stones/Tobias Lark/2/1"), rows(activity));
    }

    @Test
    public void favouritesKeepOwnCategoryAndReloadOnResultOne() {
        ActivityStoryList activity = open(3);
        assertEquals("Favorite Books", activity.getSupportActionBar().getTitle());
        // Favourites rows keep each story's own category id (1 and 2), not the favourites row's.
        assertEquals(List.of("The Lighthouse Keeper/Mara Quill/1/1", "The Silent Clock/Edith Vane/3/2"), rows(activity));

        // Deletes story 3 straight from the database behind the activity's back, so only a reload
        // can make it vanish from the list.
        SQLiteDatabase db = activity.openOrCreateDatabase("ab.mp3", 0, null);
        db.execSQL("delete from Favorite where StoryID=3");
        db.close();
        Intent played = tap(activity, R.id.listViewStory, 0);
        // Result code 0 must leave the list untouched (still 2 rows), while code 1 below reloads
        // it and drops story 3.
        shadowOf(activity).receiveResult(played, 0, null);
        assertEquals(2, rows(activity).size());
        shadowOf(activity).receiveResult(played, 1, null);
        assertEquals(List.of("The Lighthouse Keeper/Mara Quill/1/1"), rows(activity));
    }

    @Test
    public void searchNarrowsStoriesAndTapOpensTheShownStory() {
        ActivityStoryList activity = open(1);
        MenuItem search = MainScreenTest.searchItem(activity);
        search.expandActionView();
        // Uppercase "RIVER" still matches "River of Stones", so matching ignores case; passing
        // false filters without submitting.
        activity.searchView.setQuery("RIVER", false);
        assertEquals(List.of("River of Stones/Tobias Lark/2/1"), rows(activity));

        // Row 0 of the filtered list is story 2, so this checks that a tap sends the shown story,
        // not the unfiltered list's first one.
        Bundle data = tap(activity, R.id.listViewStory, 0).getBundleExtra("SelectedStory");
        assertEquals(2, ((Story) data.getSerializable("SelectedStory")).storyId);
        assertEquals(1, data.getInt("SelectedCategoryID"));

        // Clearing the query, closing the search and collapsing it with a query still set each
        // bring back the full list of two.
        activity.searchView.setQuery("", false);
        assertEquals(2, rows(activity).size());
        activity.searchView.setQuery("keeper", false);
        assertEquals(1, rows(activity).size());
        activity.onClose();
        assertEquals(2, rows(activity).size());
        activity.searchView.setQuery("keeper", false);
        search.collapseActionView();
        assertEquals(2, rows(activity).size());
    }

    @Test
    public void backAndUpFinishWithResultOne() {
        ActivityStoryList back = open(0);
        // The back key and the home button (below) both finish the activity with result code 1.
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
        assertEquals(1, shadowOf(back).getResultCode());

        ActivityStoryList up = open(0);
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
        assertEquals(1, shadowOf(up).getResultCode());
    }
}
