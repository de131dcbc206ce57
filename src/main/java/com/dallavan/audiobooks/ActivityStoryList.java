/*
 * Lists the stories of one category, or all favorited stories, read from a local SQLite database
 * whose text columns are decrypted row by row, and opens the player for a tapped story. onCreate
 * reads the category from the launching Intent and calls loadStories, which rebuilds the stories
 * list and its StoryAdapter. The search view and the menu collapse only pass their text to that
 * adapter's filter. Back and up both finish with result code 1, and the favorites list reloads
 * when result code 1 comes back from the launched screen.
 */
package com.dallavan.audiobooks;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;

import app.adapter.StoryAdapter;
import app.common.core.model.Category;
import app.common.core.model.Story;
import app.util.AdBannerHelper;
import app.util.Decryptor;

import java.util.ArrayList;

public class ActivityStoryList extends AppCompatActivity implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    public SearchView searchView;
    public ArrayList<Story> stories;
    public StoryAdapter storyAdapter;
    /**
     * Comes from the launching Intent; its id picks the query in loadStories, and 9999 chooses the
     * favorites branch.
     */
    public Category selectedCategory;
    public ListView storyListView;
    public SQLiteDatabase database;
    /**
     * Set only by the favorites branch of loadStories and never cleared; onActivityResult reads it
     * to decide whether to reload.
     */
    public boolean showingFavorites = false;

    public FrameLayout adViewContainer;
    public AdBannerHelper adManager;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_story_list_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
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
                // Collapsing the search item clears the filter so the full list shows again.
                storyAdapter.filter("");
                return true;
            }
        });
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        Story story = stories.get(pos);
        Intent callPlayStoryActivity = new Intent(this, ActivityPlayStory.class);
        // The story, its category id and the flag are packed into one Bundle stored under the
        // extra SelectedStory, not passed as separate extras.
        Bundle data = new Bundle();
        data.putSerializable("SelectedStory", story);
        data.putInt("SelectedCategoryID", selectedCategory.id);
        data.putBoolean("IsHeardRecentBook", false);
        callPlayStoryActivity.putExtra("SelectedStory", data);
        // onActivityResult ignores the request code and checks only the result code.
        startActivityForResult(callPlayStoryActivity, 1);
        overridePendingTransition(R.anim.anim_left_to_right, R.anim.anim_right_to_left);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back and up both return result code 1 before finishing; the transition override
            // comes after finish so it replaces the exit animation.
            setResult(1);
            finish();
            overridePendingTransition(R.anim.anim_left_to_right, R.anim.anim_right_to_left);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(1);
            finish();
            overridePendingTransition(R.anim.anim_left_to_right, R.anim.anim_right_to_left);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the favorites list reloads on result 1; a category list keeps the rows it loaded in
        // onCreate.
        if (showingFavorites && resultCode == 1) {
            loadStories();
        }
    }

    @Override
    public boolean onClose() {
        storyAdapter.filter("");
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        storyAdapter.filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        storyAdapter.filter(query);
        return false;
    }

    /**
     * Opens the database, builds a new stories list from one of two queries, closes the database
     * and replaces the adapter, so a filter applied to the old adapter does not carry over.
     */
    public final void loadStories() {
        Decryptor decryptor = new Decryptor();
        String packageName = getPackageName();
        database = openOrCreateDatabase("ab.mp3", MODE_PRIVATE, null);
        if (selectedCategory.id != 9999) {
            int id;
            String title;
            String author;
            String imageName;
            String mp3FileName;
            int isFavorite = 0;
            ArrayList<Story> temp = new ArrayList<>();
            // Columns are read by position, so the select order must stay as written.
            Cursor c = database.rawQuery("select id,Title,Author,ImageName,Mp3FileName,Rate,IsFavorite from Stories where CategoriID=?", new String[]{String.valueOf(selectedCategory.id)});
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                id = c.getInt(0);
                title = c.getString(1).trim();
                author = c.getString(2).trim();
                imageName = c.getString(3).trim();
                mp3FileName = c.getString(4).trim();
                String rate = c.getString(5).trim();
                // Decryption takes the package name as its second input. If any step throws, the
                // remaining fields keep their stored trimmed text and isFavorite keeps the
                // previous row's value, or 0 for the first row.
                try {
                    title = decryptor.decrypt(title, packageName);
                    author = decryptor.decrypt(author, packageName);
                    imageName = decryptor.decrypt(imageName, packageName);
                    mp3FileName = decryptor.decrypt(mp3FileName, packageName);
                    rate = decryptor.decrypt(rate, packageName);
                    isFavorite = c.getInt(6);
                    // Any positive stored value counts as a favorite; for example, 2 becomes 1.
                    isFavorite = isFavorite > 0 ? 1 : 0;
                } catch (Exception ignored) {
                }
                Story story = new Story(id, title, author, imageName, mp3FileName, rate, isFavorite != 0);
                // Every row in this branch belongs to the selected category, so its id is copied
                // onto each story.
                story.categoryId = selectedCategory.id;
                temp.add(story);
            }
            c.close();
            stories = temp;
        } else {
            showingFavorites = true;
            ArrayList<Story> temp = new ArrayList<>();
            // Joins on both category and story id, so a story appears only when a Favorite row
            // matches both; column 7 carries the story's own category because favorites span
            // categories.
            Cursor c = database.rawQuery("select id,Title,Author,ImageName,Mp3FileName,Rate,IsFavorite,Stories.CategoriID from Stories inner join  Favorite on Stories.CategoriID=Favorite.CategoriID and  Stories.ID=Favorite.StoryID", null);
            boolean isFavorite = false;
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                int id = c.getInt(0);
                String title = c.getString(1).trim();
                String author = c.getString(2).trim();
                String imageName = c.getString(3).trim();
                String mp3FileName = c.getString(4).trim();
                String rate = c.getString(5).trim();
                // Read before the try so the category id is set even when decryption throws.
                int storyCategoryId = c.getInt(7);
                try {
                    title = decryptor.decrypt(title, packageName);
                    author = decryptor.decrypt(author, packageName);
                    imageName = decryptor.decrypt(imageName, packageName);
                    mp3FileName = decryptor.decrypt(mp3FileName, packageName);
                    rate = decryptor.decrypt(rate, packageName);
                    isFavorite = c.getInt(6) > 0;
                } catch (Exception ignored) {
                }
                Story story = new Story(id, title, author, imageName, mp3FileName, rate, isFavorite);
                story.categoryId = storyCategoryId;
                temp.add(story);
            }
            c.close();
            stories = temp;
        }
        database.close();
        storyAdapter = new StoryAdapter(this, R.layout.item_story_layout, stories);
        storyListView.setAdapter(storyAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_list_layout);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Expects a Serializable Category under SelectedCategory in the launching Intent's extras.
        selectedCategory = (Category) getIntent().getExtras().getSerializable("SelectedCategory");
        getSupportActionBar().setTitle(selectedCategory.name);
        // The list view must be found before loadStories, which sets its adapter; the search
        // callbacks also use the adapter that loadStories creates.
        storyListView = findViewById(R.id.listViewStory);
        storyListView.setOnItemClickListener(this);
        loadStories();

        // Setup ad banner
        adViewContainer = findViewById(R.id.ad_view_container);
        adManager = new AdBannerHelper(this, adViewContainer);
        adManager.loadBanner();
    }
}
