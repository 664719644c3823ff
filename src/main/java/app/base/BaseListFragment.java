package app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.common.MusicSetUtil;
import app.list.ItemData;
import app.list.MusicAdapter;

import media.music.musicplayer.mp3player.R;

import ui.base.BaseFragment;

/**
 * A search page listing ItemData rows in a MusicAdapter. Subclasses load the rows in
 * loadInBackground and hand them to the adapter in onDataLoaded; a search text that arrives before
 * the first load is kept in pendingSearch until then.
 */
public abstract class BaseListFragment extends BaseFragment implements MusicAdapter.OnItemClickListener {
    protected RecyclerView recyclerView;
    protected MusicAdapter adapter;
    protected LoadingHelper loadingHelper;
    /** The set the songs are read from: all songs. */
    protected MusicSet musicSet;
    protected String pendingSearch;
    protected boolean dataLoaded;
    private TextView emptyView;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    /** The list, a spinner and an empty text, built in code. */
    @Override
    protected View createView(LayoutInflater layoutInflater) {
        Context context = layoutInflater.getContext();
        FrameLayout frame = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        frame.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ProgressBar progressBar = new ProgressBar(context);
        frame.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingHelper = new LoadingHelper(progressBar);
        emptyView = new TextView(context);
        emptyView.setText(R.string.bases_list_empty);
        emptyView.setVisibility(View.GONE);
        frame.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    @Override
    protected void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        musicSet = MusicSetUtil.songsSet(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new MusicAdapter(layoutInflater, this);
        recyclerView.setAdapter(adapter);
        loadingHelper.setLoading(true);
        reloadItems();
    }

    /** Loads the rows again; the default passes no argument to loadInBackground. */
    protected void reloadItems() {
        loadData();
    }

    @Override
    public void reloadData() {
        reloadItems();
    }

    /** Rebinds the rows after the playing song changed. */
    public void refreshAllItems(Music playMusic) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMusicChanged(Music music) {
        if (adapter != null) {
            refreshAllItems(music);
        }
    }

    /** Whether the page filters its rows by the search text. */
    protected boolean isSearchable() {
        return true;
    }

    /** Filters the rows; before the first load the text waits in pendingSearch. */
    public void search(String query) {
        if (!isSearchable()) {
            return;
        }
        if (!dataLoaded) {
            pendingSearch = query;
            return;
        }
        adapter.setSearchText(query);
        updateViewState();
    }

    /** A section title was chosen; titleRes is its string id. */
    public void onCategorySelected(int titleRes) {
    }

    /** Shows the empty text once loaded rows are all filtered away. */
    protected void updateViewState() {
        boolean empty = dataLoaded && adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
    }

    protected void hideKeyboard() {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Shows or hides the spinner of the page. */
    public static class LoadingHelper {
        private final View view;

        public LoadingHelper(View view) {
            this.view = view;
        }

        public void setLoading(boolean loading) {
            view.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }
}
