/*
 * Shows an expandable list of FAQ entries, each with an answer, an optional action button and
 * helpful or unhelpful feedback. The FaqItem bound to a holder keeps the expanded flag and the
 * feedback choice. Click handlers change that state and call updateViews to redraw the row in
 * place rather than going through the adapter. bindItem fills the text once per bind, while
 * updateViews applies expansion, card background, feedback tint and the action button from the
 * item's current state. Action clicks are passed to the FaqListener given to the constructor.
 */
package adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import skin.Theme;
import skin.ThemeChangeListener;
import theme.ThemeManager;

import tracker.FaqItem;
import tracker.FaqTextFormatter;

import app.common.BackgroundPlayHelper;

import util.DensityUtil;
import util.ToastUtil;
import util.ViewUtils;

import media.music.musicplayer.mp3player.R;

public class FaqAdapter extends BaseListAdapter {
    /**
     * Passed along with the item view to ThemeManager.registerView on every bind.
     */
    private final ThemeChangeListener theme;
    private final FaqListener listener;

    public FaqAdapter(LayoutInflater inflater, ThemeChangeListener theme, FaqListener listener) {
        super(inflater);
        this.theme = theme;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FaqViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_faq, parent, false);
        return new FaqViewHolder(this, view);
    }

    /**
     * Callbacks for the action button, one per FaqItem action the holder recognises.
     */
    public interface FaqListener {
        void onScanLibraryClick();

        void onHiddenFoldersClick();

        void onAllowBackgroundClick();
    }

    public class FaqViewHolder extends BaseViewHolder {
        private final View header;
        private final TextView question;
        private final ImageView arrow;
        private final View expandPanel;
        private final TextView answer;
        private final TextView answerExtra;
        private final TextView actionButton;
        private final View helpfulButton;
        private final View unhelpfulButton;
        private final ImageView helpfulIcon;
        private final TextView helpfulText;
        private final ImageView unhelpfulIcon;
        private final TextView unhelpfulText;
        private final View card;

        public FaqViewHolder(BaseListAdapter adapter, View itemView) {
            super(adapter, itemView);
            // Clearing the item view's click listener leaves the header, action and feedback
            // buttons as the only click targets.
            itemView.setOnClickListener(null);
            card = itemView.findViewById(R.id.faq_card);
            header = itemView.findViewById(R.id.faq_header);
            question = itemView.findViewById(R.id.faq_question);
            arrow = itemView.findViewById(R.id.faq_arrow);
            expandPanel = itemView.findViewById(R.id.faq_expand_panel);
            answer = itemView.findViewById(R.id.faq_answer);
            answerExtra = itemView.findViewById(R.id.faq_answer_extra);
            actionButton = itemView.findViewById(R.id.faq_btn_action);
            helpfulButton = itemView.findViewById(R.id.faq_btn_helpful);
            unhelpfulButton = itemView.findViewById(R.id.faq_btn_unhelpful);
            helpfulIcon = itemView.findViewById(R.id.faq_btn_helpful_icon);
            helpfulText = itemView.findViewById(R.id.faq_btn_helpful_text);
            unhelpfulIcon = itemView.findViewById(R.id.faq_btn_unhelpful_icon);
            unhelpfulText = itemView.findViewById(R.id.faq_btn_unhelpful_text);

            // The lambdas read holder.item at click time, so a recycled holder acts on whatever
            // item it is bound to then; a click before any item is bound does nothing.
            FaqViewHolder holder = FaqViewHolder.this;
            header.setOnClickListener(v -> {
                if (holder.item == null) {
                    return;
                }
                FaqItem item = (FaqItem) holder.item;
                // Toggling the flag on the item itself means the expanded state follows the item,
                // not the holder, across recycling.
                item.setExpanded(!item.isExpanded());
                holder.updateViews();
            });
            actionButton.setOnClickListener(v -> {
                if (holder.item != null && listener != null) {
                    // An action other than the three known ones, or a null listener, makes the
                    // click do nothing.
                    if (((FaqItem) holder.item).getAction() == FaqItem.ACTION_ALLOW_BACKGROUND) {
                        listener.onAllowBackgroundClick();
                    } else if (((FaqItem) holder.item).getAction() == FaqItem.ACTION_SCAN_LIBRARY) {
                        listener.onScanLibraryClick();
                    } else if (((FaqItem) holder.item).getAction() == FaqItem.ACTION_HIDDEN_FOLDERS) {
                        listener.onHiddenFoldersClick();
                    }
                }
            });
            helpfulButton.setOnClickListener(v -> {
                if (holder.item == null) {
                    return;
                }
                ((FaqItem) holder.item).setFeedback(1);
                holder.updateViews();
                ToastUtil.show(v.getContext(), R.string.faq_helpful_thanks, Toast.LENGTH_SHORT);
            });
            unhelpfulButton.setOnClickListener(v -> {
                if (holder.item == null) {
                    return;
                }
                ((FaqItem) holder.item).setFeedback(2);
                holder.updateViews();
                ToastUtil.show(v.getContext(), R.string.faq_unhelpful_thanks, Toast.LENGTH_SHORT);
            });
        }

        private void bindAction(FaqItem faqItem) {
            int action = faqItem.getAction();
            if (action == FaqItem.ACTION_ALLOW_BACKGROUND) {
                boolean allow = BackgroundPlayHelper.isAllowed(itemView.getContext());
                actionButton.setText(R.string.faq_allow_background_playing);
                // The button is hidden once background playing is allowed and shown otherwise;
                // unknown actions hide it.
                ViewUtils.setGone(actionButton, allow);
            } else if (action == FaqItem.ACTION_SCAN_LIBRARY) {
                actionButton.setText(R.string.scan_library);
                ViewUtils.setGone(actionButton, false);
            } else if (action == FaqItem.ACTION_HIDDEN_FOLDERS) {
                actionButton.setText(R.string.hidden_folders);
                ViewUtils.setGone(actionButton, false);
            } else {
                ViewUtils.setGone(actionButton, true);
            }
        }

        /**
         * Tints the icon through ImageViewCompat and gives the text the same color, so both parts
         * of a feedback button match.
         */
        private void tintFeedback(ImageView icon, TextView text, int color) {
            androidx.core.widget.ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(color));
            text.setTextColor(color);
        }

        /**
         * Rebuilt on each updateViews, so the 10dp rounded fill follows the theme's isLightText
         * setting at that moment.
         */
        private void applyCardBackground() {
            Theme theme = ThemeManager.getInstance().getTheme();
            int radius = DensityUtil.dp2px(itemView.getContext(), 10f);
            int color = theme.isLightText() ? 0x08000000 : 0x1AFFFFFF;
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(radius);
            drawable.setColor(color);
            this.card.setBackground(drawable);
        }

        private void updateFeedbackState(int feedback) {
            Theme theme = ThemeManager.getInstance().getTheme();
            // Inactive buttons use the theme tint at alpha 128, about half opacity; the chosen one
            // uses the full theme color.
            int inactiveColor = androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getTint(), 128);
            int activeColor = theme.getColor();

            boolean helpfulActive = feedback == 1;
            boolean unhelpfulActive = feedback == 2;

            tintFeedback(helpfulIcon, helpfulText, helpfulActive ? activeColor : inactiveColor);
            tintFeedback(unhelpfulIcon, unhelpfulText, unhelpfulActive ? activeColor : inactiveColor);
        }

        @Override
        public void updateViews() {
            // Nothing is redrawn before an item has been bound.
            if (item == null) {
                return;
            }

            boolean expanded = ((FaqItem) item).isExpanded();
            expandPanel.setVisibility(expanded ? View.VISIBLE : View.GONE);
            // The arrow is marked selected while the panel is open.
            arrow.setSelected(expanded);
            applyCardBackground();
            updateFeedbackState(((FaqItem) item).getFeedback());
            bindAction((FaqItem) item);
        }

        @Override
        public void onBindData(Object item) {
            bindItem((FaqItem) item);
        }

        public void bindItem(FaqItem item) {
            int position = getAdapterPosition();
            // The 16dp top margin is reset on each bind, whatever the position.
            ViewUtils.setTopMargin(this.header, DensityUtil.dp2px(this.header.getContext(), 16f));

            // Numbers follow the list: adapter position 0 gives "1. " plus the title. While the
            // position is unknown (-1), the item's own position is used instead.
            question.setText((position >= 0 ? (position + 1) : item.getPosition()) + ". " + itemView.getResources().getString(item.getTitleRes()));
            answer.setText(FaqTextFormatter.formatAnswer(itemView.getContext(), item));
            CharSequence extra = FaqTextFormatter.formatExtra(itemView.getContext(), item);
            // A null extra hides the second answer line, so a recycled holder does not keep the
            // previous entry's extra text.
            if (extra != null) {
                answerExtra.setText(extra);
                ViewUtils.setGone(answerExtra, false);
            } else {
                ViewUtils.setGone(answerExtra, true);
            }
            ThemeManager.getInstance().registerView(itemView, theme);
        }
    }
}
