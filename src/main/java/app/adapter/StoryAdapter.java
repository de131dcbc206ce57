/*
 * Binds Story rows to list items showing title and author, and narrows them by a case-insensitive
 * substring of the title only; the author is not searched. The shown list is the base adapter's
 * own, refilled from a copy made at construction.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dallavan.audiobooks.R;

import app.common.core.model.Story;

import java.util.ArrayList;

/**
 * Shows each story's title and author. filter() narrows the list it was given, so the screen
 * reads the tapped row from that same list.
 */
public class StoryAdapter extends ArrayAdapter<Story> {
    public final int layout;
    public final ArrayList<Story> stories;
    public final ArrayList<Story> allStories;

    public StoryAdapter(Context context, int layout, ArrayList<Story> stories) {
        super(context, layout, stories);
        this.layout = layout;
        this.stories = stories;
        this.allStories = new ArrayList<>(stories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when given one, else inflates a new one without attaching it to
        // the parent.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        Story story = stories.get(position);
        ((TextView) row.findViewById(R.id.txtTitle)).setText(story.title);
        ((TextView) row.findViewById(R.id.txtAuthor)).setText(story.author);
        return row;
    }

    /**
     * Clears and refills the shown list from allStories in its original order; a null query
     * throws, and an empty one restores every story.
     */
    public void filter(String query) {
        String text = query.toLowerCase();
        stories.clear();
        for (Story story : allStories) {
            if (story.title.toLowerCase().contains(text)) {
                stories.add(story);
            }
        }
        notifyDataSetChanged();
    }
}
