/*
 * Lists sound effects below a caller-supplied header that is pinned at position 0, followed by the
 * six effects built in createEffects. Each effect row shows a "use" button whose selected state
 * means that effect is EqualizerManager's current effect. Tapping an unused effect switches to it,
 * and tapping the one in use disables effects. Either tap then sends an "updateState" payload so
 * every effect row re-reads the current effect instead of fully rebinding.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import util.ColorUtil;
import util.DensityUtil;
import util.DrawableUtil;
import util.ViewUtils;

import equalizer.EqualizerManager;
import theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.mp3player.R;

public class EqualizerAdapter extends RecyclerView.Adapter {
    /**
     * List order defines row order: effect i is shown at adapter position i + 1.
     */
    private final List effects = createEffects();
    private LayoutInflater inflater;
    /**
     * The single header view is wrapped directly in HeaderViewHolder rather than inflated.
     */
    private View headerView;

    private static class EffectItem {
        /**
         * Compared with EqualizerManager's current effect id to decide whether this row shows "in
         * use".
         */
        int effectId;
        int iconRes;
        int nameRes;

        public EffectItem(int iconRes2, int nameRes2, int effectId2) {
            this.iconRes = iconRes2;
            this.nameRes = nameRes2;
            this.effectId = effectId2;
        }
    }

    private class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private EffectItem effect;
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView useButton;

        public EffectViewHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.group_effect_item_icon);
            this.nameView = (TextView) itemView.findViewById(R.id.group_effect_item_name);
            this.useButton = (TextView) itemView.findViewById(R.id.group_effect_item_use);
            this.useButton.setOnClickListener(this);
            // The theme color is read once when the holder is created. The selected state gets a
            // stroke in that color and the unselected state a fixed stroke color, and the same
            // pair is used for the text colors.
            int current = ThemeManager.getInstance().getTheme().getColor();
            int corner = DensityUtil.dp2px(itemView.getContext(), 100.0f);
            int stroke = DensityUtil.dp2px(itemView.getContext(), 1.5f);
            ViewUtils.setBackground(this.useButton, ColorUtil.createSelectedDrawable(DrawableUtil.createStrokeDrawable(corner, stroke, current, 452984831), DrawableUtil.createStrokeDrawable(corner, stroke, -2130706433, 452984831), null));
            this.useButton.setTextColor(ColorUtil.createColorStateList(current, -2130706433));
        }

        public void bind(EffectItem effect2) {
            this.effect = effect2;
            this.iconView.setImageResource(effect2.iconRes);
            this.nameView.setText(effect2.nameRes);
            refreshUseState();
        }

        public void refreshUseState() {
            // In use only when the ids match exactly; the button's selected flag and its label
            // both follow that result.
            boolean isUsed = EqualizerManager.getInstance().getCurrentEffect().getEffectId() == this.effect.effectId;
            this.useButton.setSelected(isUsed);
            this.useButton.setText(isUsed ? R.string.in_use : R.string.use);
        }

        @Override
        public void onClick(View v) {
            // The button's selected flag doubles as the in-use state: not in use switches to this
            // effect, in use disables effects.
            if (!this.useButton.isSelected()) {
                EqualizerManager.getInstance().useEffect(this.effect.effectId, true);
            } else {
                EqualizerManager.getInstance().setEffectEnabled(false, true);
            }
            EqualizerAdapter.this.refreshSelection();
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static List createEffects() {
        List items = new ArrayList();
        items.add(new EffectItem(R.drawable.vector_sound_electronic_tube, R.string.equalizer_effect_electronic_tube, 0));
        items.add(new EffectItem(R.drawable.vector_sound_3d_rotate, R.string.equalizer_effect_3d_rotate, 1));
        items.add(new EffectItem(R.drawable.vector_sound_tone_low, R.string.equalizer_effect_tone_low, 2));
        items.add(new EffectItem(R.drawable.vector_sound_surround_sound, R.string.equalizer_effect_surround_sound, 3));
        items.add(new EffectItem(R.drawable.vector_sound_magic_sound, R.string.equalizer_effect_magic_sound, 4));
        items.add(new EffectItem(R.drawable.vector_sound_live_treble, R.string.equalizer_effect_Live_treble, 5));
        return items;
    }

    public EqualizerAdapter(LayoutInflater inflater2, View headerView2) {
        this.inflater = inflater2;
        this.headerView = headerView2;
    }

    public void refreshSelection() {
        // Starts at position 1 so the header never receives the payload.
        notifyItemRangeChanged(1, getItemCount(), "updateState");
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header row.
        return this.effects.size() + 1;
    }

    // Position 0 holds the header view
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // View type 2 marks the header; effect rows keep the base default type.
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new HeaderViewHolder(this.headerView);
        }
        return new EffectViewHolder(this.inflater.inflate(R.layout.activity_effect_group_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // The header, an empty payload list, or a first payload other than "updateState" all go
        // through the base, which calls the two-argument bind; only effect rows with that payload
        // take the light refresh.
        if (holder.getItemViewType() == 2 || payloads.isEmpty() || !"updateState".equals(payloads.get(0))) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            ((EffectViewHolder) holder).refreshUseState();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Subtracts one for the header: position 1 binds the first effect, whose id is 0.
        if (holder.getItemViewType() != 2) {
            ((EffectViewHolder) holder).bind((EffectItem) this.effects.get(position - 1));
        }
    }
}
