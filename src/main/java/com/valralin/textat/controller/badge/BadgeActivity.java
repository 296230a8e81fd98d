/*
 * Shows one badge passed in the intent extra "badge": its large image, its name as title and
 * heading, its content, and a list of its holders under an inflated header. The badge's yours list
 * is read as consecutive pairs, and each pair becomes a YourBadge row for BadgeGetListAdapter. The
 * heights of the margin views and of the list come from the screen height held by the TextAt
 * application, so the list gets a fixed height worked out from its row count.
 */
package com.valralin.textat.controller.badge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.adapter.BadgeGetListAdapter;
import com.valralin.textat.business.BitmapService;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.model.Badge;
import com.valralin.textat.model.YourBadge;

import java.util.ArrayList;

public class BadgeActivity extends BaseSubFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base activity found no current user, isRestart() has already called finish(),
        // so no views are built.
        if(isRestart()) {
            return;
        }

        setContentView(R.layout.activity_badge);

        setLeftBtn(R.string.previous);
        // BadgeListActivity sets this extra only for badges with at least one holder, so the list
        // below is never empty when opened from there.
        Badge badge = getIntent().getExtras().getParcelable("badge");

        setTitle(badge.getName());

        TextAt textAt = (TextAt) getApplication();

        // Used for both width and height, so the image is square; a 1080 px wide screen gives 475
        // px.
        int imageWidth = (int) (textAt.getWidthPixels() * 0.44);
        setDynamicMargin(textAt.getHeightPixels());

        ImageView imageView = findViewById(R.id.badge_image_view);
        // getDrawable() is 1-based: drawable 1 maps to index 0, and 0 or a value past the array
        // length throws ArrayIndexOutOfBoundsException.
        int resource = TextAtConst.badgeLargeImg[badge.getDrawable() - 1];
        imageView.setImageBitmap(BitmapService.resizeImage(this, resource, imageWidth, imageWidth));

        TextView titleTextView = findViewById(R.id.badge_title_text);
        titleTextView.setText(badge.getName());

        TextView contentTextView = findViewById(R.id.badge_content_text);
        contentTextView.setText(badge.getContent());

        ListView badgeGetListView = findViewById(R.id.badge_get_listview);

        ArrayList<YourBadge> yourBadges = new ArrayList<>();
        // Entries i and i+1 form one row, so 4 strings give 2 rows; an odd count makes get(i+1)
        // throw on the last step.
        for(int i=0; i<badge.getYours().size(); i+=2)
            yourBadges.add(new YourBadge(badge.getYours().get(i), badge.getYours().get(i+1)));

        LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
        View header = inflater.inflate(R.layout.activity_badge_row_header, null, false);

        BadgeGetListAdapter adapter = new BadgeGetListAdapter(this, R.layout.activity_badge_row, yourBadges);

        // The header is added and the height fixed before the adapter is attached.
        badgeGetListView.addHeaderView(header);
        setListViewHeight(badgeGetListView, adapter);
        badgeGetListView.setAdapter(adapter);
    }

    /**
     * The loop runs count+1 times, one unit for each holder row plus one for the header, with each
     * unit 8.01% of screen height; with 3 holders, a 2000 px screen and 2 px dividers this gives
     * 4*160 + 2*2 = 644 px.
     */
    private void setListViewHeight(ListView listView, ListAdapter adapter) {

        int totalHeight = 0;
        int unitHeight  = (int) (((TextAt) getApplication()).getHeightPixels() * 0.0801);

        for (int i = 0; i <= adapter.getCount(); i++)
            totalHeight += unitHeight;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * For i from 0 to 4, the view named badge_margin(i+1)_view is found by resource name and gets
     * heightPer[i] of the screen height, so 2000 px gives 98 px for the first; a missing id makes
     * findViewById return null.
     */
    private void setDynamicMargin(int height){
        float heightPer[] = { 0.049f, 0.049f, 0.023f, 0.038f, 0.035f, 0.0531f };

        for(int i=0; i<5; i++) {
            LinearLayout linearLayout = findViewById(getResources().getIdentifier("badge_margin" + (i+1) + "_view", "id", getPackageName()));
            ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
            params.height = (int) (height * heightPer[i]);
            linearLayout.setLayoutParams(params);
        }
    }

    /**
     * The base class calls this on every onResume, but all setup here happens once in onCreate.
     */
    @Override
    protected void initActivity() { }
}
