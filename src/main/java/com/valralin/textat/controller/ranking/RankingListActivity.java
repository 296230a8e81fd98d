/*
 * Lists the ranking categories from the rankings string array and opens RankingMainActivity for
 * the one that is tapped. The tapped position is sent as RANKING_TYPE. The next screen uses that
 * number as an index into its title, category-key and category-name arrays, so the order of this
 * list must match those arrays.
 */
package com.valralin.textat.controller.ranking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valralin.textat.R;
import com.valralin.textat.adapter.RankingListAdapter;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;

public class RankingListActivity extends BaseSubFragmentActivity implements AdapterView.OnItemClickListener {

    String types[] = {"love", "like", "intimacy", "length", "count"};
    ListView rankingListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(isRestart()) {
            return;
        }

        setContentView(R.layout.activity_ranking_list);

        setTitle(R.string.ranking);
        setCloseRightBtn(R.anim.slide_down);

        rankingListView = (ListView)findViewById(R.id.ranking_list_view);
        rankingListView.setAdapter(new RankingListAdapter(RankingListActivity.this, R.layout.activity_ranking_list_row,
                getResources().getStringArray(R.array.rankings)));
        rankingListView.setOnItemClickListener(this);
    }

    @Override
    protected void initActivity() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays slide_down as the exit animation, which matches the close button set up in
        // onCreate.
        overridePendingTransition(0, R.anim.slide_down);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        startActivity(new Intent(this, RankingMainActivity.class).putExtra("RANKING_TYPE", position));
    } // onItemClick()

}
