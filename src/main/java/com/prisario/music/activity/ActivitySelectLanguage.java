/*
 * Shows the supported locales as a single-choice list and saves the chosen language and country.
 * The activity keeps the selected locale, and one LocaleSelectListener links it to the rows: each
 * holder reads it to set its check mark and reports taps through it, and the listener refreshes
 * the old and new rows. The start button writes preferences and returns RESULT_OK only when the
 * choice differs from what was saved, then closes the screen either way.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.LanguageUtils;
import app.common.MusicPreferences;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.CollectionUtil;
import translucent.TranslucentBarLinearLayout;

import theme.ThemeManager;

import util.DensityUtil;
import util.DrawableUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import media.music.musicplayer.mp3player.R;

public class ActivitySelectLanguage extends BaseActivity {
    private TranslucentBarLinearLayout rootView;
    private LocaleAdapter adapter;
    private Locale selectedLocale;
    private List locales;

    /**
     * Shared by the adapter and every holder, so all rows read one selectedLocale.
     */
    private final LocaleSelectListener listener = new LocaleSelectListener() {
        @Override
        public Locale getSelectedLocale() {
            return selectedLocale;
        }

        @Override
        public void onLocaleSelected(View view, Locale locale) {
            // Example: with row 2 checked, tapping row 5 sets the new locale and refreshes rows 2
            // and 5, so one check moves without rebinding the whole list.
            int index = locales.indexOf(selectedLocale);
            selectedLocale = locale;
            if (index != -1) {
                adapter.notifyItemChanged(index);
            }
            index = locales.indexOf(selectedLocale);
            if (index != -1) {
                adapter.notifyItemChanged(index);
            }
        }
    };

    public static void startForResult(BaseActivity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ActivitySelectLanguage.class), requestCode);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        this.rootView = (TranslucentBarLinearLayout) rootView.findViewById(R.id.language_root_view);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.select_language);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_language);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The listener is set before the adapter is attached, because onCreateViewHolder copies it
        // into each holder.
        adapter = new LocaleAdapter(this);
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);
        locales = LanguageUtils.getSupportedLocales();
        MusicPreferences preferences = MusicPreferences.getInstance();
        // The saved language and country are read once here and compared in the click handler
        // below.
        String savedLang = preferences.getLocalLanguage();
        String savedCountry = preferences.getLocalCountry();
        View btnStart = rootView.findViewById(R.id.btn_start);
        btnStart.setBackground(DrawableUtil.createRoundSelector(ThemeManager.getInstance().getTheme().getColor(), 0x60FFFFFF, DensityUtil.dp2px(this, 10.0f)));
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedLocale != null) {
                    // Preferences and the result change only when language or country differs;
                    // otherwise finish leaves the default cancelled result.
                    if (!selectedLocale.getLanguage().equals(savedLang) || !selectedLocale.getCountry().equals(savedCountry)) {
                        preferences.setLocalLanguage(selectedLocale.getLanguage());
                        preferences.setLocalCountry(selectedLocale.getCountry());
                        ActivitySelectLanguage.this.setResult(RESULT_OK);
                    }
                }
                finish();
            }
        });
        // Picks the first locale with the saved language; if a country was saved, it must match
        // too. Example: saved "pt" with no country picks the first Portuguese locale in the list,
        // while "pt" with "BR" skips to the one whose country is "BR".
        if (!TextUtils.isEmpty(savedLang)) {
            for (Locale locale : (List<Locale>) locales) {
                if (savedLang.equals(locale.getLanguage())) {
                    if (TextUtils.isEmpty(savedCountry)) {
                        selectedLocale = locale;
                        break;
                    } else if (savedCountry.equals(locale.getCountry())) {
                        selectedLocale = locale;
                        break;
                    }
                }
            }
        } else {
            // Both fallbacks take the first entry, so getSupportedLocales must return at least one
            // locale.
            selectedLocale = (Locale) locales.get(0);
        }
        if (selectedLocale == null) {
            selectedLocale = (Locale) locales.get(0);
        }
        adapter.setLocales(locales);
        // selectedLocale is an element of locales, so the lookup finds its row; row 0 needs no
        // scroll.
        int position = locales.indexOf(selectedLocale);
        if (position > 0) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_language;
    }

    /**
     * Holds its own copy of the locale list, in the same order as the activity's, so the indexes
     * the listener computes match adapter positions.
     */
    public static class LocaleAdapter extends RecyclerView.Adapter {
        private final List locales = new ArrayList();
        private final Context context;
        private LocaleSelectListener listener;

        public LocaleAdapter(Context context) {
            this.context = context;
        }

        public void bindHolder(LocaleItemHolder holder, int position) {
            // Positions outside the list are skipped instead of throwing.
            if (position >= 0 && position < getItemCount()) {
                holder.bindLocale((Locale) locales.get(position));
                ThemeManager.getInstance().applyTheme(holder.itemView);
            }
        }

        @Override
        public LocaleItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_first_launch_language, parent, false);
            LocaleItemHolder holder = new LocaleItemHolder(view);
            holder.setListener(listener);
            return holder;
        }

        /**
         * Clears first so a null or empty list leaves the adapter empty, then refreshes all rows.
         */
        public void setLocales(List list) {
            locales.clear();
            if (CollectionUtil.size(list) > 0) {
                locales.addAll(list);
            }
            notifyDataSetChanged();
        }

        public void setListener(LocaleSelectListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return CollectionUtil.size(locales);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((LocaleItemHolder) holder, position);
        }
    }

    public static class LocaleItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Locale locale;
        private final TextView titleView;
        private final AppCompatCheckBox checkBox;
        private LocaleSelectListener listener;

        public LocaleItemHolder(View view) {
            super(view);
            // Only the title view takes taps, so a tap elsewhere on the row does not select it.
            titleView = (TextView) view.findViewById(com.google.android.material.R.id.title);
            titleView.setOnClickListener(this);
            checkBox = (AppCompatCheckBox) view.findViewById(R.id.item_check);
            LanguageUtils.setCheckDrawables(view.getContext(), checkBox, R.drawable.vector_single_circle_checked, R.drawable.vector_single_circle_unchecked);
            titleView.setBackground(DrawableUtil.createRoundSelector(0x0FFFFFFF, 0x60FFFFFF, DensityUtil.dp2px(view.getContext(), 10.0f)));
        }

        public void bindLocale(Locale locale) {
            this.locale = locale;
            titleView.setText(LanguageUtils.getDisplayName(locale));
            updateChecked();
        }

        public void setListener(LocaleSelectListener listener) {
            this.listener = listener;
        }

        public void updateChecked() {
            // Compares by identity; this works because selectedLocale is always taken from the
            // same list the rows are bound from.
            checkBox.setChecked(listener != null && locale == listener.getSelectedLocale());
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onLocaleSelected(view, locale);
            }
        }
    }

    /**
     * Links the rows to the activity: rows ask for the current choice and report a new one.
     */
    public interface LocaleSelectListener {
        void onLocaleSelected(View paramView, Locale paramLocale);

        Locale getSelectedLocale();
    }
}
