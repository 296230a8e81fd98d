/*
 * Builds a themed dialog that shows a carrot puzzle being filled in. Pieces already owned are
 * drawn at once, and each newly earned piece then zooms in, one after another. Every fifth piece
 * completes the puzzle: it plays a burst effect, raises a completion counter badge and clears the
 * board for the next round. The first constructor awards one piece for attendance. The second
 * awards many, and folds reward counts above 25 into the counter before animating. The builder
 * stores start, pieceCnt and multipleNumber, which the layout hooks read and change. Both close
 * paths stop the shared background effect and call back into HomeActivity.
 */
package com.valralin.textat.business.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.EffectFrameService;
import com.valralin.textat.controller.HomeActivity;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.customview.CustomTextView;
import com.valralin.textat.model.DialogBuilder;

/**
 * Plain Dialog subclass; all of the layout and animation work lives in Builder, which creates it
 * with the help-dialog theme in setDialog.
 */
public class AttendanceDialog extends Dialog {


    public static class Builder extends DialogBuilder {

        private Context context;
        private float deviceWidth;
        private float deviceHeight;
        /**
         * Completed-puzzle count for the badge; doMultipleAnimation increments it before
         * displaying it, so after each call it holds the value on screen.
         */
        private int multipleNumber = 0;
        private final boolean isAttendance;
        /**
         * Index of the first newly earned piece; pieces 0 to start-1 are drawn as already owned.
         */
        private int start;
        /**
         * Number of pieces to animate; the chain stops after index start + pieceCnt - 1.
         */
        private int pieceCnt;
        /**
         * Raw reward count from the second constructor, used in the message and to choose an image
         * badge (25 or fewer) or a text badge; the attendance constructor leaves it 0, so it gets
         * the image badge.
         */
        private int originPieceCnt;
        private RelativeLayout.LayoutParams carrotPieceParams;
        private View.OnClickListener bottomBtnClickListener;
        /**
         * Frame effect behind the puzzle; the cancel listener and the close button each stop it,
         * clear it and null it.
         */
        private EffectFrameService.FramesSequenceAnimation effectBgAnimation;



        //출석체크용
        public Builder(Context context, int progress) {
            super(context);
            isAttendance = true;
            // A progress of 0 is read as 5, so the new piece is the fifth; start is progress-1, so
            // progress 3 gives start 2 with one piece at index 2, and progress 0 gives start 4,
            // the completing piece.
            if(progress == 0) {
                progress = 5;
            }
            initBuilder(context, progress-1,1);
        }

        //메타스용
        public Builder(Context context, int progress, int getPiece) {
            super(context);
            originPieceCnt = getPiece;
            isAttendance = false;
            // Large rewards are folded: the total is progress + getPiece, whole puzzles go into
            // multipleNumber, and the rest is animated on an empty board; progress 1 and getPiece
            // 27 give total 28, multipleNumber 4, and 3 pieces from index 0.
            if(getPiece > 25){
                progress += getPiece;
                multipleNumber = progress / 5 - 1;
                getPiece = progress % 5;
                // An exact multiple keeps a full round to animate; progress 2 and getPiece 28 give
                // total 30, multipleNumber 5 then 4, and 5 pieces; the preview badge shows 5, and
                // the fifth piece raises it to 6, matching 30 / 5.
                if(getPiece == 0) {
                    progress = 0;
                    multipleNumber -= 1;
                    getPiece = 5;
                }else {
                    progress = 0;
                }
            }
            initBuilder(context, progress, getPiece);
        }

