/*
 * Lets the user pick songs to add to the MusicSet passed in the intent, showing either the whole
 * library or recently played songs depending on the spinner. Loading goes through the base class.
 * loadInBackground queries the chosen library list and the set's current songs. onDataLoaded
 * stores the set's songs as existing ones before handing the library list to the adapter, which
 * filters it by lowercased title as the search text changes. Picks live in mSelectedMusics, apart
 * from existing songs, and survive recreation through ArgumentCache, while the spinner index goes
 * into the saved Bundle. Saving writes to the database on a worker thread, then closes the screen.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import helper.EmptyViewHelper;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import image.ImageLoader;
import player.PlayerManager;
import com.prisario.music.view.index.RecyclerIndexController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;
import util.KeyboardUtil;
import util.ArgumentCache;
import util.StatusBarUtil;
import util.StringUtil;
import dialog.DialogManager;
import loading.LoadingUtil;

import data.MusicDatabase;
import app.base.music.popup.SortPopup;
import app.base.music.popup.SpinnerPopup;
import app.common.MusicSetUtil;
import image.DefaultArtProvider;
import app.base.music.util.TextHighlightUtil;
import app.common.ToolbarStyler;
import theme.ThemeManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import media.music.musicplayer.mp3player.R;

public class ActivityAddMusic extends BaseActivity implements View.OnClickListener,
		TextWatcher, SpinnerPopup.OnItemSelectedListener {
	/**
	 * Target set; falls back to id -1 when the intent carries none, the same id loadInBackground
	 * uses for the whole-library query.
	 */
	private MusicSet mMusicSet;
	private EmptyViewHelper mEmptyViewController;

	/**
	 * Insertion-ordered and free of duplicates, so songs are saved in the order they were first
	 * picked; it may hold songs hidden by the current search.
	 */
	private final LinkedHashSet<Music> mSelectedMusics = new LinkedHashSet<>();
	/**
	 * Songs already in the target set, replaced on each load; their rows are disabled and
	 * select-all leaves them out of the picks.
	 */
	private final ArrayList<Music> mExistingMusics = new ArrayList<>();
	private ImageView mSelectAllImage;
	private MusicAdapter mMusicAdapter;
	private MusicRecyclerView mRecyclerView;
	private EditText mSearchEditText;
	private Toolbar mToolbar;
	private SpinnerPopup mSpinner;
	private TextView mSpinnerText;
	private RecyclerIndexController mIndexController;

	public static void launch(Context context, MusicSet musicSet) {
		Intent intent = new Intent(context, ActivityAddMusic.class);
		intent.putExtra("KEY_MUSIC_SET", musicSet);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_music;
	}

	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			mMusicSet = intent.getParcelableExtra("KEY_MUSIC_SET");
		}
		// Covers both a missing intent and an intent without the extra.
		if (mMusicSet == null) {
			mMusicSet = new MusicSet(-1);
		}
		StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));

		mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
		mToolbar.setNavigationIcon(R.drawable.vector_menu_back);
		mToolbar.setTitle(R.string.scan_specified_folder);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtil.hideKeyboard(mSearchEditText, ActivityAddMusic.this); // 强制隐藏键盘
				onBackPressed();
			}
		});

		mToolbar.inflateMenu(R.menu.menu_activity_add_music);
		mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.menu_save) {
					saveSelectedMusic();
				} else {
					// Any item other than save opens the sort popup for the list matching the
					// spinner; onSpinnerSelected keeps the sort item visible only on index 0.
					boolean all = mSpinner.getSelection() == 0;
					MusicSet set = all ? MusicSetUtil.songsSet(ActivityAddMusic.this) : MusicSetUtil.recentPlayedSet(ActivityAddMusic.this);
					new SortPopup(ActivityAddMusic.this, set, false).show(mToolbar);
				}
				return true;
			}
		});
		ToolbarStyler.applyStyle(mToolbar);

		mRecyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(layoutManager);
		mMusicAdapter = new MusicAdapter(getLayoutInflater());
		// Ids equal the row positions (see getItemId), so they change whenever the search changes
		// the list.
		mMusicAdapter.setHasStableIds(true);
		mRecyclerView.setAdapter(mMusicAdapter);

		mEmptyViewController = new EmptyViewHelper(mRecyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
		mSelectAllImage = (ImageView) view.findViewById(R.id.main_info_selectall);
		mSelectAllImage.setOnClickListener(this);

		mSearchEditText = (EditText) view.findViewById(R.id.search_edit_text);
		mSearchEditText.addTextChangedListener(this);

		mSpinnerText = (TextView) view.findViewById(R.id.main_info_spinner);
		mSpinnerText.setOnClickListener(this);
		// Spinner index 0 is all songs and 1 is recently played, following this array's order.
		mSpinner = new SpinnerPopup(this, new int[]{R.string.all_songs, R.string.recent_play});
		mSpinner.setOnItemSelectedListener(this);
		mSpinner.setSelection(0);
		RecyclerIndexBar recyclerIndexBar = (RecyclerIndexBar) view.findViewById(R.id.recyclerview_index);
		mIndexController = new RecyclerIndexController(mRecyclerView, recyclerIndexBar);
		// On recreation the picks come back from ArgumentCache under the key onSaveInstanceState
		// used. The spinner index is restored before reloadData so the first load queries the
		// restored list.
		if (savedInstanceState != null) {
			mSelectedMusics.clear();
			Object obj = ArgumentCache.get("KEY_SELECT_MUSIC", true);
			if (obj != null) {
				mSelectedMusics.addAll((Collection<? extends Music>) obj);
			}
			int selectIndex = savedInstanceState.getInt("KEY_SPINNER_INDEX", 0);
			mSpinner.setSelection(selectIndex);
		}
		reloadData();
	}

	@Override
	protected Object loadInBackground(Object param) {
		// Index 0 queries set id -1 (library) and any other index -2 (recent plays); filter passes
		// the same id to the index bar.
		boolean isAll = mSpinner.getSelection() == 0;

		MusicListHolder holder = new MusicListHolder();
		holder.allMusics = MusicDatabase.getInstance().getMusicList(new MusicSet(isAll ? -1 : -2));
		holder.setMusics = MusicDatabase.getInstance().getMusicList(mMusicSet);
		return holder;
	}

	@Override
	protected void onDataLoaded(Object param, Object obj) {
		MusicListHolder holder = (MusicListHolder) obj;
		// Existing songs are replaced before setData because setData filters, which refreshes the
		// select-all state and rebinds rows, and both of these read mExistingMusics.
		mExistingMusics.clear();
		mExistingMusics.addAll(holder.setMusics);
		mMusicAdapter.setData(holder.allMusics);
	}

	/**
	 * Carries both query results from the background load to onDataLoaded.
	 */
	private class MusicListHolder {
		List<Music> allMusics;
		List<Music> setMusics;
	}

	/**
	 * True only when something is picked, the filtered list is non-empty, and every visible song
	 * is picked or already in the set. For example, visible A, B, C with B existing and picks A
	 * and C gives true, while no picks gives false even if every visible song exists.
	 */
	private boolean isAllSelected() {
		List<Music> list = mMusicAdapter.filteredMusics;
		if (!mSelectedMusics.isEmpty() && !list.isEmpty()) {
			for (Music music : list) {
				if (!mSelectedMusics.contains(music) && !mExistingMusics.contains(music)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private void refreshSelectionState() {
		mSelectAllImage.setSelected(isAllSelected());
		int selectCount = mSelectedMusics.size();
		// Counts 0 and 1 use the singular string, 2 and more the plural one.
		if (selectCount < 2) {
			mToolbar.setTitle(getString(R.string.select_music, selectCount));
		} else {
			mToolbar.setTitle(getString(R.string.select_musics, selectCount));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.main_info_selectall:
				// The image's toggled state decides whether this click selects or deselects.
				view.setSelected(!view.isSelected());
				if (view.isSelected()) {
					// Selecting adds every visible song and then strips existing ones; deselecting
					// removes only visible songs, so picks hidden by the search survive.
					mSelectedMusics.addAll(mMusicAdapter.filteredMusics);
					mSelectedMusics.removeAll(mExistingMusics);
				} else {
					mSelectedMusics.removeAll(mMusicAdapter.filteredMusics);
				}
				mMusicAdapter.notifyDataSetChanged();
				refreshSelectionState();
				break;

			case R.id.main_info_spinner:
				if (!mSpinner.isShowing()) {
					mSpinner.show(view);
				}
				break;
		}
	}

	private class MusicAdapter extends RecyclerView.Adapter<MusicViewHolder> {
		private List<Music> allMusics;
		private String keyword = "";
		private LayoutInflater inflater;
		/**
		 * Final and also read by the activity for select-all, so it is cleared and refilled in
		 * place rather than replaced.
		 */
		private final List<Music> filteredMusics;

		public MusicAdapter(LayoutInflater layoutInflater) {
			inflater = layoutInflater;
			filteredMusics = new ArrayList<>();
		}

		/**
		 * Reapplies the last keyword so a reload keeps the current search.
		 */
		public void setData(List<Music> musics) {
			allMusics = musics;
			filter(keyword);
		}

		@Override
		public int getItemCount() {
			return (filteredMusics != null ? filteredMusics.size() : 0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Expects a lowercased keyword: titles are lowercased and matched by substring, so an
		 * empty keyword keeps every song with a title, and songs with a null title are always
		 * dropped. It then refreshes the title and select-all image, toggles the empty view and
		 * feeds the index bar the visible list.
		 */
		public void filter(String keyword) {
			this.keyword = keyword;
			filteredMusics.clear();
			if (allMusics != null) {
				for (Music music : allMusics) {
					if (music.getTitle() != null && music.getTitle().toLowerCase().contains(keyword)) {
						filteredMusics.add(music);
					}
				}
			}
			notifyDataSetChanged();
			refreshSelectionState();
			if (getItemCount() == 0) {
				mEmptyViewController.showEmpty();
			} else {
				mEmptyViewController.hideEmpty();
			}
			boolean all = mSpinner.getSelection() == 0;
			mIndexController.setData(all ? -1 : -2, filteredMusics);
		}

		@Override
		public void onBindViewHolder(MusicViewHolder holder, int position) {
			ThemeManager.getInstance().applyTheme(holder.itemView);
			Music music = filteredMusics.get(position);
			ImageLoader.loadMusicCover(holder.albumImage, music, DefaultArtProvider.getDefaultArt(-1, false));
			// The matched keyword is highlighted in the theme's highlight colour.
			holder.titleText.setText(TextHighlightUtil.highlight(music.getTitle(), keyword, ThemeManager.getInstance().getTheme().getHighlightColor()));
			holder.artistText.setText(music.getArtist());
			holder.music = music;
			// Rows of songs already in the set are disabled and shown unselected.
			if (mExistingMusics.contains(music)) {
				holder.menuButton.setEnabled(false);
				holder.menuButton.setSelected(false);
			} else {
				holder.menuButton.setEnabled(true);
				holder.menuButton.setSelected(mSelectedMusics.contains(music));
			}
		}

		@Override
		public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.fragment_add_to_list_item, parent, false);
			return new MusicViewHolder(view);
		}

	}

	private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		ImageView menuButton;
		ImageView albumImage;
		TextView titleText;
		TextView artistText;
		Music music;

		public MusicViewHolder(View itemView) {
			super(itemView);
			albumImage = (ImageView) itemView.findViewById(R.id.music_item_album);
			menuButton = (ImageView) itemView.findViewById(R.id.music_item_menu);
			titleText = (TextView) itemView.findViewById(R.id.music_item_title);
			artistText = (TextView) itemView.findViewById(R.id.music_item_artist);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Rows of existing songs are disabled in onBindViewHolder, so taps on them do nothing.
			if (!menuButton.isEnabled()) {
				return;
			}
			// The button's selected state is flipped first and then copied into mSelectedMusics,
			// keeping the row and the set in step.
			menuButton.setSelected(!menuButton.isSelected());
			if (menuButton.isSelected()) {
				mSelectedMusics.add(music);
			} else {
				mSelectedMusics.remove(music);
			}
			refreshSelectionState();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Lowercasing here pairs with the lowercased titles in filter, which makes the search
		// case-insensitive.
		String keyword = StringUtil.isEmpty(s) ? "" : s.toString().toLowerCase();
		mMusicAdapter.filter(keyword);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	private void showProgress() {
		LoadingUtil.show(this, getString(R.string.common_waiting));
	}

	private void dismissProgress() {
		DialogManager.dismiss();
	}

	private void saveSelectedMusic() {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				// A copy is taken so the database call works on a fixed list rather than the live
				// set.
				List<Music> musics = new ArrayList<Music>(mSelectedMusics);
				// An empty selection skips every write but still dismisses the progress dialog and
				// leaves the screen.
				if (!musics.isEmpty()) {
					MusicDatabase.getInstance().addMusicsToSet(musics, mMusicSet);
					// set id 1 is the favourite list
					if (mMusicSet.getId() == 1) {
						for (Music ms : musics) {
							ms.setFavorite(mMusicSet.getId());
						}
						PlayerManager.getInstance().updateMusics(musics);
					}
					// Any non-empty save notifies the player that lists changed, whether or not
					// the target is the favourite list.
					PlayerManager.getInstance().notifyMusicListChanged();
				}
				// The dialog and navigation calls are posted back to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						onBackPressed();
					}
				});
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		// Releases the index controller and closes any progress dialog still open before the
		// activity is destroyed.
		mIndexController.release();
		dismissProgress();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The picked Music objects go to ArgumentCache rather than the Bundle; initView reads them
		// back under the same key.
		ArgumentCache.put("KEY_SELECT_MUSIC", mSelectedMusics);
		if (outState != null && mSpinner != null) {
			outState.putInt("KEY_SPINNER_INDEX", mSpinner.getSelection());
		}
	}

	@Override
	public void reloadData() {
		loadData();
	}

	@Override
	public void onSpinnerSelected(int index, int titleRes, boolean byUser) {
		// Sort is offered only for index 0 (all songs). Selections made with byUser false do not
		// reload, which is why initView calls reloadData itself.
		MenuItem menuItem = mToolbar.getMenu().findItem(R.id.menu_sort);
		if (menuItem != null) {
			menuItem.setVisible(index == 0);
		}
		mSpinnerText.setText(titleRes);
		if (byUser) {
			reloadData();
		}
	}

}
