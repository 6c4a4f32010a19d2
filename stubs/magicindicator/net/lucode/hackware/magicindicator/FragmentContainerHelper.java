// A small replacement for MagicIndicator (net.lucode.hackware.magicindicator) written for this app: drives attached
// indicators from fragment switches (no pager), optionally with an animated scroll between the two tabs.
package net.lucode.hackware.magicindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class FragmentContainerHelper {
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_SETTLING = 2;
    private final List<MagicIndicator> mIndicators = new ArrayList<>();
    private int mLastSelectedIndex;
    private float mCurrentPosition;
    private ValueAnimator mAnimator;

    public FragmentContainerHelper() {
    }

    public FragmentContainerHelper(MagicIndicator magicIndicator) {
        attachMagicIndicator(magicIndicator);
    }

    public void attachMagicIndicator(MagicIndicator magicIndicator) {
        mIndicators.add(magicIndicator);
    }

    public void handlePageSelected(int selectedIndex) {
        handlePageSelected(selectedIndex, true);
    }

    public void handlePageSelected(final int selectedIndex, boolean smooth) {
        if (mLastSelectedIndex == selectedIndex) return;
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
        mLastSelectedIndex = selectedIndex;
        // Settling is sent even for a jump without animation; MagicIndicator's own helper goes
        // straight to idle in that case.
        dispatchScrollStateChanged(SCROLL_STATE_SETTLING);
        for (MagicIndicator mi : mIndicators) mi.onPageSelected(selectedIndex);
        if (!smooth) {
            scrollTo(selectedIndex);
            dispatchScrollStateChanged(SCROLL_STATE_IDLE);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mCurrentPosition, selectedIndex);
        // The 150 ms and accelerate-decelerate curve are fixed here; MagicIndicator uses them only
        // as defaults, which setDuration and setInterpolator can change.
        mAnimator.setDuration(150);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scrollTo(selectedIndex);
                dispatchScrollStateChanged(SCROLL_STATE_IDLE);
                mAnimator = null;
            }
        });
        mAnimator.start();
    }

    private void scrollTo(float position) {
        mCurrentPosition = position;
        int index = (int) Math.floor(position);
        float offset = position - index;
        for (MagicIndicator mi : mIndicators) mi.onPageScrolled(index, offset, 0);
    }

    private void dispatchScrollStateChanged(int state) {
        for (MagicIndicator mi : mIndicators) mi.onPageScrollStateChanged(state);
    }
}
