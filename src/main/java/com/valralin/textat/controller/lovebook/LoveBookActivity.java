/*
 * Shows a screen of love books: a top carousel of featured books that advances on its own, and a
 * grid of all books below it. On creation it sizes the layout, attaches empty adapters and runs a
 * background task that fetches a JSON string from the love book service, then fills the pager from
 * "mainLoveBooks" and the grid from "loveBooks". Tapping a grid cell or a carousel page opens the
 * episode screen for the matching grid book, with the grid position as the request code so the
 * returned book replaces that same grid item. The shared incrementPage runnable drives
 * auto-sliding, which starts after loading and on resume and stops on pause.
 */
package com.valralin.textat.controller.lovebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.valralin.textat.R;
import com.valralin.textat.adapter.LoveBookGridAdapter;
import com.valralin.textat.adapter.LoveBookTopPagerAdapter;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.business.LoveBookService;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.customview.CustomScroller;
import com.valralin.textat.customview.PageIndicatorCircle;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.LoveBook;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoveBookActivity extends BaseSubFragmentActivity implements AdapterView.OnItemClickListener, LoveBookTopPagerAdapter.OnTopContentClickListener {

    private static final String LOG = "LOVEBOOK_ACTIVITY";
    /**
     * Milliseconds between automatic carousel page changes, and also the first wait after
     * auto-sliding starts.
     */
    private static final int AUTOSLIDE_DELAY = 5000;

    private LoveBookService loveBookService;

    private GridView bottomContentGridView;
    private ViewPager topContentViewPager;
    /**
     * Advances the carousel and reposts itself; null means auto-sliding is stopped, and
     * startAutoSlide treats non-null as already running.
     */
    private Runnable incrementPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isRestart() is true, no views are set up and nothing loads, so topContentViewPager
        // stays null; onResume checks for that.
        if (isRestart()) return;
        setTitle(R.string.lovebook);
        setContentView(R.layout.activity_lovebook);
        setCloseRightBtn(R.anim.slide_down);

        loveBookService = textAt.getLoveBookService();

        // Adapters must exist before the task starts, because onPostExecute casts and fills them.
        setLayout();
        new LoadLoveBookTask().execute();
    }

    private void setLayout() {
        RelativeLayout topLayout = findViewById(R.id.lovebook_top_content_layout);
        // The top area gets a quarter of the device height, e.g. 480 px on a 1920 px tall screen.
        LayoutParamsService.resizeHeight(topLayout, (int) (deviceHeight * 0.25));

        bottomContentGridView = findViewById(R.id.lovebook_bottom_gridview);
        bottomContentGridView.setOnItemClickListener(this);
        // All four grid margins are 2.2% of device width, e.g. (int)(1080 * 0.022) = 23 px.
        LayoutParamsService.setMarginRule(bottomContentGridView, RelativeLayout.BELOW, topLayout.getId(),
                (int) (deviceWidth * 0.022),
                (int) (deviceWidth * 0.022),
                (int) (deviceWidth * 0.022),
                (int) (deviceWidth * 0.022));
        LoveBookGridAdapter loveBookAdapter = new LoveBookGridAdapter(this, R.layout.row_lovebook_main_grid, new ArrayList<LoveBook>());
        bottomContentGridView.setAdapter(loveBookAdapter);

        topContentViewPager = findViewById(R.id.lovebook_top_content_viewpager);
        LoveBookTopPagerAdapter loveBookTopPagerAdapter = new LoveBookTopPagerAdapter(this, new ArrayList<LoveBook>());
        loveBookTopPagerAdapter.setOnTopContentClickListener(this);
        topContentViewPager.setAdapter(loveBookTopPagerAdapter);

        PageIndicatorCircle pageIndicate = findViewById(R.id.lovebook_top_content_pageindicate);
        pageIndicate.setViewPager(topContentViewPager);
        pageIndicate.setRadius((int) (deviceWidth * 0.01));
        pageIndicate.setIndicate(R.drawable.lovebook_indicator_empty, R.drawable.lovebook_indicator_fill);
        LayoutParamsService.setMarginRule(pageIndicate, RelativeLayout.ALIGN_PARENT_BOTTOM, -1, 0, 0, 0, (int) (deviceHeight * 0.0105));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_down);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the pending page change and the runnable so nothing fires while paused.
        stopAutoSlide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Auto-sliding can start here before any data has loaded; the runnable then just stays on
        // page 0 until items arrive.
        if (topContentViewPager != null) {
            startAutoSlide();
        }
    }

    @Override
    protected void initActivity() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with a "loveBook" extra replaces the grid item at requestCode, then the
        // bookmark is recomputed because that book's access time may have changed.
        if (resultCode == RESULT_OK) {
            if (data.hasExtra("loveBook")) {
                ((LoveBookGridAdapter) bottomContentGridView.getAdapter())
                        .set(requestCode, data.<LoveBook>getParcelableExtra("loveBook"));
                setBookMark();
            }
        }
        ((LoveBookGridAdapter) bottomContentGridView.getAdapter()).getItem(requestCode).setUnlock(false);
        ((LoveBookGridAdapter) bottomContentGridView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        goLoveBookEpisode(position);
    }

    @Override
    public void onTopContentClickListener(View topContentView, int position) {
        // Get loveBook object
        LoveBook selectedBook = ((LoveBookTopPagerAdapter) topContentViewPager.getAdapter()).getItem(position);
        String selectedBookId = selectedBook.getLoveBookId();

        LoveBookGridAdapter adapter = ((LoveBookGridAdapter) bottomContentGridView.getAdapter());
        // Find bottom content book that same loveBook Id
        for (int i = 0; i < adapter.getCount(); i++) {
            LoveBook orgBook = adapter.getItem(i);
            if (orgBook.getLoveBookId().equals(selectedBookId)) {
                goLoveBookEpisode(i);
                break;
            }
        }
    }

    private void goLoveBookEpisode(int position) {
        // Go selected loveBook episode
        startActivityForResult(new Intent(LoveBookActivity.this, LoveBookEpisodeActivity.class)
                .putExtra("loveBook", ((LoveBookGridAdapter) bottomContentGridView.getAdapter()).getItem(position)), position);
    }

    private void setTopContent(JSONArray topContentArray) throws Exception {
        for (int i = 0; i < topContentArray.length(); i++) {
            // Each element is turned back into a string and parsed by Gson into a LoveBook.
            LoveBook loveBook = new Gson().fromJson(topContentArray.getJSONObject(i).toString(), LoveBook.class);
            ((LoveBookTopPagerAdapter) topContentViewPager.getAdapter()).addItem(loveBook);
        }

        topContentViewPager.getAdapter().notifyDataSetChanged();
        // Does nothing if onResume already started sliding.
        startAutoSlide();
    }

    private void setBottomContent(JSONArray contentArray) throws Exception {
        for (int i = 0; i < contentArray.length(); i++) {
            LoveBook loveBook = new Gson().fromJson(contentArray.getJSONObject(i).toString(), LoveBook.class);
            ((LoveBookGridAdapter) bottomContentGridView.getAdapter()).add(loveBook);
        }
        // Bookmark flags are set before the grid is notified so the redraw shows them.
        setBookMark();
        ((LoveBookGridAdapter) bottomContentGridView.getAdapter()).notifyDataSetChanged();
        setGridViewHeightBasedOnChildren();
    }

    private void setBookMark() {
        // -1 means no book with an access time has been found yet.
        int bookMarkIndex = -1;
        for (int i = 0; i < bottomContentGridView.getAdapter().getCount(); i++) {
            LoveBook book = ((LoveBookGridAdapter) bottomContentGridView.getAdapter()).getItem(i);
            // Every flag is cleared first, so at most one book ends up bookmarked.
            book.setBookmark(false);
            if (book.getAccessTime() != null) {
                if (bookMarkIndex <= -1) {
                    bookMarkIndex = i;
                } else {
                    LoveBook orgBook = ((LoveBookGridAdapter) bottomContentGridView.getAdapter()).getItem(bookMarkIndex);
                    // A negative compareTo means the kept time is earlier, so the latest access
                    // wins; ties keep the lower index. E.g. times at indices 0 and 2, with index 2
                    // later, give bookMarkIndex 2.
                    if (orgBook.getAccessTime().compareTo(book.getAccessTime()) < 0 ) {
                        bookMarkIndex = i;
                    }
                }
            }
        }
        if (bookMarkIndex > -1)
            ((LoveBookGridAdapter) bottomContentGridView.getAdapter()).getItem(bookMarkIndex).setBookmark(true);
    }

    public void setGridViewHeightBasedOnChildren() {
        int totalHeight = 0;
        // One row is counted per three items, each row 36.1% of device height. E.g. 7 books on a
        // 1920 px screen: i = 0, 3, 6 gives 3 rows of (int)(1920 * 0.361) = 693, so 2079 px.
        for (int i = 0; i < bottomContentGridView.getAdapter().getCount(); i += 3) {
            totalHeight += (int) (deviceHeight * 0.361);
        }
        ViewGroup.LayoutParams params = bottomContentGridView.getLayoutParams();
        params.height = totalHeight;
        bottomContentGridView.setLayoutParams(params);
        // Posting runs the scroll after the height change is queued, returning the scroll view to
        // the top.
        bottomContentGridView.post(new Runnable() {
            @Override
            public void run() {
                View scrollView = findViewById(R.id.lovebook_scrollview);
                scrollView.scrollTo(0, 0);
            }
        });
    }

    private void startAutoSlide() {
        try {
            // This return leaves the whole method, so a second call neither reposts the runnable
            // nor replaces the scroller again.
            if (incrementPage != null) return;

            incrementPage = new Runnable() {
                @Override
                public void run() {
                    // The modulo wraps from the last page to the first: with 4 pages, page 3 goes
                    // to (3 + 1) % 4 = 0.
                    int currentPage = topContentViewPager.getCurrentItem();
                    int size = topContentViewPager.getAdapter().getCount();
                    // Size is 0 while the carousel has no items yet.
                    if (size != 0) {
                        topContentViewPager.setCurrentItem((currentPage + 1) % size, true);
                    } else {
                        topContentViewPager.setCurrentItem(0, true);
                    }
                    // Reposts only while not stopped; stopAutoSlide sets the field to null.
                    if (incrementPage != null)
                        topContentViewPager.postDelayed(incrementPage, AUTOSLIDE_DELAY);
                }
            };

            Field mScroller;
            // Replaces ViewPager's private mScroller field with a CustomScroller built with a
            // decelerate interpolator and the value 700.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            CustomScroller scroller = new CustomScroller(this,
                    AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator), 700);
            // set custom scroll speed
            mScroller.set(topContentViewPager, scroller);

        } catch (Exception e) {
            // Reflection failures are ignored; the default scroller stays in use.
        }
        // Removing first keeps at most one pending copy of the runnable.
        topContentViewPager.removeCallbacks(incrementPage);
        topContentViewPager.postDelayed(incrementPage, AUTOSLIDE_DELAY);
    }

    private void stopAutoSlide() {
        if (incrementPage != null) {
            topContentViewPager.removeCallbacks(incrementPage);
            incrementPage = null;
        }
    }

    /**
     * The result holds either the fetched JSON string or the exception thrown while fetching it.
     */
    private class LoadLoveBookTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {

        private ViewGroup viewGroup;
        private RelativeLayout progressBar;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress overlay is shown over lovebook_layout and kept so it can be hidden
            // later.
            viewGroup = (RelativeLayout) findViewById(R.id.lovebook_layout);
            progressBar = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... strings) {
            try {
                // The service call runs off the main thread; any exception is captured in the
                // result instead of thrown.
                return new AsyncTaskResult<>(loveBookService.getLoveBooks());
            } catch (Exception e) {
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);
            try {
                // Progress is hidden before the error check, so it disappears on both paths.
                if (progressBar != null)
                    baseFragmentUtil.hideProgress(viewGroup, progressBar);
                if (result.getError() != null) {
                    // A load error goes to the shared handler with ALERT_WITH_FINISH, and nothing
                    // is parsed.
                    baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT_WITH_FINISH);
                    return;
                }

                JSONObject resultJSON = new JSONObject(result.getResult());
                // The top content is filled first; a missing key or bad JSON throws and is handled
                // below, like a load error.
                setTopContent(resultJSON.getJSONArray("mainLoveBooks"));
                setBottomContent(resultJSON.getJSONArray("loveBooks"));
            } catch (Exception e) {
                baseFragmentUtil.exceptionHandler(viewGroup, e, BaseFragmentUtil.ALERT_WITH_FINISH);
            }
        }
    }
}