        private void initBuilder(Context context, int progress, int getPiece){
            this.context = context;
            start = progress;
            pieceCnt =getPiece;
            // The context must be an Activity whose application is TextAt; all sizes below are
            // fractions of these pixel dimensions.
            deviceWidth = ((TextAt) ((Activity)context).getApplication()).getWidthPixels();
            deviceHeight = ((TextAt) ((Activity)context).getApplication()).getHeightPixels();

            setContentView(((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.dialog_attendance, null));
            setTitle(isAttendance ?
                    context.getString(R.string.attendance_title)
                    : context.getString(R.string.attendance_metaps_title));
        }

        public void onClickMetabsButton(View.OnClickListener bottomBtnClickListener){
            this.bottomBtnClickListener = bottomBtnClickListener;
        }

        @Override
        public Dialog setDialog(){
            return new AttendanceDialog(context, R.style.Theme_TextAtHelpDialog);
        }

        @Override
        public View setLayoutInflater(){
            return null;
        }

        @Override
        public void setTitleLayout(String title, View v){
            ((TextView) v.findViewById(R.id.dialog_title_text)).setText(title);
            // The reward text uses originPieceCnt, the count as passed in, not the folded
            // remainder.
            if(isAttendance){
                ((TextView) v.findViewById(R.id.dialog_attend_textview)).setText(context.getString(R.string.attendance_content));
            } else {
                ((TextView) v.findViewById(R.id.dialog_attend_textview)).setText("축하합니다! 당근 퍼즐조각 "+originPieceCnt+"개를 획득하셨어요!");
            }
        }

        @Override
        public void setContentLayout(View v) {
            setCarrotPiece(v);

            ((ImageButton) v.findViewById(R.id.dialog_metabs_button)).setOnClickListener(view -> bottomBtnClickListener.onClick(view));
            // Cancelling with back or an outside touch stops the background effect just as the
            // close button does; the cast requires the context to be a HomeActivity.
            this.setOnCancelListener(dialog -> {
                if(effectBgAnimation != null) {
                    effectBgAnimation.stop();
                    effectBgAnimation.clear();
                    effectBgAnimation = null;
                }
                ((HomeActivity) context).checkAlert();
            });
        }

        private void setCarrotPiece(View v) {
            // Piece box is 43.25% of the width by 26.56% of the height; on 1080×1920 that is
            // 467×509 px after truncation. Every piece and burst view shares it so they stack
            // exactly.
            carrotPieceParams = new RelativeLayout.LayoutParams((int) (deviceWidth * 0.4325), (int) (deviceHeight * 0.2656));
            carrotPieceParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

            RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.dialog_attend_effect_layout);
            // Raises the effect layout above its siblings so the pieces draw over the rest of the
            // dialog.
            relativeLayout.bringToFront();

            ((TextView) v.findViewById(R.id.dialog_attend_textview)).setTranslationY(-40);
            ImageView carrotImg = (ImageView) v.findViewById(R.id.dialog_attend_carrot_bg_imageview);
            carrotImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            carrotImg.setLayoutParams(carrotPieceParams);

            int index = 0;
            // Draws the owned pieces 0 to start-1 by drawable name home_carrot<i>_img. Each is
            // tagged carrotPuzzle_i, so that a completed round can remove them by tag.
            for (index = 0; index < start; index++){
                ImageView carrotPieceImg = new ImageView(context);
                String str_resource = "drawable/home_carrot" + index + "_img";
                carrotPieceImg.setLayoutParams(carrotPieceParams);
                carrotPieceImg.setImageResource(context.getResources().getIdentifier(str_resource, null, context.getPackageName()));
                carrotPieceImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                carrotPieceImg.setTag("carrotPuzzle_" + index);
                relativeLayout.addView(carrotPieceImg);
            }
            // After the loop index equals start, so animation picks up at the first new piece.
            setPuzzleAnimation(index, pieceCnt, v, relativeLayout);
            setAttendanceButton(index, v, relativeLayout);


        }

        private void setPuzzleAnimation (int start, int pieceCnt, View v, RelativeLayout relativeLayout) {
            ImageView bgImg = (ImageView)v.findViewById(R.id.dialog_attend_effect_bg_imageview);
            // Square box sized from the width on both sides, moved down 40 px while the message is
            // moved up 40 px.
            RelativeLayout.LayoutParams bgLayoutParams = new RelativeLayout.LayoutParams((int) (deviceWidth * 0.4325), (int) (deviceWidth * 0.4325));
            bgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

            bgImg.setLayoutParams(bgLayoutParams);
            bgImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            bgImg.setTranslationY(40);

            effectBgAnimation = EffectFrameService.getInstance().createEffectAnim(context, bgImg, false);
            effectBgAnimation.start();

            // When whole puzzles were folded in, the badge is shown up front with multipleNumber +
            // 1 before any piece moves.
            if(multipleNumber > 0) {
                doMultipleAnimation(relativeLayout);
            }
            sequentialAnimation(start, pieceCnt, relativeLayout);
        }

