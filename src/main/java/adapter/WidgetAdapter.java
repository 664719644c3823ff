/*
 * Creates the rows of the widget list from the player_widget_list_item layout. Each WidgetHolder
 * binds a WidgetInfo by setting its name and inflating its preview layout into a frame. The
 * preview's height is chosen by which layout it is.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import media.music.musicplayer.mp3player.R;
import widget.WidgetInfo;

/**
 * The app's widgets, each with its name and a preview of its layout.
 */
public class WidgetAdapter extends BaseListAdapter {

    public WidgetAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WidgetHolder(this, inflater.inflate(R.layout.player_widget_list_item, parent, false));
    }

    private static class WidgetHolder extends BaseViewHolder {
        private final TextView nameView;
        private final FrameLayout previewView;

        WidgetHolder(BaseListAdapter adapter, View view) {
            super(adapter, view);
            nameView = view.findViewById(R.id.player_widget_name);
            previewView = view.findViewById(R.id.player_widget_preview);
        }

        @Override
        public void onBindData(Object obj) {
            WidgetInfo info = (WidgetInfo) obj;
            nameView.setText(info.getNameRes());
            // Clears the preview a recycled row already holds, so each row shows one preview.
            previewView.removeAllViews();
            View preview = LayoutInflater.from(previewView.getContext()).inflate(info.getPreviewLayout(), previewView, false);
            // Height in dp is 64 for the small layout, 112 for the medium one and 200 for any
            // other, times the density: medium on a density of 2.0 gives 224 px.
            int height = (int) (previewView.getResources().getDisplayMetrics().density
                    * (info.getPreviewLayout() == R.layout.player_widget_small ? 64 : info.getPreviewLayout() == R.layout.player_widget_medium ? 112 : 200));
            previewView.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }

        /**
         * Rows keep no state apart from what onBindData sets, so there is nothing to refresh.
         */
        @Override
        public void updateViews() {
        }
    }
}
