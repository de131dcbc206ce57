/*
 * Binds Category rows to list items and narrows them by a case-insensitive substring of the name.
 * The list passed in is the one the ArrayAdapter base displays, while a copy taken at construction
 * keeps every category for later filters.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dallavan.audiobooks.R;

import app.common.core.model.Category;

import java.util.ArrayList;

/**
 * Shows each category's name and story count. filter() narrows the list it was given, so the
 * screen reads the tapped row from that same list.
 */
public class CategoryAdapter extends ArrayAdapter<Category> {
    public final int layout;
    public final ArrayList<Category> categories;
    /**
     * Snapshot of the rows at construction; filter always rebuilds from it, so rows added to the
     * shown list afterwards are gone after the next filter.
     */
    public final ArrayList<Category> allCategories;

    public CategoryAdapter(Context context, int layout, ArrayList<Category> categories) {
        super(context, layout, categories);
        this.layout = layout;
        this.categories = categories;
        this.allCategories = new ArrayList<>(categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        Category category = categories.get(position);
        ((TextView) row.findViewById(R.id.txtCategoryName)).setText(category.name);
        ((TextView) row.findViewById(R.id.txtNumStories)).setText(category.numStories + " stories");
        return row;
    }

    public void filter(String query) {
        // The query must not be null; an empty query matches every name and so restores all rows,
        // and "MYS" matches "Mystery" since both sides are lowered.
        String text = query.toLowerCase();
        categories.clear();
        for (Category category : allCategories) {
            if (category.name.toLowerCase().contains(text)) {
                categories.add(category);
            }
        }
        notifyDataSetChanged();
    }
}
