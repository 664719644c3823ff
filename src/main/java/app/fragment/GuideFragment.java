/*
 * Shows a guide screen that swallows touches aimed at views beneath it, fills two sample rows with
 * a zero track count, and slides those rows in opposite directions while the fragment is started.
 * initView must run first because it looks up the two rows that onStart and onStop use. onStart
 * clears and restarts both animations, and onStop clears them again, so the endless repeats run
 * only between start and stop. The guide button is the only view given this click listener, and a
 * click on it leaves through goBack.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import ui.base.BaseFragment;

import media.music.musicplayer.mp3player.R;

public class GuideFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Both rows are looked up in initView and used by onStart and onStop, so they stay null until
     * initView has run.
     */
    private View guideItem1;
    private View guideItem2;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gide;
    }

    @Override
    public void initView(View inflate, LayoutInflater layoutInflater, Bundle bundle) {
        // 拦截触摸事件，避免穿透到下层视图
        inflate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        this.guideItem1 = inflate.findViewById(R.id.gide_item_1);
        this.guideItem2 = inflate.findViewById(R.id.gide_item_2);
        ((TextView) inflate.findViewById(R.id.music_item_artist)).setText("0 " + getString(R.string.track));
        ((TextView) inflate.findViewById(R.id.music_item_artist2)).setText("0 " + getString(R.string.track));
        inflate.findViewById(R.id.gide_button).setOnClickListener(this);
    }

    protected void startItemAnimations() {
        // guideItem1 slides down by its own height while guideItem2
        // slides up by its own height. They swap places every 1500 ms, starting after 2000 ms, and
        // repeat without end (-1).
        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setRepeatCount(-1);
        translateAnimation.setDuration(1500);
        translateAnimation.setStartOffset(2000);
        Animation translateAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        translateAnimation2.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation2.setDuration(1500);
        translateAnimation2.setRepeatCount(-1);
        translateAnimation2.setStartOffset(2000);
        // Each view gets its own Animation object, so clearing one row does not stop the other.
        this.guideItem1.startAnimation(translateAnimation2);
        this.guideItem2.startAnimation(translateAnimation);
    }

    @Override
    public void onClick(View view) {
        // Any click on this listener ends the guide through goBack.
        goBack();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing first drops an animation left from an earlier start, so both rows begin their
        // 2000 ms offset together.
        this.guideItem1.clearAnimation();
        this.guideItem2.clearAnimation();
        startItemAnimations();
    }

    @Override
    public void onStop() {
        // Clearing before super.onStop stops both endless repeats while the fragment is stopped.
        this.guideItem1.clearAnimation();
        this.guideItem2.clearAnimation();
        super.onStop();
    }
}
