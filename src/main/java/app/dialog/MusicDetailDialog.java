/*
 * Shows a track's tags and file details, with Edit opening the tag editor and Cancel closing the
 * dialog. The Music object and an optional title travel in the fragment arguments set by the
 * factory methods, and onCreateView fills the text views from them. The four technical audio
 * values are shown straight from the Music when its sample rate is positive. Otherwise they are
 * read on a background executor, written back into the same Music, and shown through
 * showTechnicalInfo from a runnable posted to MainHandler.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import app.base.BaseDialogFragment;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.Music;

import skin.Theme;

import util.DateFormatUtil;
import util.DensityUtil;
import util.DrawableUtil;
import util.FileUtils;
import util.MainHandler;
import util.ScreenUtils;

import media.music.musicplayer.mp3player.R;

import data.BackgroundExecutor;
import audio.MusicTagReader;

import player.MusicUtil;

public class MusicDetailDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Read from the "music" argument; onCreateView dereferences it without a check, so the dialog
     * must be created with a non-null Music.
     */
    private Music music;

    /**
     * These four views are kept in fields because showTechnicalInfo may fill them later, from the
     * posted runnable.
     */
    private TextView bitsPerSampleText;
    private TextView sampleText;
    private TextView bitText;
    private TextView channelsText;




    /**
     * A null title keeps whatever title the layout itself shows.
     */
    public static MusicDetailDialog newInstance(Music music) {
        return newInstanceWithTitle(music, null);
    }

    /**
     * Any non-positive value shows "unknown". Bitrate 800 shows "800 bps". Bitrate 128500 shows
     * "128 kbps", because integer division drops the remainder.
     */
    private void showTechnicalInfo(int bitRate, int sampleRate, int channels, int bitsPerSample) {
        // Only sampleText is checked, because all four fields are assigned together in
        // onCreateView.
        if(sampleText == null)return;
        if (sampleRate <= 0) {
            sampleText.setText("unknown");
        } else {
            sampleText.setText(sampleRate + " Hz");
        }
        if (bitRate <= 0) {
            bitText.setText("unknown");
        } else if (bitRate < 1000) {
            bitText.setText(bitRate + " bps");
        } else {
            bitText.setText((bitRate / 1000) + " kbps");
        }

        if (channels <= 0) {
            channelsText.setText("unknown");
        } else {
            channelsText.setText(channels + "");
        }

        if (bitsPerSample <= 0) {
            bitsPerSampleText.setText("unknown");
        } else {
            bitsPerSampleText.setText(bitsPerSample + "");
        }
    }

    public static MusicDetailDialog newInstanceWithTitle(Music music, String title) {
        MusicDetailDialog musicDetailDialog = new MusicDetailDialog();
        Bundle extras = new Bundle();
        // The title is stored even when null; onCreateView then skips overriding it.
        extras.putParcelable("music", music);
        extras.putString("title", title);
        musicDetailDialog.setArguments(extras);
        return musicDetailDialog;
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object key, View view) {
        if ("dialogContentMessage".equals(key)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isLightText() ? 0xFF303030 : 0xFFFFFFFF);
            }
            return true;
        } else if ("dialogMessage".equals(key)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isLightText() ? 0x99303030 : 0xCCFFFFFF);
            }
            return true;
        } else if ("buttonEdit".equals(key)) {
            ((TextView) view).setTextColor(theme.isLightText() ? 0xDE000000 : 0xFFFFFFFF);
            int stroke = theme.isLightText() ? 0x26000000 : 0x33FFFFFF;
            int radius = DensityUtil.dp2px(activity, 8);
            // Edit gets a faint fill with a stroke colour matching the text tone. Cancel uses the
            // theme colour as its fill.
            view.setBackground(DrawableUtil.createRoundSelector(theme.isLightText() ? 0x0D000000 : 0x0DFFFFFF, stroke, radius));
            return true;
        } else if ("buttonCancel".equals(key)) {
            ((TextView) view).setTextColor(0xFFFFFFFF);
            int radius = DensityUtil.dp2px(activity, 8);
            view.setBackground(DrawableUtil.createRoundSelector(theme.getColor(), 0x33FFFFFF, radius));
            return true;
        } else {
            return super.applyThemeToView(theme, key, view);
        }
    }

    @Override
    protected int getDialogWidth(Configuration newConfig) {
        // Landscape always takes the base class width.
        if (!ScreenUtils.isLandscape(newConfig)) {
            int screenWidth = ScreenUtils.getScreenWidth(activity, true);
            // In portrait, screens wider than 1000dp also use the base width. Smaller ones use 72%
            // of the pixel width, e.g. 1080 px gives (int) 777.6 = 777.
            if (DensityUtil.pxToDp(activity, screenWidth) > 1000) {
                return super.getDialogWidth(newConfig);
            } else {
                return (int) (screenWidth * 0.72f);
            }
        } else {
            return super.getDialogWidth(newConfig);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_edit) {
            // The dialog closes before the tag editor opens with the same Music instance.
            dismiss();
            ActivityEditTags.open(activity, music);
        } else if (v.getId() == R.id.dialog_button_cancel) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String title = null;
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
            title = getArguments().getString("title", null);
        }

        // The view is inflated against the container for its layout params but is not attached to
        // it.
        View view = inflater.inflate(R.layout.dialog_music_detail, container, false);
        // With a null title, the layout's own title text is left in place.
        if (title != null) {
            ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        }
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_edit).setOnClickListener(this);

        ((TextView) view.findViewById(R.id.music_edit_name)).setText(music.getTitle());
        ((TextView) view.findViewById(R.id.music_edit_album)).setText(music.getAlbum());
        ((TextView) view.findViewById(R.id.music_edit_artist)).setText(music.getArtist());
        ((TextView) view.findViewById(R.id.music_edit_genre)).setText(music.getGenre());
        ((TextView) view.findViewById(R.id.tv_music_detail_path)).setText(music.getPath());
        ((TextView) view.findViewById(R.id.tv_music_detail_number)).setText(music.getTrackNumber() + "");
        ((TextView) view.findViewById(R.id.tv_music_detail_duration)).setText(MusicUtil.formatDuration(music.getDuration()));
        ((TextView) view.findViewById(R.id.tv_music_detail_size)).setText(MusicUtil.formatSize(getActivity(), music.getSize()));
        ((TextView) view.findViewById(R.id.tv_music_detail_date)).setText(DateFormatUtil.format(music.getDateAdded(), "yyyy-MM-dd HH:mm"));
        ((TextView) view.findViewById(R.id.tv_music_detail_year)).setText(music.getYear() == 0 ? "unknown" : "" + music.getYear());
        ((TextView) view.findViewById(R.id.tv_music_detail_modified_date)).setText(DateFormatUtil.format(music.getDateModified(), "yyyy-MM-dd HH:mm"));
        ((TextView) view.findViewById(R.id.tv_music_detail_file_name)).setText(FileUtils.getFileName(music.getPath(), true));
        // These are assigned before either branch below runs, so showTechnicalInfo always finds
        // them set.
        channelsText = ((TextView) view.findViewById(R.id.tv_music_detail_channels));
        bitsPerSampleText = ((TextView) view.findViewById(R.id.tv_music_detail_bits_per_sample));
        bitText = ((TextView) view.findViewById(R.id.tv_music_detail_bit));
        sampleText = ((TextView) view.findViewById(R.id.tv_music_detail_sample));
        // A sample rate of 0 marks audio info that has not been read yet; then all four are read.
        if (music.getSampleRate() <= 0) {
            // audio info not known yet: read it from the file in the background
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The array is read as bitrate, sample rate, channels and bits per sample.
                    // Writing the values back means a later opening takes the else branch, but
                    // only if the read sample rate is positive.
                    int[] tags = MusicTagReader.getInstance().readAudioInfo(music);
                    music.setBitrate(tags[0]);
                    music.setSampleRate(tags[1]);
                    music.setChannels(tags[2]);
                    music.setBitsPerSample(tags[3]);
                    // The values are not shown here; they are shown from a runnable posted to
                    // MainHandler.
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            showTechnicalInfo(tags[0], tags[1], tags[2], tags[3]);
                        }
                    });
                }
            });
        }else {
            // The values are already known, so they are shown without reading the file.
            showTechnicalInfo(music.getBitrate(), music.getSampleRate(), music.getChannels(), music.getBitsPerSample());
        }


        NestedScrollView scrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);
        // Posting defers the scroll until after layout, so the details start at the top.
        scrollView.post(() -> scrollView.scrollTo(0, 0));
        return view;
    }

}
