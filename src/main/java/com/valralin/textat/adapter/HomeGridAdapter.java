/*
 * Backs a home grid of Your entries and can append two placeholder tiles: an "add" entry and an
 * event avatar entry. Placeholders are told apart from real entries only by their fixed ids
 * "AddYour" and "EventAvatarItem". setItem replaces the contents and appends the add placeholder.
 * setEventAvatarItem and removeEventAvatarItem manage the event tile. getYourList and
 * getYourListRealSize report only the real entries. A placeholder is appended only while fewer
 * than 12 items are present, and placeholder items count toward that limit.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.model.User;
import com.valralin.textat.model.Your;

import java.util.ArrayList;
import java.util.List;

public class HomeGridAdapter extends ArrayAdapter<Your> {

    private static final String LOG = "ADAPTER";
    private final Activity activity;
    /**
     * Lazily created placeholder entries, reused across calls so each can be found and removed by
     * id.
     */
    private Your yourLaster;
    private Your eventLaster;

    private final Context context;

    public HomeGridAdapter(Context context, int textViewResourceId, List<Your> objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
        this.activity = (Activity) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.activity_home_row, parent, false);
        } else {
            row = convertView;
        }

        TextAt basis = (TextAt) activity.getApplication();
        // Row height is set on every bind to 17.5% of screen height, e.g. 336 px at 1920 px tall.
        row.setLayoutParams(
                new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT
                        ,(int)(basis.getHeightPixels() * 0.175)
                )
        );

        // Avatars are taken from the opposite sex's array: female images when the current user is
        // MALE, male images otherwise.
        int[] avatarImgList = (basis.getCurrentUser().getSex() == User.Sex.MALE) ? TextAtConst.avatarFemaleImg : TextAtConst.avatarMaleImg;

        ImageView thumb_image = (ImageView) row.findViewById(R.id.home_grid_thumb_image);
        // Placeholder ids get fixed images; every other item's avatar value indexes the chosen
        // array.
        if(this.getItem(position).getId().equals("AddYour")) {
            thumb_image.setImageResource(R.drawable.avatar_add_your);
        } else if(this.getItem(position).getId().equals("EventAvatarItem")) {
            thumb_image.setImageResource(R.drawable.avatar_event_your);
        } else {
            thumb_image.setImageResource(avatarImgList[this.getItem(position).getAvatar()]);
        }

        TextView nicknameText = (TextView) row.findViewById(R.id.home_grid_name_text);
        nicknameText.setText(this.getItem(position).getNicknameForList());

        return row;
    }

    /**
     * Clears the grid, then adds each given entry and appends the add placeholder if fewer than 12
     * items are present.
     */
    public void setItem(List<Your> objects) {

        this.clear();

        for(Your temp : objects) {
            this.add(temp);
        }

        setAddYourItem();
    }
    private void setAddYourItem() {
        // With 11 real entries the count is 11, so the placeholder is added and the total becomes
        // 12; with 12 real entries it is not added.
        if(this.getCount() < 12) {
            if(yourLaster == null) {
                yourLaster = new Your();
                yourLaster.setId("AddYour");
                yourLaster.setNickname("분석상대추가");
            }
            // Removing and re-adding moves the placeholder to the end instead of duplicating it.
            if(contain(yourLaster)) {
                remove(yourLaster);
            }
            add(yourLaster);
        }
    }
    /**
     * The add placeholder already counts toward the limit, e.g. 10 real entries plus add makes 11,
     * so the event tile is appended to reach 12.
     */
    public void setEventAvatarItem() {
        if(this.getCount() < 12) {
            if(eventLaster == null) {
                eventLaster = new Your();
                eventLaster.setId("EventAvatarItem");
                eventLaster.setNickname("아바타받기");
            }
            if(contain(eventLaster)) {
                remove(eventLaster);
            }
            add(eventLaster);
        }
    }
    public void removeEventAvatarItem() {
        if(contain(eventLaster)) {
            remove(eventLaster);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Matches by id rather than by reference and returns false for null.
     */
    private boolean contain(Your tempYour) {

        boolean isContain = false;

        if(tempYour == null) return isContain;

        for(int i = 0; i < this.getCount(); i++) {
            if(this.getItem(i).getId().equals(tempYour.getId())) {
                isContain = true;
                break;
            }
        }

        return isContain;
    }

    /**
     * Subtracts one for each placeholder present, e.g. 12 items including both placeholders gives
     * 10.
     */
    public int getYourListRealSize() {
        int result = this.getCount();

        if( yourLaster != null && contain(yourLaster) ) result--;
        if(eventLaster != null && contain(eventLaster)) result--;

        return result;
    }

    /**
     * Skips any item whose id matches a placeholder's id and returns the rest in display order.
     */
    public ArrayList<Your> getYourList() {
        ArrayList<Your> result = new ArrayList<Your>();

        for(int i = 0; i < this.getCount(); i++) {
            if(yourLaster != null && this.getItem(i).getId().equals(yourLaster.getId())) continue;
            if(eventLaster != null && this.getItem(i).getId().equals(eventLaster.getId())) continue;

            result.add(this.getItem(i));
        }

        return result;
    }

}
