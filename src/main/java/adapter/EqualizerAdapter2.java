/*
 * Drives a list of equalizer band sliders whose values come from the current preset in
 * EqualizerManager. Each bind reads the band's gain, converts it to a seek bar position through
 * ProgressConverter, and shows the band label and a signed number. Partial updates use string
 * payloads: updateState only toggles the enabled state, updateNumber only redraws the number, and
 * updateAnimation rebinds so the next position change animates. The shared seek bar listener tells
 * bands apart by the index tag set on each bar.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.SeekBar;

import java.util.Arrays;
import java.util.List;

import media.music.musicplayer.mp3player.R;

import equalizer.EqualizerManager;
import equalizer.ProgressConverter;
import theme.ThemeManager;
import helper.EventTracker;

public class EqualizerAdapter2 extends RecyclerView.Adapter {
    /**
     * Holds one flag per band that makes its next setProgress animate. bind indexes it by
     * position, so the count must stay at or below 10.
     */
    private final boolean[] animated = new boolean[10];
    private LayoutInflater inflater;
    private int count = 5;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    /**
     * Starts false, so sliders stay disabled until setEnabledState is called.
     */
    private boolean enabledState;

    public EqualizerAdapter2(LayoutInflater layoutInflater) {
        this.inflater = layoutInflater;
        Arrays.fill(animated, true);
    }

    public void setCount(int count) {
        if (this.count != count) {
            this.count = count;
            notifyDataSetChanged();
        }
    }

    public void setEnabledState(boolean enabled) {
        this.enabledState = enabled;
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    @Override
    public int getItemCount() {
        return count;
    }

    public void updateNumber(int band) {
        notifyItemChanged(band, "updateNumber");
    }

    /**
     * Holders copy the listener when they are created, so it must be set before the list first
     * lays out; later calls do not reach existing holders.
     */
    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        this.seekBarListener = listener;
    }

    public void resetAnimation() {
        Arrays.fill(animated, true);
        notifyItemRangeChanged(0, getItemCount(), "updateAnimation");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((EqualizerViewHolder) holder).bind();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EqualizerViewHolder(inflater.inflate(R.layout.item_equalizer_seekbar, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, List payloads) {
        if (!payloads.isEmpty()) {
            // Only the first payload is checked; an unknown payload, or none, leads to a full
            // bind.
            Object obj = payloads.get(0);
            if ("updateAnimation".equals(obj)) {
                onBindViewHolder(holder, position);
                return;
            }
            if ("updateState".equals(obj)) {
                ((EqualizerViewHolder) holder).updateEnabled();
                return;
            }
            if ("updateNumber".equals(obj)) {
                ((EqualizerViewHolder) holder).updateNumberText();
                return;
            }
        }
        onBindViewHolder(holder, position);
    }

    private class EqualizerViewHolder extends RecyclerView.ViewHolder {

        private SeekBar seekBar;
        private TextView textLabel;
        private TextView numberText;

        EqualizerViewHolder(View itemView) {
            super(itemView);
            seekBar = itemView.findViewById(R.id.equalizer_item_seek);
            textLabel = itemView.findViewById(R.id.equalizer_item_text);
            numberText = itemView.findViewById(R.id.equalizer_item_number);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            EventTracker.track(ThemeManager.getInstance().getTheme(), "equalizerSeekBar_v", seekBar);
        }

        public void updateNumberText() {
            int progress = seekBar.getProgress();
            int max = seekBar.getMax();
            // Maps the progress onto a -15..+15 range
            int number = (int) ((float) progress / max * 30 - 15);
            numberText.setText(number > 0 ? "+" + number : number + "");
        }

        public void updateEnabled() {
            seekBar.setEnabled(enabledState);
            textLabel.setEnabled(enabledState);
            numberText.setEnabled(enabledState);
        }

        public void bind() {
            int pos = getAdapterPosition();
            int progress = (int) (ProgressConverter.toFraction(EqualizerManager.getInstance().getState().getPreset().getBand(pos)) * seekBar.getMax());

            // After one animated update the flag is cleared, so later rebinds jump straight to the
            // value until resetAnimation sets all flags again.
            if (animated[pos]) {
                seekBar.setProgress(progress, true);
                animated[pos] = false;
            } else {
                seekBar.setProgress(progress);
            }
            // The index tag lets the single shared listener know which band moved.
            seekBar.setTag(R.id.seek_bar_index, pos);
            textLabel.setText(ProgressConverter.getLabel(pos));

            updateEnabled();
            updateNumberText();
        }
    }
}
