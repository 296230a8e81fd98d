/*
 * Runs view animations: a delayed fade-out of an icon that then forwards a click, a height
 * animation that grows or shrinks a view, and a percentage counter that steps two TextViews toward
 * target values. The counter drives both numbers from one repeating animation started on the green
 * view. getInterval sets each step size and getTiming sets how many repeats pass between steps,
 * both from the start-to-finish distance.
 */
package com.valralin.textat.business;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valralin.textat.R;

public class AnimationService {
    /**
     * Target number of counter steps; pairs with the 13 repeats set in countingNumberAnim.
     */
    private static final int MAX_INCREASED = 11;

    /**
     * Waits 500 ms, fades subtractIcon over 1000 ms, then hides it and calls listener.onClick(v),
     * so the click action runs only after the fade ends.
     */
    public static void animSubtractIcon(Context context, final ImageView subtractIcon, final View.OnClickListener listener, final View v) {
        AnimationSet subIconAnim = new AnimationSet(true);
        Animation outAnim = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);

        outAnim.setStartOffset(500);
        outAnim.setDuration(1000);

        subIconAnim.addAnimation(outAnim);

        subIconAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                subtractIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                subtractIcon.setVisibility(View.GONE);

                listener.onClick(v);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        subtractIcon.startAnimation(subIconAnim);
    }

    public static Animation expandViewAnim(
            final View view,
            final int originViewHeight,
            final int newViewHeight,
            final boolean expand) {
        // Delegates with a 700 ms duration.
        return expandViewAnim(view, originViewHeight, newViewHeight, expand, 700/* Default Duration Value */);
    }

    public static Animation expandViewAnim(
            final View view,
            final int originViewHeight,
            final int newViewHeight,
            final boolean expand,
            int duration) {
        // Holds the height change, not a height; a negative value shrinks the view. Example:
        // origin 0 and new 200 give 200, so at interpolatedTime 0.5 the height is 100.
        final int initialHeight = newViewHeight - originViewHeight;

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int newHeight = originViewHeight + (int)(initialHeight * interpolatedTime);
                view.getLayoutParams().height = newHeight;
                view.requestLayout();
                // The view becomes visible only after 10% progress, and a collapse (expand false)
                // hides it once interpolatedTime reaches 1.
                if (interpolatedTime > 0.1) {
                    view.setVisibility(View.VISIBLE);
                }

                if (interpolatedTime == 1 && !expand) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        anim.setDuration(duration);

        return anim;
    }

    public static void countingNumberAnim(Context context, final TextView tv_green_text, final long startGreen, final long finalGreen, final TextView tv_red_text, final long startRed, final long finalRed) {
        final long intervalGreen = getInterval(startGreen, finalGreen);
        final long timingGreen = getTiming(startGreen, finalGreen);
        final long intervalRed = getInterval(startRed, finalRed);
        final long timingRed = getTiming(startRed, finalRed);

        Animation increase_donate_column=AnimationUtils.loadAnimation(context, R.anim.slide_stop);
        increase_donate_column.setDuration(30);
        // onAnimationRepeat fires once per repeat, so increaseIndex runs from 1 to 13 and each
        // number can change at most 13 times. onAnimationEnd does nothing, so the last repeat sets
        // the final text.
        increase_donate_column.setRepeatCount(13);
        increase_donate_column.setAnimationListener(new Animation.AnimationListener() {
            int increaseIndex = 1;
            long greenIncreasedNumber = startGreen;
            long redIncreasedNumber = startRed;

            @Override
            public void onAnimationRepeat(Animation animation) {
                // A number advances only on repeats whose index is a multiple of its timing.
                // Example 0 to 3: interval 1 and timing 11/3 = 3, so it moves on repeats 3, 6, 9
                // and 12 and is clamped at 3.
                if (increaseIndex % timingGreen == 0) {
                    greenIncreasedNumber = doAnimationEnd(tv_green_text, startGreen, finalGreen, intervalGreen, greenIncreasedNumber);
                }

                if (increaseIndex % timingRed == 0) {
                    redIncreasedNumber = doAnimationEnd(tv_red_text, startRed, finalRed, intervalRed, redIncreasedNumber);
                }

                increaseIndex++;
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            // Steps targetNumber by interval toward finish, clamps it to finish, writes it with a
            // percent sign and returns it as the new running value. When start equals finish it
            // writes finish directly.
            protected long doAnimationEnd(TextView tv_text, long start, long finish, long interval, long targetNumber) {
                long substract = finish - start;
                long afterNumber = 0;

                if (substract != 0) {
                    if (substract > 0) {
                        afterNumber = targetNumber + interval;

                        if (finish < afterNumber) {
                            afterNumber = finish;
                        }

                        tv_text.setText(afterNumber + "%");

                        return afterNumber;
                    } else if (substract < 0) {
                        afterNumber = targetNumber - interval;
                        if (finish > afterNumber) {
                            afterNumber = finish;
                        }

                        tv_text.setText(afterNumber + "%");

                        return afterNumber;
                    }
                } else {
                    tv_text.setText(finish + "%");

                    return finish;
                }

                return 0;
            }
        });

        tv_green_text.startAnimation(increase_donate_column);
    }

    private static long getInterval(long necessaryStart, long necessaryFinish) {
        // The distance is divided by 11 in long arithmetic before Math.round, so the step is
        // distance/11 + 1, lowered by one when it is a multiple of 5. Example 0 to 50: 50/11 = 4,
        // plus 1 is 5, lowered to 4; 13 steps of 4 reach 52, which is clamped to 50.
        int interval = Math.round(Math.abs(necessaryFinish - necessaryStart) / MAX_INCREASED) + 1;

        if (interval % 5 == 0) {
            interval = interval - 1;
        }

        return interval;
    }

    private static long getTiming(long necessaryStart, long necessaryFinish) {
        long timing = MAX_INCREASED;

        // Equal values get timing 1, which avoids a division by zero. Distances above 11 advance
        // on every repeat, and smaller ones advance every 11/distance repeats.
        if (necessaryFinish != necessaryStart) {
            long result = necessaryFinish - necessaryStart;

            if (result < 0) {
                result = result * -1;
            }

            if (result <= MAX_INCREASED) {
                timing = MAX_INCREASED / result;
            } else {
                timing = 1;
            }
        } else {
            timing = 1;
        }

        return timing;
    }
}
