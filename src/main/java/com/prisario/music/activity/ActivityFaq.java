/*
 * Shows a themed FAQ list built from FaqItems, with a toolbar back button and a send-feedback
 * button. The send-feedback button opens the feedback screen and closes this one. FaqAdapter calls
 * back into this activity for three row actions: opening hidden folders, starting a library scan,
 * and asking for the background-run permission. The adapter is rebound on theme change, on resume
 * and on visibility change, so rows are redrawn with the current state after the user returns from
 * another screen or a permission prompt. Views are styled through applyThemeToView, keyed by their
 * tag object.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;

import adapter.FaqAdapter;

import app.common.DialogFactory;
import app.common.PermissionUtil;
import app.common.ToolbarStyler;

import skin.Theme;

import helper.FaqItems;

import util.ClickUtil;
import util.ColorUtil;
import util.DensityUtil;
import util.DrawableUtil;
import util.ResUtil;
import util.StatusBarUtil;
import util.ToastUtil;

import media.music.musicplayer.mp3player.R;

import dialog.DialogManager;
import dialog.AlertDialogUtil;

public class ActivityFaq extends BaseActivity implements FaqAdapter.FaqListener {

    private FaqAdapter faqAdapter;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ActivityFaq.class);
        // Launches through ResUtil.start rather than calling startActivity directly.
        ResUtil.start(activity, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_faq;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.faq_status_bar_space));

        Toolbar toolbar = view.findViewById(R.id.faq_toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.faq_title);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        view.findViewById(R.id.faq_send_feedback).setOnClickListener(v -> {
            Intent intent = new Intent(ActivityFaq.this, ActivityFeedback.class);
            // With CLEAR_TOP plus SINGLE_TOP, an existing feedback activity in the task is brought
            // forward and given this intent instead of a new copy being stacked. Finishing here
            // removes the FAQ from the back stack.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
            );
            ResUtil.start(ActivityFaq.this, intent);
            finish();
        });

        RecyclerView recyclerView = view.findViewById(R.id.faq_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter and its items are built once per activity instance, and a later initView
        // call only reattaches it.
        if (faqAdapter == null) {
            faqAdapter = new FaqAdapter(getLayoutInflater(), this, this);
            faqAdapter.setItems(FaqItems.create());
        }
        recyclerView.setAdapter(faqAdapter);
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        if (faqAdapter != null) {
            faqAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object object, View view) {
        boolean isDark = theme.isDark();
        if ("faqCardBackground".equals(object)) {
            int cardRadius = DensityUtil.dp2px(view.getContext(), 10);
            // The card color depends on whether the theme is dark, giving a light tint on one and
            // a dark tint on the other.
            int cardColor = isDark ? 0x0D000000 : 0x0DFFFFFF;
            Drawable drawable = DrawableUtil.createRoundDrawable(cardRadius, cardColor);
            view.setBackground(drawable);
            return true;
        }
        if ("faqAnswerText".equals(object)) {
            ((TextView) view).setTextColor(ColorUtils.setAlphaComponent(theme.getTextColor(), (int) (255 * 0.6F)));
            return true;
        }
        if ("faqIcon".equals(object)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            return true;
        }
        if ("faqHelpfulBtn".equals(object)) {
            int radius = DensityUtil.dp2px(view.getContext(), 48);
            // Each of the two selector colors depends on the dark flag, with a 48 dp corner
            // radius.
            Drawable drawable = DrawableUtil.createRoundSelector(isDark ? 0x0D000000 : 0x1AFFFFFF, isDark ? 0x1A000000 : 0x33FFFFFF, radius);
            view.setBackground(drawable);
            return true;
        }
        if ("faqOutlineBtn".equals(object)) {
            view.setBackground(DrawableUtil.createStrokeDrawable(1000, DensityUtil.dp2px(view.getContext(), 1.5F), theme.getTint(), theme.getSecondaryColor()));
            ((TextView) view).setTextColor(theme.getTint());
            return true;
        }
        if ("toolbar".equals(object)) {
            ToolbarStyler.applyStyle((Toolbar) view, theme);
            return true;
        }
        if ("buttonConfirm".equals(object)) {
            final Drawable primaryDrawable = DrawableUtil.createRoundSelector(theme.getTint(), 0x33FFFFFF, 1000.0F);
            // The default layer uses the theme tint with alpha 77 of 255, about 30% opacity, and
            // the pressed layer comes from the round selector.
            final Drawable defaultDrawable = DrawableUtil.createRoundDrawable(1000.0F, ColorUtils.setAlphaComponent(theme.getTint(), 77));

            view.setBackground(ColorUtil.createRippleDrawable(primaryDrawable, defaultDrawable));
            ((TextView) view).setTextColor(ColorUtil.createColorStateList(0xFFFFFFFF, 0xFFFFFFFF, 0x80FFFFFF));
            return true;
        }
        if ("itemTextColor".equals(object)) {
            // Only a TextView is recolored. Any other view with this tag falls through to the base
            // class.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
                return true;
            }
        }
        return super.applyThemeToView(theme, object, view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding on resume picks up state changes made on other screens, such as a permission
        // granted in system settings.
        if (faqAdapter != null) {
            faqAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visibleToUser) {
        super.onVisibilityChanged(visibleToUser);
        if (faqAdapter != null) {
            faqAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHiddenFoldersClick() {
        // ClickUtil.canClick gates every row action, so a rapid second tap returns without doing
        // anything.
        if (!ClickUtil.canClick()) {
            return;
        }
        ActivityHiddenFolders.start(this);
    }

    @Override
    public void onScanLibraryClick() {
        if (!ClickUtil.canClick()) {
            return;
        }
        ScanMusicActivity.start(this, false);
    }

    @Override
    public void onAllowBackgroundClick() {
        if (!ClickUtil.canClick()) {
            return;
        }
        // Without the permission the user gets the explanation dialog. If it is already granted, a
        // success toast shows and the rows are rebound.
        if (!PermissionUtil.isGranted(this)) {
            showPermissionDialog();
        } else {
            ToastUtil.show(this, R.string.succeed);
            if (faqAdapter != null) {
                faqAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showPermissionDialog() {
        AlertDialogUtil.AlertDialogBuilder builder = DialogFactory.createBuilder(this);
        builder.title = getString(R.string.avoid_stop_title);
        builder.message = getString(R.string.avoid_stop_content);
        builder.positiveText = getString(R.string.grant_permission);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            // The dialog is dismissed before the request starts. If requestPermission with request
            // code 12 returns false, a failure toast is shown instead.
            DialogManager.dismiss();
            if (!PermissionUtil.requestPermission(ActivityFaq.this, 12)) {
                ToastUtil.show(ActivityFaq.this, R.string.open_permission_failed);
            }
        };
        AlertDialogUtil.show(this, builder);
    }
}
