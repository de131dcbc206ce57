/*
 * Starts the story-list screen with the tapped Category as a serializable extra, under request
 * code 1, and slides it in with a custom animation pair.
 */
package app.common.core.ui.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dallavan.audiobooks.ActivityStoryList;
import com.dallavan.audiobooks.R;
import com.dallavan.audiobooks.ui.home.FragmentCategory;

/**
 * Opens the story list of the tapped category, for a result, so ActivityMain sees result 1 on
 * return.
 */
public class CategoryClickListener implements AdapterView.OnItemClickListener {
    public final FragmentCategory fragment;

    public CategoryClickListener(FragmentCategory fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        Activity activity = fragment.getActivity();
        Intent intent = new Intent(activity, ActivityStoryList.class);
        // pos indexes the rows currently shown, so after a search it picks from the narrowed list;
        // for example, row 0 under "fiction" is Science Fiction.
        intent.putExtra("SelectedCategory", fragment.categories.get(pos));
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(R.anim.anim_left_to_right, R.anim.anim_right_to_left);
    }
}
