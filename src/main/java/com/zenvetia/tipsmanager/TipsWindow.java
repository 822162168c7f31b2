/*
 * Shows a full-screen tip as a PopupWindow whose content is built once in the constructor: a
 * dimmed BackgroundView, an image for an optional move animation, and a text block with title,
 * description and an optional OK button. The setters only store options. show() reads them,
 * refreshes the main target, tells the background which target to cut out, places the text above
 * or below the target and starts the image's move between two targets. In button mode only the
 * button dismisses the tip; otherwise a tap on the root layout does.
 */
package com.zenvetia.tipsmanager;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.Target;

/**
 * A full-screen tip: a dimmed {@link BackgroundView} with a hole over the main target, the tip's
 * title and description beside the target, and either a button or a tap anywhere to dismiss it.
 * An optional image can move from one target to another to show a gesture.
 */
public class TipsWindow extends PopupWindow {

    /**
     * Kept so show() can read the decor view and its screen position, and can skip showing once
     * the activity is finishing.
     */
    private Activity mActivity;
    private FrameLayout mRootLayout;
    private BackgroundView mBackgroundView;
    private LinearLayout mTextLayout;
    private TextView mTitleView;
    private TextView mDescriptionView;
    private Button mDismissButton;
    private ImageView mAnimationView;

    /**
     * Null leaves no hole and keeps the text block vertically centred.
     */
    private Target mMainTarget = null;
    private boolean mIsMainTargetVisible = true;
    /**
     * In button mode the root layout's tap listener does nothing, so only the OK button dismisses.
     */
    private boolean mIsButtonDismiss = false;
    private boolean mAlreadyExecuted = false;
    private Target mAnimationFrom = null;
    private Target mAnimationTo = null;
    /**
     * A negative value repeats for ever; zero plays the move once.
     */
    private int mAnimationRepeat = 0;
    private int mAnimationDuration = 0;

    public TipsWindow(Activity activity) {
        super(activity);
        mActivity = activity;
        float density = activity.getResources().getDisplayMetrics().density;
        // 16 dp in pixels; at density 2.0 this is 32 px.
        int padding = (int) (16 * density);

        mRootLayout = new FrameLayout(activity);
        mBackgroundView = new BackgroundView(activity);
        // Black at 0xB0 of 0xFF alpha, about 69% opaque, dims everything outside the holes.
        mBackgroundView.setBackgroundColor(Color.argb(0xB0, 0, 0, 0));
        // The holes are cleared in the view's own layer, so what lies under the window shows.
        mBackgroundView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mRootLayout.addView(mBackgroundView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mAnimationView = new ImageView(activity);
        // Stays hidden until show() has both animation targets and a drawable.
        mAnimationView.setVisibility(View.GONE);
        mRootLayout.addView(mAnimationView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mTextLayout = new LinearLayout(activity);
        mTextLayout.setOrientation(LinearLayout.VERTICAL);
        mTextLayout.setPadding(padding, padding, padding, padding);
        mTitleView = new TextView(activity);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(20);
        mDescriptionView = new TextView(activity);
        mDescriptionView.setTextColor(Color.WHITE);
        mDescriptionView.setTextSize(16);
        mDismissButton = new Button(activity);
        mDismissButton.setText(android.R.string.ok);
        mDismissButton.setVisibility(View.GONE);
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTextLayout.addView(mTitleView);
        mTextLayout.addView(mDescriptionView);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Puts the OK button at the end edge, below the description.
        buttonParams.gravity = Gravity.END;
        mTextLayout.addView(mDismissButton, buttonParams);
        // Full width and its own height; show() sets its gravity and margins on each call.
        mRootLayout.addView(mTextLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Without the button, a tap anywhere dismisses the tip.
        mRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsButtonDismiss) {
                    dismiss();
                }
            }
        });

