/*
 * Shows a paged list of emotion reports and returns the one the user taps to the calling activity.
 * onCreate loads the locally held Your list, builds the list view with a footer row and starts
 * LoadReportListTask for page zero. Tapping the footer starts the next page, and tapping a report
 * finishes the activity with that report as the result. The asyncTask field is non-null only while
 * a load runs, so no second load starts until onPostExecute clears it.
 */
package com.valralin.textat.controller.letter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valralin.textat.R;
import com.valralin.textat.TextAtException;
import com.valralin.textat.adapter.LetterReportListAdapter;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.WorryPostboxService;
import com.valralin.textat.business.YourService;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.EmotionReport;
import com.valralin.textat.model.Your;

import java.util.List;

public class LetterReportListActivity extends BaseSubFragmentActivity implements AdapterView.OnItemClickListener {

	protected AsyncTask<Void, Void, AsyncTaskResult<List<EmotionReport>>> asyncTask;

	/**
	 * Page size: a page with fewer reports than this is taken as the last one.
	 */
	private static final int MAX_LETTER = 5;

	/**
	 * Zero-based page number sent to emotionReportSubList; it is raised only when a footer tap
	 * starts a new load.
	 */
	private int pagingIndex;

	private List<Your> yours;

	private WorryPostboxService worryPostboxService;

	private ListView reportListView;

	private LetterReportListAdapter reportListAdapter;

	private View listFooter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isRestart()) return;

		setTitle(R.string.letter);
		setContentView(R.layout.activity_letter_report_list);
		setCloseRightBtn(R.anim.slide_down);

		try
		{
			this.pagingIndex = 0;
			this.yours = textAt.getYours();
			// Without Your entries the report rows cannot be matched, so the activity alerts and
			// finishes before any load starts.
			if(this.yours == null)
			{
				baseFragmentUtil.defaultAlert(getString(R.string.letter_get_your_fail), BaseFragmentUtil.ACTIVITY_FINISH);
				return ;
			}
			this.worryPostboxService = textAt.getWorryPostboxService();
			setLayout();

			if (asyncTask == null)
			{
				asyncTask = new LoadReportListTask();
				asyncTask.execute();
			}
		}
		catch(Exception e)
		{

		}
	}

	private void setLayout()
	{
		reportListView = (ListView) findViewById(R.id.letter_report_list);
		reportListView.setOnItemClickListener(this);

		listFooter = getLayoutInflater().inflate(R.layout.activity_letter_report_list_footer, null, false);
		reportListView.addFooterView(listFooter);
	}

	/**
	 * The footer is the "load more" row, so removing it ends paging; e.g. a page of 3 removes it,
	 * and a page of 5 keeps it.
	 */
	private void setListFooter(int listCnt)
	{
		if (reportListAdapter == null) return;

		if (listCnt < MAX_LETTER)
		{
			reportListView.removeFooterView(listFooter);
		}
	}

	@Override
	protected void initActivity() {}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_down);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long originId) {
		// The footer sits after the last report, so its position equals the number of loaded
		// reports.
		if (position == reportListAdapter.getEmotionReports().size())
		{
			// A tap during a running load is ignored, so pagingIndex cannot skip a page.
			if (asyncTask == null)
			{
				pagingIndex++;
				asyncTask = new LoadReportListTask();
				asyncTask.execute();
			}
		}
		else
		{
			Intent result = new Intent();
			// Hands the tapped report back under "emotion_report" with RESULT_OK.
			result.putExtra("emotion_report", (Parcelable) reportListAdapter.getEmotionReports().get(position));
			setResult(Activity.RESULT_OK, result);
			finish(R.anim.slide_down);
		}
	}

	private class LoadReportListTask extends AsyncTask<Void, Void, AsyncTaskResult<List<EmotionReport>>> {

		private ViewGroup viewGroup;

		private RelativeLayout relativeLayout;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			viewGroup = (RelativeLayout) findViewById(R.id.letter_report_list_layout);
			relativeLayout = baseFragmentUtil.showProgress(viewGroup);
		}

		@Override
		protected AsyncTaskResult<List<EmotionReport>> doInBackground(Void... params) {
			try
			{
				List<EmotionReport> emotionReports = worryPostboxService.emotionReportSubList(pagingIndex);

				boolean checkErr = false;
				// Up to two checks: when a report names a Your id that is not held locally, the
				// list is fetched again from YourService and stored before retrying. For example,
				// a failed first check followed by a refresh and a passing second check returns
				// the page. Two failed checks return a YOUR_FALSE error.
				for(int i=0; i < 2; i++)
				{
					checkErr = checkEmotionReportByYours(emotionReports);
					if(checkErr) break;
					YourService yourService = textAt.getYourService();
					yours = yourService.getYours();
					textAt.setYours(yours);
				}

				if (checkErr) return new AsyncTaskResult<List<EmotionReport>>(emotionReports);
				else {
					TextAtException underlyingException = new TextAtException("YOUR_FALSE");
					return new AsyncTaskResult<List<EmotionReport>>(underlyingException);
				}
			}
			catch(Exception e)
			{
				return new AsyncTaskResult<List<EmotionReport>>(e);
			}
		}

		/**
		 * Returns true only when every report's Your id matches an entry with a non-null id. An
		 * empty list passes, and any exception, such as a null report id, counts as a failure.
		 */
		private boolean checkEmotionReportByYours(List<EmotionReport> emotionReports)
		{
			try
			{
				for(EmotionReport emotionReport : emotionReports)
				{

					boolean isExistYour = false;
					for(Your your : yours)
					{
						if(your.getId()==null) continue;
						if(emotionReport.getYourId().equals(your.getId()))
						{
							isExistYour = true;
							break;
						}
					}
					if(!isExistYour) return false;
				}
			}
			catch(Exception e)
			{
				//Exception 발생...
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<List<EmotionReport>> result) {
			super.onPostExecute(result);

			try
			{
				if (relativeLayout != null)
				{
					baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
				}
				// Any load error shows an alert and finishes the activity.
				if (result.getError() != null) {
					baseFragmentUtil.exceptionHandler(viewGroup, result.getError(), BaseFragmentUtil.ALERT_WITH_FINISH);
					return;
				}

				List<EmotionReport> emotionReports = result.getResult();

				if (emotionReports == null) return;

				// The first page creates the adapter with the current Your list, and later pages
				// are appended to the adapter's own report list.
				if (reportListAdapter == null)
				{
					reportListAdapter = new LetterReportListAdapter(LetterReportListActivity.this, R.layout.activity_letter_report_list_row, yours, emotionReports);
					reportListView.setAdapter(reportListAdapter);
				}
				else
				{
					reportListAdapter.getEmotionReports().addAll(emotionReports);
					reportListAdapter.notifyDataSetChanged();
				}

				setListFooter(emotionReports.size());
			}
			finally
			{
				// Cleared in finally, even on error or a null result, so the footer can start the
				// next load.
				asyncTask = null;
			}
		}
	}

}
