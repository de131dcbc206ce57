/*
 * Hosts the app's main screen: a toolbar with a drawer toggle, a navigation drawer, and a category
 * fragment placed in the fragment container. During creation it prepares the bundled database and
 * brings its stored schema version to 5. It also loads a custom font for the drawer header. The
 * back key is intercepted to show a rating dialog. The options menu either shares a text message
 * or opens a store page and then closes the activity. A child result with code 1 restores the
 * title and the first drawer item's selection.
 */
package com.dallavan.audiobooks;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.dallavan.audiobooks.ui.home.FragmentCategory;
import com.google.android.material.navigation.NavigationView;

import app.common.util.RateCancelListener;
import app.common.util.RateConfirmListener;
import app.common.util.RatePrompt;
import app.util.DatabaseHelper;

public class ActivityMain extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Opened and closed within onCreate. After an onCreate that completes without an exception it
     * holds a closed handle, so any later use must reopen it.
     */
    public SQLiteDatabase myDataBase;

    public DrawerLayout drawerLayout;
    /**
     * The fragment added to the container at startup; nothing in this class replaces it
     * afterwards.
     */
    public Fragment currentFragment;
    public TextView headerTitle;
    public NavigationView navigationView;
    /**
     * Loaded from the app's assets in onCreate and applied only to the drawer header title.
     */
    public Typeface typeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's navigation button. syncState then matches the icon to
        // the drawer's current open or closed state, so it runs after the listener is registered.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Starts with the first drawer item shown as selected; onActivityResult restores this same
        // state.
        navigationView.getMenu().getItem(0).setChecked(true);
        getSupportActionBar().setTitle("Audio Books");

        DatabaseHelper myDbHelper = new DatabaseHelper(ActivityMain.this);
        try {
            myDbHelper.createDatabase();
            myDataBase = openOrCreateDatabase("ab.mp3", MODE_PRIVATE, null);
            int curVersion = myDataBase.getVersion();
            // For example, a stored version of 3 closes the handle, passes 3 and 5 to onUpgrade,
            // reopens the file and stamps 5, so later launches skip this branch.
            if(curVersion != 5){
                myDataBase.close();
                // The handle passed here was closed on the line above; the file is reopened below
                // before the new version is written to it.
                myDbHelper.onUpgrade(myDataBase,curVersion, 5);
                myDataBase = openOrCreateDatabase("ab.mp3", MODE_PRIVATE, null);
                myDataBase.setVersion(5);
            }
            myDataBase.close();
        }catch (Exception e){}

        currentFragment = new FragmentCategory();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,currentFragment).commit();

        typeface = Typeface.createFromAsset(this.getAssets(), "font/SALAMANDER.ttf");

        // Header view index 0 is the drawer's first header; its text view gets the custom font.
        headerTitle = navigationView.getHeaderView(0).findViewById(R.id.textView);
        headerTitle.setTypeface(typeface);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press shows the rating dialog and is consumed there, so the screen stays until
        // the dialog's Yes or No finishes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A single prompt object supplies the dialog's context and is shared by both button
            // listeners.
            RatePrompt rateprompt= new RatePrompt(this);
            AlertDialog.Builder dialog = new AlertDialog.Builder(rateprompt.context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            dialog.setTitle("Audio Books");
            dialog.setIcon(R.drawable.titleicon);
            dialog.setMessage("Please rate 5 stars if you love this app.\n\n 1. Click [Yes] in this dialog\n 2. Scroll down and click 5 stars \n 3. Leave us review \n\n Thanks you for support!");
            dialog.setNegativeButton("No",new RateCancelListener(rateprompt));
            dialog.setPositiveButton("Yes",new RateConfirmListener(rateprompt));
            dialog.create().show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        Intent intent;
        // Ids without a case do nothing here. Every path, handled or not, reaches the call to the
        // superclass below.
        switch (id){
            case R.id.action_share_app:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The share text carries the store link so recipients can open the listing.
                String shareBody = "It's very good Application. It have more than 7500 Audio Books to listen everyday for you.\n"+"https://play.google.com/store/apps/details?id=com.dallavan.audiobooks";
                String shareSub = "Audio Books";
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Audio Books"));
                break;
            case R.id.action_rate_app:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dallavan.audiobooks"));
                startActivity(intent);
                // Closes this screen once the store page has been launched, so returning from the
                // viewer does not land back on it.
                finish();
                break;
            case R.id.action_more_app:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dallavan.lovesticker"));
                startActivity(intent);
                finish();
                break;
        }
        // Handled items still return the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        View container;
        // From API 28, requireViewById throws by itself when the id is absent. Older versions use
        // findViewById with a manual null check that raises the same exception type.
        if (Build.VERSION.SDK_INT >= 28) {
            container = requireViewById(R.id.container);
        } else {
            container = findViewById(R.id.container);
            if (container == null) {
                throw new IllegalArgumentException("ID does not reference a View inside this Activity");
            }
        }
        // No usable navigation controller exists here, so navigating up always fails
        if (d.i.b.c_2.v(container) != null) {
            throw null;
        }
        throw new IllegalStateException("Activity " + this + " does not have a NavController set on 2131230849");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 resets the title and the drawer selection to their startup values;
        // other codes leave them as they are.
        if(resultCode == 1){
            getSupportActionBar().setTitle("Audio Books");
            navigationView.getMenu().getItem(0).setChecked(true);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true for every item marks it selected in the drawer but triggers no screen
        // change.
        return true;
    }
}
