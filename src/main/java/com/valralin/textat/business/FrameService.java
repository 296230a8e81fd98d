/*
 * Drives ImageView frame animations: a splash sequence played once, and a randomly chosen loading
 * sequence that loops. Each create method first sets the shared FPS, which the inner animation's
 * constructor turns into per-frame delays. Loading sets 0 to 2 run forward to the last frame and
 * back via getNext and getPrevious. Set 3 wraps to frame 0 with its own timing. When a run ends,
 * the OnAnimationListener set on this FrameService is called.
 */
package com.valralin.textat.business;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.valralin.textat.controller.core.TextAtConst;

import java.lang.ref.SoftReference;

public class FrameService {
    public int FPS;

    // START : INTERFACE
    public interface OnAnimationListener{
        void onAnimationEnd();
    }
    /**
     * One listener per FrameService, shared by every animation it creates.
     */
    protected OnAnimationListener onAnimationListener;

    public void setOnAnimationListener(OnAnimationListener onAnimationListener){
        this.onAnimationListener = onAnimationListener;
    }
    // END : INTERFACE

    public class FramesSequenceAnimation {
        private final Handler handler;
        private final int[] framesImg;
        private final int[] delayMil;
        private final SoftReference<ImageView> softReferenceImageView;
        private boolean shouldRun, isRunning, isPrevious;
        private final boolean isLoop;
        /**
         * The loading set number from createLoadingAnim, or 0 for the splash; set 3 switches to
         * fixed timing and wrap-around.
         */
        private final int loadingSet;
        private int index;


        public FramesSequenceAnimation(ImageView imageView,
                                       int[] framesImg, int randomVal, boolean isLoop) {
            handler = new Handler();
            this.framesImg = framesImg;
            this.loadingSet = randomVal;
            index = -1;
            softReferenceImageView = new SoftReference<>(imageView);
            shouldRun = false;
            isRunning = false;
            isPrevious = false;
            this.isLoop = isLoop;

            delayMil = new int[framesImg.length];

            if(loadingSet == 3) {
                // Set 3 needs at least seven frames and an FPS of 3 or more, since FPS / 3 is
                // integer division: at FPS 20 it is 6, giving 166, 166, 125, 91, 75, 75 and 500
                // ms.
                delayMil[0] = 1000 / (FPS / 3);
                delayMil[1] = 1000 / (FPS / 3);
                delayMil[2] = 750 / (FPS / 3);
                delayMil[3] = 550 / (FPS / 3);
                delayMil[4] = 450 / (FPS / 3);
                delayMil[5] = 450 / (FPS / 3);
                delayMil[6] = 3000 / (FPS / 3);
            } else{
                // Every other set uses an even delay: 1000 / 55 = 18 ms for the splash, 1000 / 20
                // = 50 ms for loading.
                for(int count = 0; count < framesImg.length; count++)
                    delayMil[count] = 1000 / FPS;
            }
        }

        /**
         * Advances to the next frame.
         * @return framesValue.
         */
        private int getNext() {
            index++;
            // Past the end, sets other than 3 stay on the last frame and reverse direction;
            // without looping they also clear shouldRun, so the next tick ends the run. Three
            // frames with no loop show 0, 1, 2, 2 again, then onAnimationEnd.
            if (index >= framesImg.length) {
                if(loadingSet != 3) {
                    if (!isLoop) {
                        shouldRun = false;
                    }
                    index -= 1;
                    isPrevious = true;
                } else
                    index = 0;
            }

            // A zero id marks the end of a short loading set, because createLoadingAnim stops
            // filling at the first missing drawable; it is handled like the array end.
            if (framesImg[index] == 0) {
                if(loadingSet != 3) {
                    if (!isLoop) {
                        shouldRun = false;
                    }
                    index -= 1;
                    isPrevious = true;
                } else
                    index = 0;
            }

            return framesImg[index];
        }

        /**
         * getPrevious only used on General Animation.
         * @return framesValue.
         */
        private int getPrevious(){
            index--;
            // At the front the direction flips to forward, so frame 0 appears twice in a row, just
            // as the last frame does at the far end.
            if(index < 0) {
                index++;
                isPrevious = false;
            }

            if(framesImg[index] == 0) {
                index++;
                isPrevious = false;
            }

            return framesImg[index];
        }

        public synchronized void start() {
            shouldRun = true;
            if (isRunning)
                return;

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = softReferenceImageView.get();
                    // The run ends here when stopped, after a non-looping sequence finishes, or
                    // once the view has been collected; the listener is called in each case.
                    if (!shouldRun || imageView == null) {
                        isRunning = false;

                        if(onAnimationListener != null)
                            onAnimationListener.onAnimationEnd();

                        return;
                    }

                    isRunning = true;

                    if (imageView.isShown()) {
                        if(loadingSet != 3) {
                            if (!isPrevious)
                                imageView.setImageResource(getNext());
                            else
                                imageView.setImageResource(getPrevious());
                        } else {
                            imageView.setImageResource(getNext());
                        }
                    }

                    // index stays -1 only while the view has been hidden on every tick so far;
                    // Math.max keeps the lookup in range.
                    handler.postDelayed(this, delayMil[Math.max(index, 0)]);
                }
            };

            handler.post(runnable);
        }

        public synchronized void stop() {
            shouldRun = false;
        }
    }

    public FramesSequenceAnimation createSplashAnim(ImageView imageView) {
        FPS = 55;

        int[] frameImgsValue = TextAtConst.splashImg;

        // Set 0 with no loop plays the splash frames once forward and then ends.
        FramesSequenceAnimation returnValue = new FramesSequenceAnimation(imageView, frameImgsValue, 0, false);

        return returnValue;
    }

    public FramesSequenceAnimation createLoadingAnim(Context context, ImageView imageView){
        FPS = 20;
        int[] frameImgsValue;
        String effectImgName;

        // Picks set 0, 1, 2 or 3 with equal odds.
        int randomVal = (int)(Math.random() * 4);

        frameImgsValue = new int[7];

        for(int count = 0; count < frameImgsValue.length; count++) {
            effectImgName = "drawable/textat_loading_" + randomVal + "_" + count;

            frameImgsValue[count] = context.getResources().getIdentifier(effectImgName, null, context.getPackageName());

            // Stops at the first missing drawable, leaving the remaining slots 0.
            if(frameImgsValue[count] == 0)
                break;
        }

        FramesSequenceAnimation returnValue = new FramesSequenceAnimation(imageView, frameImgsValue, randomVal, true);

        return returnValue;
    }
}
