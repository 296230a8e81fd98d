/*
 * Plays a looping frame animation on an ImageView's background, using drawables found by name.
 * getInstance hands out one lazily created shared instance. createEffectAnim sets its FPS to 3 and
 * resolves three frames, and the inner animation reads that FPS when constructed to fix its delay.
 * start posts a Runnable that swaps the background and reposts itself until stop or clear.
 */
package com.valralin.textat.business;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public class EffectFrameService {
    /**
     * Read by each FramesSequenceAnimation constructor, so it must be non-zero before one is
     * built; later changes do not affect existing animations.
     */
    public int FPS;

    private static EffectFrameService INST;

    private EffectFrameService() {}

    public static EffectFrameService getInstance(){
        if(INST == null)
            INST = new EffectFrameService();

        return INST;
    }

    public class FramesSequenceAnimation {
        private final Handler handler;
        private final int[] framesImg;
        private final int delayMil;
        private final SoftReference<ImageView> softReferenceImageView;
        private boolean shouldRun, isRunning;
        private int index;

        public FramesSequenceAnimation(ImageView imageView,
                                       int[] framesImg) {
            // A Handler created without a Looper binds to the constructing thread's Looper, so
            // frames run on that thread.
            handler = new Handler();
            this.framesImg = framesImg;
            index = -1;
            softReferenceImageView = new SoftReference<ImageView>(imageView);
            shouldRun = false;
            isRunning = false;
            // At 3 FPS this is 1000 / 3 = 333 ms per frame.
            delayMil = 1000 / FPS;
        }

        private int getNext() {
            // Frame 0 is shown only on the first call; after that the cycle wraps to index 1, so
            // three frames play 0, 1, 2, 1, 2, and a zero (not found) id also restarts at 1.
            index++;
            if (index >= framesImg.length) {
                index = 1;
            }

            if (framesImg[index] == 0) {
                index = 1;
            }

            return framesImg[index];
        }

        public synchronized void start() {
            shouldRun = true;
            // While a tick is still queued, start only sets shouldRun again, so a stop made before
            // that tick is undone and no second loop is posted.
            if (isRunning)
                return;

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = softReferenceImageView.get();
                    if (!shouldRun || imageView == null) {
                        isRunning = false;
                        return;
                    }

                    isRunning = true;

                    // While the view is hidden the frame does not advance, but the loop keeps
                    // polling at the same delay.
                    if (imageView.isShown()) {
                        int imageRes = getNext();

                        imageView.setBackgroundResource(imageRes);
                    }

                    handler.postDelayed(this, delayMil);
                }
            };

            handler.post(runnable);
        }

        public synchronized void stop() {
            shouldRun = false;
        }
        public synchronized void clear(){
            shouldRun = false;
            // Background resource 0 removes the current frame image.
            softReferenceImageView.get().setBackgroundResource(0);
        }
    }

    public FramesSequenceAnimation createEffectAnim(Context context, ImageView imageView, boolean isForeground) {
        FPS = 3;

        int[] frameImgsValue = new int[3];

        for (int count = 0; count < frameImgsValue.length; count++) {
            // getIdentifier returns 0 for a name it cannot find.
            String effectImgName = isForeground ? "drawable/home_carrot_eff" + count + "_fg_img" : "drawable/home_carrot_eff" + count + "_img";
            frameImgsValue[count] = context.getResources().getIdentifier(effectImgName, null, context.getPackageName());
        }

        FramesSequenceAnimation returnValue = new FramesSequenceAnimation(imageView, frameImgsValue);

        return returnValue;
    }
}
