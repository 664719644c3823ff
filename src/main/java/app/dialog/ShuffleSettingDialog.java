/*
 * Lets the user choose, through a list of toggle rows, which of four list kinds show a shuffle
 * button. Each ShuffleItem starts from its stored preference, and tapping a row flips only that
 * in-memory item; nothing is written until OK, when saveSettings stores the changed items, sets
 * the overall flag to whether any item is on and posts ApplyCallback. When the dialog is
 * recreated, the items are kept in ArgumentCache, not in the Bundle, and loadItems reads them
 * back.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseDialogFragment;

import com.prisario.music.activity.ActivitySetting;

import app.common.MusicPreferences;

import theme.ThemeManager;

import util.ArgumentCache;
import util.DensityUtil;
import util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

public class ShuffleSettingDialog extends BaseDialogFragment implements View.OnClickListener {
    private ShuffleItemAdapter adapter;

    public static ShuffleSettingDialog newInstance() {
        return new ShuffleSettingDialog();
    }

    /**
     * Writes only the items whose state differs from the stored preference, but counts enabled
     * items across all of them. The overall flag and the event are sent only when at least one
     * item changed; for example, turning off the last enabled item stores false for all. The host
     * activity must be an ActivitySetting.
     */
    private void saveSettings() {
        boolean changed = false;
        int checkedCount = 0;
        for (ShuffleItem item : adapter.items) {
            if (item.enabled != MusicPreferences.getInstance().isShowShuffleButton(item.value)) {
                changed = true;
                MusicPreferences.getInstance().setShowShuffleButton(item.value, item.enabled);
            }
            if (item.enabled) {
                checkedCount++;
            }
        }
        if (changed) {
            MusicPreferences.getInstance().setShowShuffleButtonAll(checkedCount > 0);
            ((ActivitySetting) activity).postEvent(new ApplyCallback());
        }
    }

    @Override
    protected int getDialogWidth(Configuration newConfig) {
        // Tablets keep the base width unchanged.
        if (ScreenUtils.isTablet(activity)) {
            return super.getDialogWidth(newConfig);
        }
        // On phones, the width is capped at two thirds of the window width when one
        // item row would be wider. The row is 408dp + 20sp + 20 px. For example, 1080 gives a cap
        // of 720.
        int itemWidth = DensityUtil.dp2px(activity, 408)
                + DensityUtil.sp2px(activity, 20f)
                + 20;
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        // Integer arithmetic multiplies before dividing, so the cap is exact for widths divisible
        // by 3 and truncated otherwise.
        if (itemWidth > screenWidth * 2 / 3) {
            return screenWidth * 2 / 3;
        }
        return super.getDialogWidth(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_shuffle_setting, null);
        RecyclerView recyclerView = view.findViewById(R.id.shuffle_setting_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter = new ShuffleItemAdapter(inflater, loadItems(savedInstanceState)));
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter's own list is cached, so any toggles made so far survive recreation.
        ArgumentCache.put("DialogShuffleSettingItems", adapter.items);
    }

    private List loadItems(Bundle savedInstanceState) {
        List list = null;
        if (savedInstanceState != null) {
            list = (List) ArgumentCache.get("DialogShuffleSettingItems", true);
        }
        // A cached list is accepted only with exactly four entries; anything else is rebuilt from
        // the stored preferences.
        if (list == null || list.size() != 4) {
            List<ShuffleItem> items = new ArrayList<>(6);
            items.add(new ShuffleItem(R.string.albums, -5));
            items.add(new ShuffleItem(R.string.artists, -4));
            items.add(new ShuffleItem(R.string.genres, -8));
            items.add(new ShuffleItem(R.string.folders, -6));
            return items;
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The dialog is dismissed before saving; saveSettings reads only the adapter's list,
            // which is still held.
            case R.id.dialog_button_ok:
                dismiss();
                saveSettings();
                break;
        }
    }

    public static class ApplyCallback {
    }

    /**
     * One row's state: value is the key passed to the preference calls, and enabled starts from
     * the stored preference when the item is built.
     */
    private static class ShuffleItem {
        int titleRes;
        int value;
        boolean enabled;

        public ShuffleItem(int titleRes, int value) {
            this.titleRes = titleRes;
            this.value = value;
            this.enabled = MusicPreferences.getInstance().isShowShuffleButton(value);
        }
    }

    /**
     * The adapter holds the same list object that saveSettings and onSaveInstanceState read, so
     * row toggles are what get saved.
     */
    private class ShuffleItemAdapter extends RecyclerView.Adapter {
        List<ShuffleItem> items;
        LayoutInflater inflater;

        ShuffleItemAdapter(LayoutInflater inflater, List<ShuffleItem> items) {
            this.items = items;
            this.inflater = inflater;
        }

        @Override
        public ShuffleItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShuffleItemHolder(inflater.inflate(R.layout.dialog_shuffle_setting_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem(((ShuffleItemHolder) holder), position);
        }

        public void bindItem(ShuffleItemHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class ShuffleItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView titleView;
        ShuffleItem item;

        /**
         * The whole row is clickable, and the current theme is applied to each row when its holder
         * is created.
         */
        ShuffleItemHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.shuffle_setting_item_image);
            titleView = itemView.findViewById(R.id.shuffle_setting_item_text);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyCurrentTheme(itemView, ShuffleSettingDialog.this);
        }

        void bind(ShuffleItem item) {
            this.item = item;
            titleView.setText(item.titleRes);
            iconView.setSelected(item.enabled);
        }

        /**
         * The icon's selected state is flipped first and then copied into the item, so the view
         * and the item stay in step.
         */
        @Override
        public void onClick(View v) {
            iconView.setSelected(!iconView.isSelected());
            item.enabled = iconView.isSelected();
        }
    }
}
