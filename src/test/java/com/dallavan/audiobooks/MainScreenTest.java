/*
 * Robolectric tests of the main screen: the category list shown at start, replacing an installed
 * database of another version, search filtering, drawer and toolbar menu actions, the rating
 * dialog on Back, and the handling of result 1 from the story list. Helpers build the activity,
 * drain the main looper and tap list rows, so each test sees the state after queued UI work has
 * run.
 */
package com.dallavan.audiobooks;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.common.core.model.Category;
import com.dallavan.audiobooks.ui.home.FragmentCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Store page prefix; each test appends the package name of the app it expects.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=";
    /**
     * Every category name, in the order the list must show them with no search applied.
     */
    static final List<String> ALL = List.of("Mystery", "Adventure", "Science Fiction", "Favorite Books");

    /**
     * Reads names through the adapter, so it sees the narrowed rows while a search is active.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Category) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    static ActivityMain start() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Drains work posted to the main looper during setup, so the list is filled before a test
        // reads it.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Taps a row of the list and returns the intent the tap started. */
    static Intent tap(Activity activity, int listId, int row) {
        ListView list = activity.findViewById(listId);
        shadowOf(getMainLooper()).idle();
        // Lays out the adapter's rows so that getChildAt returns a view for the tapped position.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        // Null when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    static Intent categoryIntent(int row) {
        return tap(start(), R.id.listViewCategory, row);
    }

    static MenuItem searchItem(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
    }

    @Test
    public void startShowsDecryptedCategoriesInOrder() {
        // Checks the state right after setup without draining the looper, so the list must already
        // be filled by then.
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals("Audio Books", activity.getSupportActionBar().getTitle());
        assertTrue(activity.navigationView.getMenu().getItem(0).isChecked());
        assertEquals("Audio Books", activity.headerTitle.getText().toString());
        assertEquals(activity.typeface, activity.headerTitle.getTypeface());
        ListView list = activity.findViewById(R.id.listViewCategory);
        assertEquals(ALL, names(list));
        System.out.println("ActivityMain: " + activity.getSupportActionBar().getTitle() + " " + names(list));
    }

    @Test
    public void upgradeReplacesOtherVersionWithBundledStampedFive() {
        File path = RuntimeEnvironment.getApplication().getDatabasePath("ab.mp3");
        path.getParentFile().mkdirs();
        // An older database under the same name as the bundled one, stamped version 3 and holding
        // a table named Old.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("create table Old(x)");
        old.setVersion(3);
        old.close();

        ActivityMain activity = start();
        assertEquals(ALL, names(activity.findViewById(R.id.listViewCategory)));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(5, db.getVersion());
        // The Old table is gone, so the file was replaced wholesale by the bundled copy rather
        // than altered in place.
        assertEquals(0L, DatabaseUtils.longForQuery(db, "select count(*) from sqlite_master where name='Old'", null));
        db.close();
    }

    @Test
    public void searchNarrowsCategoriesAndClosingOrCollapsingShowsAll() {
        ActivityMain activity = start();
        FragmentCategory fragment = (FragmentCategory) activity.currentFragment;
        ListView list = activity.findViewById(R.id.listViewCategory);
        MenuItem search = searchItem(activity);
        search.expandActionView();

        // Upper-case MYS matches Mystery because both the query and the name are lowered before
        // comparing.
        fragment.searchView.setQuery("MYS", false);
        assertEquals(List.of("Mystery"), names(list));
        // An empty query matches every name and brings back the full list.
        fragment.searchView.setQuery("", false);
        assertEquals(ALL, names(list));
        fragment.searchView.setQuery("fiction", false);
        assertEquals(List.of("Science Fiction"), names(list));
        Category tapped = (Category) tap(activity, R.id.listViewCategory, 0).getSerializableExtra("SelectedCategory");
        // Row 0 of the narrowed list is Science Fiction with id 3, so the tap reads the filtered
        // rows rather than the original order.
        assertEquals(3 + " Science Fiction", tapped.id + " " + tapped.name);

        // Closing the search view shows every row again.
        fragment.onClose();
        assertEquals(ALL, names(list));
        fragment.searchView.setQuery("adv", false);
        assertEquals(List.of("Adventure"), names(list));
        // Collapsing the search item also restores every row.
        search.collapseActionView();
        assertEquals(ALL, names(list));
    }

    @Test
    public void drawerItemIsAcceptedWithoutScreenChange() {
        ActivityMain activity = start();
        // Selecting the first drawer item is reported as handled, yet starts no other activity.
        assertTrue(activity.onNavigationItemSelected(activity.navigationView.getMenu().getItem(0)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareOffersTextThroughChooser() {
        ActivityMain activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_share_app);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text carries the store link for this app's own package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE + "com.dallavan.audiobooks"));
    }

    @Test
    public void rateAndMoreAppsOpenStoreAndFinish() {
        int[] items = {R.id.action_rate_app, R.id.action_more_app};
        String[] apps = {"com.dallavan.audiobooks", "com.dallavan.lovesticker"};
        for (int i = 0; i < items.length; i++) {
            // A fresh activity for each item, since each action finishes the activity it ran on.
            ActivityMain activity = start();
            shadowOf(activity).clickMenuItem(items[i]);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(STORE + apps[i], view.getDataString());
            assertTrue(activity.isFinishing());
        }
    }

    static AlertDialog back(ActivityMain activity) {
        // Back is sent as a full down-up pair; the screen stays open because it shows the rating
        // dialog instead.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void backShowsRatingDialogYesOpensStoreNoFinishes() {
        ActivityMain yes = start();
        back(yes).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs anything the button click posted to the main looper before checking what was
        // started.
        shadowOf(getMainLooper()).idle();
        Intent store = shadowOf(yes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + "com.dallavan.audiobooks", store.getDataString());
        assertTrue(yes.isFinishing());

        ActivityMain no = start();
        back(no).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // No leaves without opening the store.
        assertNull(shadowOf(no).getNextStartedActivity());
        assertTrue(no.isFinishing());
    }

    @Test
    public void storyListResultOneRestoresTitleAndDrawerCheck() {
        ActivityMain activity = start();
        Intent started = tap(activity, R.id.listViewCategory, 0);
        activity.getSupportActionBar().setTitle("Mystery");
        // Group 0 is made checkable but not exclusive, so the first item can be unchecked and the
        // result has something to restore.
        activity.navigationView.getMenu().setGroupCheckable(0, true, false);
        activity.navigationView.getMenu().getItem(0).setChecked(false);
        assertFalse(activity.navigationView.getMenu().getItem(0).isChecked());

        // Result code 1 with no data, the code the main screen expects from the story list.
        shadowOf(activity).receiveResult(started, 1, null);
        assertEquals("Audio Books", activity.getSupportActionBar().getTitle());
        assertTrue(activity.navigationView.getMenu().getItem(0).isChecked());
    }
}
