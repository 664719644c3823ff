package app.base;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import skin.Theme;

import util.ViewUtils;
import util.DrawableUtil;

import java.util.List;

import media.music.musicplayer.mp3player.R;

/**
 * Bottom menu whose content is a fixed layout with a top container, a RecyclerView and a bottom
 * container. Subclasses fill each one through the hooks.
 */
public abstract class BottomMenuDialog extends BaseMusicDialog {
    protected RecyclerView recyclerView;

    /**
     * Menu entry. title is an optional literal string kept alongside titleRes.
     */
    public static class MenuItem2 {
        protected int titleRes;
        protected String title;
        protected int iconRes;

        protected MenuItem2() {
        }

        public static MenuItem2 create(int titleRes, int iconRes) {
            MenuItem2 item = new MenuItem2();
            item.titleRes = titleRes;
            item.iconRes = iconRes;
            return item;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public MenuItem2 setTitle(String str) {
            title = str;
            return this;
        }
    }

    protected abstract List getMenuItems();

    protected abstract void onMenuItemClick(MenuItem2 menuItem2);

    public void onReadArguments(Bundle bundle) {
    }

    protected void onInflateTopArea(LayoutInflater layoutInflater, LinearLayout linearLayout) {
    }

    protected void setupRecycler(LayoutInflater layoutInflater, RecyclerView recyclerView2) {
    }

    protected void onInflateBottomArea(LayoutInflater layoutInflater, LinearLayout linearLayout) {
    }

    protected void onMenuItemUpdated(MenuItem2 menuItem2) {
    }

    @Override
    public boolean applyThemeToView(Theme theme, Object obj, View view) {
        // "dialogItem" tints text or image with the text color, and "dialogItemBackground" gets a
        // pressed-state background. Any other tag returns false.
        if ("dialogItem".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            }
            return true;
        } else if (!"dialogItemBackground".equals(obj)) {
            return false;
        } else {
            ViewUtils.setBackground(view, DrawableUtil.createStateDrawable(0, theme.getPressedColor()));
            return true;
        }
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.DialogFadeAnim;
    }

    @Override
    protected final View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Bundle arguments = getArguments();
        // Arguments are read before inflation so the fill hooks below can use them.
        if (arguments != null) {
            onReadArguments(arguments);
        }
        View inflate = layoutInflater.inflate(R.layout.dialog_base_bottom_recycler_menu, null);
        this.contentView = inflate;
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.bottom_recycler_title_container);
        this.recyclerView = (RecyclerView) this.contentView.findViewById(R.id.bottom_recycler_view);
        LinearLayout linearLayout2 = (LinearLayout) this.contentView.findViewById(R.id.bottom_recycler_bottom_container);
        // The hooks run top, recycler, bottom, and only after recyclerView has been assigned.
        onInflateTopArea(layoutInflater, linearLayout);
        setupRecycler(layoutInflater, this.recyclerView);
        onInflateBottomArea(layoutInflater, linearLayout2);
        return this.contentView;
    }

    @Override
    protected void requestDisallowIntercept(boolean z) {
        super.requestDisallowIntercept(z);
        // recyclerView is null until onCreateContentView has run, so the call is only forwarded
        // after that.
        RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 != null) {
            recyclerView2.requestDisallowInterceptTouchEvent(z);
        }
    }
}
