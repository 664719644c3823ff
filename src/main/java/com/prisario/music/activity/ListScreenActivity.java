package com.prisario.music.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import media.music.musicplayer.mp3player.R;

/**
 * A screen built on player_activity_list: a toolbar with a back arrow, a list of text rows and a
 * text shown when the list is empty; optionally a search field that loads on the search key.
 */
public abstract class ListScreenActivity extends BaseActivity {
    protected ListView listView;
    protected TextView emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.player_activity_list;
    }

    /**
     * Sets the toolbar's title and back arrow, and finds the list and the empty text.
     */
    protected Toolbar initListScreen(View view, int titleRes, int emptyRes) {
        Toolbar toolbar = view.findViewById(R.id.player_toolbar);
        toolbar.setTitle(titleRes);
        toolbar.setNavigationIcon(R.drawable.player_nav_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        listView = view.findViewById(R.id.player_list);
        emptyView = view.findViewById(R.id.player_empty);
        emptyView.setText(emptyRes);
        return toolbar;
    }

    /**
     * Shows the search field with the given hint (0 for none) and text; the search key loads
     * the data for the typed text.
     */
    protected EditText initSearchEdit(View view, int hintRes, String text) {
        EditText searchEdit = view.findViewById(R.id.player_search);
        searchEdit.setVisibility(View.VISIBLE);
        if (hintRes != 0) {
            searchEdit.setHint(hintRes);
        }
        searchEdit.setText(text);
        searchEdit.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                loadData(v.getText().toString());
                return true;
            }
            return false;
        });
        return searchEdit;
    }

    /**
     * Shows the rows, and the empty text when there are none.
     */
    protected void showRows(List<String> names) {
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        emptyView.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
