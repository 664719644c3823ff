/*
 * Lists saved recovery records and restores the one the user taps. The content view shows a
 * loading tip and asks RecoveryManager for records. When the callback delivers them, it fills the
 * adapter and either switches the tip to an empty message or clears it. RecoveryAdapter makes a
 * RecoveryViewHolder for each row, which takes its colours from the current theme and shows the
 * record's title, date and playlist summary.
 */
package app.dialog;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseListAdapter;

import app.base.ThemedDialog;

import app.common.MusicSetUtil;

import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import skin.Theme;
import theme.ThemeManager;

import util.DateFormatUtil;
import util.DrawableUtil;

import recovery.RecoveryManager;
import recovery.RecoveryRecord;

import java.util.List;

import media.music.musicplayer.mp3player.R;

public class RecoveryListDialog extends ThemedDialog {
    private TextView tipView;
    private RecoveryAdapter adapter;

    public static RecoveryListDialog newInstance() {
        return new RecoveryListDialog();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_recovery_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recovery_recycler_view);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new RecoveryAdapter(inflater);
        adapter.setItemClickListener((item, itemView, position) -> {
            // The dialog is dismissed first, then the tapped record is restored through the host
            // activity.
            dismiss();
            RecoveryManager.getInstance().restore(activity, (RecoveryRecord) item);
        });
        recyclerView.setAdapter(adapter);
        tipView = view.findViewById(R.id.recovery_tip_view);
        tipView.setText(R.string.common_loading);
        RecoveryManager.getInstance().loadRecords(records -> {
            // The records arrive untyped and go in through a raw List cast; the tip is chosen from
            // the adapter's count after setting them, so an empty result shows the empty message.
            adapter.setItems((List) records);
            if (adapter.getItemCount() == 0) {
                tipView.setText(R.string.list_backup_empty);
            } else {
                tipView.setText("");
            }
        });

        return view;
    }

    @Override
    protected int getDialogHeight(Configuration newConfig) {
        // The height wraps the list content instead of using the base dialog's height.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    static class RecoveryViewHolder extends BaseListAdapter.BaseViewHolder {
        private final TextView titleView;
        private final TextView dateView;
        private final TextView descView;
        public RecoveryViewHolder(BaseListAdapter adapter, View itemView) {
            super(adapter, itemView);
            titleView = itemView.findViewById(R.id.item_title);
            dateView = itemView.findViewById(R.id.item_date);
            descView = itemView.findViewById(R.id.item_des);
            // Colours come from the theme current when the holder is created; bind does not set
            // them again.
            Theme theme = ThemeManager.getInstance().getTheme();
            titleView.setTextColor(theme.getTextColor());
            dateView.setTextColor(theme.getTextColor());
            descView.setTextColor(theme.getTextColor());
            itemView.setBackground(DrawableUtil.createStateDrawable(Color.TRANSPARENT, theme.getBackgroundColor()));
        }

        @Override
        public void onBindData(Object item) {
            // The adapter hands over items as Object; each must be a RecoveryRecord, or the cast
            // throws.
            bind((RecoveryRecord) item);
        }

        public void bind(RecoveryRecord record) {
            titleView.setText(record.getTitle());
            // Dates are formatted from the record's time with the yyyy-MM-dd pattern.
            dateView.setText(DateFormatUtil.format(record.getTime(), "yyyy-MM-dd"));
            descView.setText(MusicSetUtil.getPlaylistSummary(record));
        }

        @Override
        public void updateViews() {

        }
    }


    static class RecoveryAdapter extends BaseListAdapter {
        public RecoveryAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public RecoveryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated against the RecyclerView parent for layout params but not
            // attached, since the RecyclerView attaches them itself.
            return new RecoveryViewHolder(this, inflater.inflate(R.layout.dialog_recovery_list_item, parent,
                    false));
        }
    }
}
