/*
 * Shows a grid of background images, saves the tapped index in the default shared preferences
 * under "pref_background_image", then closes. The two static arrays run in parallel: the grid
 * shows the drawable at a position, and getBackgroundRaw returns the raw resource at the same
 * position to whoever draws the background. The adapter keeps the last view it built for each
 * position, so highlightItem can recolor the old and new selection without rebuilding the grid.
 */
package com.cyranix.opengl_watch;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class ImagePickerActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Thumbnails shown in the grid. Entry i here must match entry i in imageRaws, and the length
     * of this array sets the item count.
     */
    private static final int[] imageDrawables = {
            R.drawable.wood1, R.drawable.wood2, R.drawable.bubbles1, R.drawable.bubbles2,
            R.drawable.freepik1, R.drawable.freepik2, R.drawable.freepik3, R.drawable.freepik4
    };
    private static final int[] imageRaws = {
            R.raw.wood1, R.raw.wood2, R.raw.bubbles1, R.raw.bubbles2,
            R.raw.freepik1, R.raw.freepik2, R.raw.freepik3, R.raw.freepik4
    };

    private int selectedIndex;
    private ImagePickerAdapter adapter;

    /**
     * Turns the stored index into a raw resource. With nothing saved the index is 1, so the second
     * raw entry is returned.
     */
    public static int getBackgroundRaw(Context context) {
        int index = loadBackgroundImage(context);
        return imageRaws[index];
    }

    /**
     * commit() writes synchronously, so the choice is stored before the activity finishes.
     */
    private static void saveBackgroundImage(Context context, int index) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("pref_background_image", index)
                .commit();
    }

    private static int loadBackgroundImage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("pref_background_image", 1);
    }

    /**
     * Removes the accent from the previous cell and applies it to the new one. A cell that has not
     * been built yet has no cached view and is skipped; getView gives it the right color when it
     * is built.
     */
    private void highlightItem(int position) {
        if(selectedIndex >= 0) {
            View lastView = (View)adapter.getItem(selectedIndex);
            if(lastView != null) {
                lastView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        if(position >= 0) {
            View newView = (View)adapter.getItem(position);
            if(newView != null) {
                newView.setBackgroundColor(getResources().getColor(R.color.accent));
            }
        }
        selectedIndex = position;
    }

    public class ImagePickerAdapter extends BaseAdapter {

        /**
         * Holds the latest view getView returned for each position.
         */
        private final View[] itemViews = new View[ImagePickerActivity.imageDrawables.length];

        public int getCount() {
            return ImagePickerActivity.imageDrawables.length;
        }

        public Object getItem(int position) {
            return itemViews[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View result = convertView;
            if(result == null) {
                LayoutInflater inflater =
                        (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                result = inflater.inflate(R.layout.image_picker_item, null);
            }
            ImageView view = result.findViewById(R.id.image_view);
            view.setImageResource(imageDrawables[position]);
            itemViews[position] = result;
            result.setBackgroundColor(position == selectedIndex ?
                    getResources().getColor(R.color.accent) : Color.TRANSPARENT
            );
            return result;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_picker);
        // The stored index decides which cell starts highlighted.
        selectedIndex = loadBackgroundImage(getApplicationContext());
        GridView view = findViewById(R.id.grid_view);
        adapter = new ImagePickerAdapter();
        view.setAdapter(adapter);
        view.setOnItemClickListener( this );
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Saves first, then highlights and closes, so anyone reading the preference after this
        // activity returns sees the new index.
        saveBackgroundImage(getApplicationContext(), position);
        highlightItem(position);
        finish();
    }
}