        setContentView(mRootLayout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focusable, so the popup takes key input such as Back while it is shown.
        setFocusable(true);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setDescription(String description) {
        mDescriptionView.setText(description);
    }

    public void setMainTarget(Target target) {
        mMainTarget = target;
    }

    /**
     * Whether a hole is cut over the main target.
     */
    public void setMainTargetVisible(boolean visible) {
        mIsMainTargetVisible = visible;
    }

    public void setButtonDismiss(boolean buttonDismiss) {
        mIsButtonDismiss = buttonDismiss;
        // The button is visible only in button mode, matching the tap listener's check.
        mDismissButton.setVisibility(buttonDismiss ? View.VISIBLE : View.GONE);
    }

    public void setDrawType(FocusRegionType drawType) {
        mBackgroundView.setDrawType(drawType);
    }

    /**
     * Moves the drawable from one target's rectangle to the other's, repeatCount times (-1 for
     * ever), each move taking duration ms.
     */
    public void setTranslateAnimation(Drawable drawable, Target from, Target to, int repeatCount, int duration) {
        mAnimationView.setImageDrawable(drawable);
        mAnimationFrom = from;
        mAnimationTo = to;
        mAnimationRepeat = repeatCount;
        mAnimationDuration = duration;
    }

    /**
     * Turns the tip's texts and image, e.g. to follow the device's orientation in the camera.
     */
    public void setRotationDegree(int degree) {
        // Rotates only the texts and the image; the dimmed background and its hole stay put.
        mTextLayout.setRotation(degree);
        mAnimationView.setRotation(degree);
    }

    public boolean getAlreadyExecuted() {
        return mAlreadyExecuted;
    }

    public void setAlreadyExecuted(boolean alreadyExecuted) {
        mAlreadyExecuted = alreadyExecuted;
    }

    public void show() {
        // Nothing is shown for an activity that is finishing.
        if (mActivity.isFinishing()) {
            return;
        }
        View decorView = mActivity.getWindow().getDecorView();
        int[] windowLocation = new int[2];
        // Targets report screen coordinates; subtracting this window origin turns them into
        // positions inside the popup.
        decorView.getLocationOnScreen(windowLocation);

        // With the hole turned off the background gets no target, but the main target still places
        // the text.
        mBackgroundView.setTarget(mIsMainTargetVisible ? mMainTarget : null);

        // The texts go below the target when it is in the upper half, else above it.
        FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) mTextLayout.getLayoutParams();
        // Reset on every call, so a later show() with another target, or none, does not keep old
        // gravity or margins.
        textParams.gravity = Gravity.CENTER_VERTICAL;
        textParams.topMargin = 0;
        textParams.bottomMargin = 0;
        if (mMainTarget != null) {
            // Re-reads the target's place, since its view may have moved since the last read.
            mMainTarget.refreshTarget();
            Rect rect = mMainTarget.getRect();
            int height = decorView.getHeight();
            int top = rect.top - windowLocation[1];
            int bottom = rect.bottom - windowLocation[1];
            // top + bottom < height means the target's centre lies above the middle. For example,
            // with height 1000 a target from 100 to 300 gives 400, so the text goes below it at
            // top margin 300. A target from 700 to 900 gives 1600, so the text sits above it with
            // bottom margin 1000 - 700 = 300.
            if (top + bottom < height) {
                textParams.gravity = Gravity.TOP;
                // Clamped at 0 for a target that reaches above the window.
                textParams.topMargin = Math.max(0, bottom);
            } else {
                textParams.gravity = Gravity.BOTTOM;
                textParams.bottomMargin = Math.max(0, height - top);
            }
        }
        mTextLayout.setLayoutParams(textParams);

        // Stops any move still running from an earlier show().
        mAnimationView.clearAnimation();
        if (mAnimationFrom != null && mAnimationTo != null && mAnimationView.getDrawable() != null) {
            Rect from = mAnimationFrom.getRect();
            Rect to = mAnimationTo.getRect();
            FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) mAnimationView.getLayoutParams();
            // The image starts at the from target's top-left corner, in window coordinates.
            imageParams.leftMargin = from.left - windowLocation[0];
            imageParams.topMargin = from.top - windowLocation[1];
            mAnimationView.setLayoutParams(imageParams);
            mAnimationView.setVisibility(View.VISIBLE);
            // Moves by the corner offset between the targets: a from target at left 100 and a to
            // target at left 300 move the image 200 px right.
            TranslateAnimation animation = new TranslateAnimation(0, to.left - from.left, 0, to.top - from.top);
            animation.setDuration(mAnimationDuration);
            animation.setRepeatCount(mAnimationRepeat < 0 ? Animation.INFINITE : mAnimationRepeat);
            mAnimationView.startAnimation(animation);
        }

        // Placed at 0,0 over the decor view, the full-size popup covers the whole window.
        showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0);
    }
}
