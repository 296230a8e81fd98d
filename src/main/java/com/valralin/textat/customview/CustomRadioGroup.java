/*
 * Radio group that finds radio buttons at any depth among its children and keeps a single
 * selection itself. initLayout walks the children depth-first into radioBtns, records how many
 * layouts each button sits in, and attaches click listeners either to each button or to its
 * enclosing layout. Those listeners uncheck every collected button, check the clicked one and
 * notify OnCheckedChangeListener. The getters read the checked state back from the same list.
 */
package com.valralin.textat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class CustomRadioGroup extends RadioGroup {
    private final List<RadioBtnInfo> radioBtns = new ArrayList<RadioBtnInfo>();     //라디오버튼 리스트 (선택된 버튼 체크 용)

    protected OnCheckedChangeListener onCheckedChangeListener;                      //체크 변경 리스너 lister

    private int layoutLevel;                                                        //라디오 버튼 체크(누를 때) 위치 범위

    /**
     * Shares its simple name with RadioGroup's own listener type, but the setter below takes this
     * type, so it adds an overload rather than replacing the inherited setter.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChange();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public CustomRadioGroup(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
    * isWrapperLayout -> true: 레이아웃 전체선택 /  false: 해당 라디오버튼만 선택
    **/
    public void initLayout(boolean isWrapperLayout) {
        layoutLevel = 0;                //DFS 알고리즘 할 때 체크했던 레빌이 누적되기 때문에 Layout에 대한 Level를 초기화
        // Clearing first lets initLayout run again after the children change without leaving
        // duplicate entries; it must run after the children exist.
        radioBtns.clear();
        findRadioButton(this);

        if(isWrapperLayout) {
            for(RadioBtnInfo obj : radioBtns) {
                if (obj.getParentLevel() == 0) { continue; }  //해당 레벨이 0인 것은 Radio Button만 있는 경우이기 때문에 건너뜀

                final RadioButton radioBtn = obj.getRadioBtn();
                radioBtn.setClickable(false);   //클릭 해제

                ViewGroup parentLayout = (ViewGroup) radioBtn.getParent();
                // Climbs parentLevel - 1 more ancestors from the button's parent, so a button
                // stored at level 2 gets the listener on its grandparent layout.
                for (int i = 0; i < obj.getParentLevel() - 1; i++) {
                    parentLayout = (ViewGroup) parentLayout.getParent();
                }

                //전체레이아웃이 OnClickListener
                parentLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setCheckedBtn(radioBtn);
                        if (onCheckedChangeListener != null) {
                            onCheckedChangeListener.onCheckedChange();
                        }
                    }
                });
            }
        } else {
            for(RadioBtnInfo obj : radioBtns) {
                final RadioButton radioBtn = obj.getRadioBtn();
                radioBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setCheckedBtn(radioBtn);
                        if (onCheckedChangeListener != null) {
                            onCheckedChangeListener.onCheckedChange();
                        }
                    }
                });
            }
        }
    }

    /**
     * 해당 RadioButton의 레벨 정보, View Hierarchy -> RadioButton[1] -> LineaerLayout[1] -> LinearLayout[2]
     **/
    private void findRadioButton(ViewGroup parentLayout){
        // Each ViewGroup child raises layoutLevel before recursion, a radio button stores the
        // current level and resets it to zero, and leaving a group lowers it by one if positive.
        // For this group, then a LinearLayout, then a RadioButton, entering the LinearLayout makes
        // the level 1, so the button is stored with 1 and wrapper mode puts the listener on that
        // LinearLayout.
        int childCnt = parentLayout.getChildCount();

        for (int i = 0; i < childCnt ; i++) {
            View childLayout = parentLayout.getChildAt(i);

            if(childLayout instanceof ViewGroup){
                layoutLevel++;
                findRadioButton((ViewGroup)childLayout);
            }

            if(childLayout instanceof RadioButton){
                radioBtns.add(new RadioBtnInfo((RadioButton)childLayout, layoutLevel));
                layoutLevel = 0;
            }
        }

        layoutLevel =  layoutLevel > 0 ? (layoutLevel - 1) : layoutLevel;
    }

    private class RadioBtnInfo {
        RadioButton radioBtn;
        int parentLevel;

        public RadioBtnInfo(RadioButton radioBtn, int parentLevel) {
            this.radioBtn = radioBtn;
            this.parentLevel = parentLevel;
        }

        public int getParentLevel(){
            return parentLevel;
        }

        public RadioButton getRadioBtn(){
            return radioBtn;
        }
    }

    /*
    * 선택된 버튼 체크
    * */
    private void setCheckedBtn(RadioButton checkedBtn) {
        // Every collected button is unchecked before the chosen one is checked, so only one stays
        // checked even when the buttons sit in different layouts.
        for(RadioBtnInfo obj : radioBtns) {
            obj.getRadioBtn().setChecked(false);
        }
        checkedBtn.setChecked(true);
    }


    public RadioButton getCheckedRadioButton() {
        // Returns the first checked button in depth-first order, or null when none is checked or
        // initLayout has not run.
        for(RadioBtnInfo obj : radioBtns) {
            if (obj.getRadioBtn().isChecked()) {
                return obj.getRadioBtn();
            }
        }

        return null;
    }

    /**
     * The position is the button's index in depth-first order. An empty list gives -1. When no
     * button is checked, the result is -1.
     */
    public int getCheckedPosition() {
        int position = -1;

        for(RadioBtnInfo obj : radioBtns) {
            position++;
            if (obj.getRadioBtn().isChecked()) { return position; }
        }

        return -1;
    }
}
