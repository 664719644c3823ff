/*
 * Shows the available home-screen widgets in a vertical list. Tapping an entry asks
 * AppWidgetAddHelper to add a widget for that entry's provider. The helper is created and started
 * in initView and released in onDestroy, so taps only reach it while the activity is alive.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseListAdapter;
import adapter.WidgetAdapter;

import app.common.ToolbarStyler;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.widget.ui.AppWidgetAddHelper;

import util.ClickUtil;
import util.DensityUtil;
import util.StatusBarUtil;

import media.music.musicplayer.mp3player.R;

import decoration.GridSpacingDecoration;

import listener.OnThemeClickListener;

import widget.WidgetInfo;
import widget.WidgetManager;

public class ActivityWidget extends BaseActivity {


    /**
     * Taps are gated by ClickUtil.canClick before a widget is requested.
     */
    private final OnThemeClickListener<WidgetInfo> adapterListener = new OnThemeClickListener<WidgetInfo>() {
        @Override
        public void onThemeClick(WidgetInfo item, View view, int position) {
            if (ClickUtil.canClick()) {
                widgetHelper.addWidget(item.getProvider());
            }
        }
    };

    private AppWidgetAddHelper widgetHelper;

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_setting);
        ToolbarStyler.applyStyle(toolbar);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtil.dp2px(this, 8f)));
        BaseListAdapter adapter = new WidgetAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        // Items come from WidgetManager.getWidgets(), and the click listener is set right after.
        adapter.setItems(WidgetManager.getWidgets());
        adapter.setItemClickListener(adapterListener);

        widgetHelper = new AppWidgetAddHelper(this);
        widgetHelper.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is null if initView never ran, so it is checked before release.
        if (widgetHelper != null) {
            widgetHelper.release();
        }
    }
}