        /**
         * Animates one piece, then schedules the next through a Handler until nextIndex reaches
         * start + pieceCnt, where start is the builder field, not a parameter. The piece number is
         * index % 5, so index 7 draws home_carrot2_img tagged carrotPuzzle_2.
         */
        private void sequentialAnimation(int index, int pieceCnt, RelativeLayout relativeLayout) {
            Animation zoomOut;

            int piece = index % 5;
            ImageView carrotImg = new ImageView(context);
            String str_resource = "drawable/home_carrot" + piece + "_img";
            carrotImg.setLayoutParams(carrotPieceParams);
            carrotImg.setImageResource(context.getResources().getIdentifier(str_resource, null, context.getPackageName()));
            carrotImg.setTag("carrotPuzzle_" + piece);
            relativeLayout.addView(carrotImg);

            zoomOut = AnimationUtils.loadAnimation(context, R.anim.zoom_out);
            carrotImg.startAnimation(zoomOut);
            zoomOut.setAnimationListener( new Animation.AnimationListener() {

                // State kept per piece: the burst effect and the delay before the next piece, both
                // set only for the fifth piece.
                EffectFrameService.FramesSequenceAnimation piceAnimation;
                int delayTime = 0;

                @Override
                public void onAnimationStart(Animation animation) {
                    // The fifth piece adds a burst view and holds the next step for 1500 ms so the
                    // burst can play.
                    if(piece == 4) {
                        ImageView carrotEffectBackground = new ImageView(context);
                        carrotEffectBackground.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        carrotEffectBackground.setLayoutParams(carrotPieceParams);
                        relativeLayout.addView(carrotEffectBackground);
                        delayTime = 1500;
                        piceAnimation = EffectFrameService.getInstance().createEffectAnim(context, carrotEffectBackground, true);
                        piceAnimation.start();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Completion raises the badge as soon as the zoom ends, before the delay.
                    if(piece == 4) {
                        doMultipleAnimation(relativeLayout);
                    }
                    new Handler().postDelayed(() -> {
                        int nextIndex = index + 1;
                        // Last piece: stop any burst and end the chain, leaving the board as
                        // drawn; attendance with start 2 and pieceCnt 1 stops at nextIndex 3.
                        if(nextIndex == start + pieceCnt) {
                            if(piceAnimation != null) {
                                piceAnimation.stop();
                                piceAnimation.clear();
                            }
                            return;
                        }
                        // Removes the five tagged pieces so the next round starts on an empty
                        // board.
                        if(piece == 4) {
                            for(int j = 0; j < 5; j++) {
                                relativeLayout.removeView(relativeLayout.findViewWithTag("carrotPuzzle_"+j));
                            }
                        }
                        if(piceAnimation != null) {
                            piceAnimation.stop();
                            piceAnimation.clear();
                        }

                        sequentialAnimation(nextIndex, pieceCnt, relativeLayout);
                    }, delayTime);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        /**
         * Increments the counter and shows it in one reused view tagged DonePuzzleNumber, so only
         * one badge exists. Up to 25 pieces it shows the image at
         * homeCarrotMultiple[multipleNumber]; above that it shows the text "x" plus the count.
         */
        private void doMultipleAnimation(RelativeLayout relativeLayout) {
            View tempView;
            multipleNumber++;

            if(originPieceCnt <= 25) {
                tempView = relativeLayout.findViewWithTag("DonePuzzleNumber");
                if(tempView == null) {
                    tempView = new ImageView(context);
                    // Margins set on MarginLayoutParams are copied into RelativeLayout params,
                    // which keeps a right margin of 21.14% of the width.
                    ViewGroup.MarginLayoutParams mLayut = new ViewGroup.MarginLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    mLayut.setMargins(0, 0, (int)(deviceWidth * 0.2114), 0);
                    tempView.setLayoutParams(new RelativeLayout.LayoutParams(mLayut));
                    tempView.setTag("DonePuzzleNumber");
                    relativeLayout.addView(tempView);
                }
                ((ImageView)tempView).setImageResource(TextAtConst.homeCarrotMultiple[multipleNumber]);
            }else{
                tempView = relativeLayout.findViewWithTag("DonePuzzleNumber");
                if(tempView == null) {
                    tempView = new CustomTextView(context, null, R.style.font25_brown_4d4440, "HelveticaRoundedBlack.ttf");
                    ViewGroup.MarginLayoutParams mLayut = new ViewGroup.MarginLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    mLayut.setMargins(0, 0, (int)(deviceWidth * 0.2114), 0);
                    tempView.setLayoutParams(new RelativeLayout.LayoutParams(mLayut));
                    tempView.setTag("DonePuzzleNumber");
                    relativeLayout.addView(tempView);
                }
                ((TextView)tempView).setText("x"+multipleNumber);
            }

            // The zoom-in replays on every update so each new count is noticed.
            Animation zoomIn = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
            tempView.startAnimation(zoomIn);
        }

        private void setAttendanceButton(int start, View v, RelativeLayout relativeLayout) {
            // Close button: stops the background effect, dismisses, then calls
            // HomeActivity.checkAlert, the same steps the cancel listener takes.
            setCloseButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    if(effectBgAnimation != null) {
                        effectBgAnimation.stop();
                        effectBgAnimation.clear();
                        effectBgAnimation = null;
                    }

                    dialog.dismiss();
                    ((HomeActivity)context).checkAlert();
                }
            });
        }

        @Override
        public void setContentLayout(View v, String msg) {}

    }

    public AttendanceDialog(Context context) {
        super(context);
    }

    public AttendanceDialog(Context context, int theme) {
        super(context, theme);
    }


}
