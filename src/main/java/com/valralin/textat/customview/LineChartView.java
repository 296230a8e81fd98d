/*
 * Shows a scrollable line chart comparing two series, the entries named by userJsonName and
 * yourJsonName, for one period at a time chosen by a row of buttons. initLineChart must run first:
 * it stores the JSON keys and the chart object, builds ChartService and BaseFragmentUtil, wires
 * the buttons and draws the first period. Each period's points are reversed, split into
 * overlapping parts of at most MAX_DATA points, and up to the last three parts are drawn side by
 * side, with position marking the middle one. Touching a scroll edge runs DynamicLoadLineChartTask
 * to add the neighbouring part and drop one from the other end, while a button click reloads a
 * whole period through LoadLineChartTask.
 */
package com.valralin.textat.customview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.ChartService;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.report.EmotionReportMainActivity;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.LineChartData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects its title, help button, button wrapper, legend, scroll view and graph layouts to be
 * children already present when initLineChart runs, since its lookups use findViewById on this
 * view.
 */
public class LineChartView extends LinearLayout implements View.OnClickListener{
    public LineChartView(Context context,AttributeSet set){
        super(context,set);
    }

    /**
     * Screen size in pixels read from the TextAt application; the view height, padding and initial
     * scroll step are fractions of these.
     */
    private int deviceWidth;
    private int deviceHeight;
    private JSONObject chartJsonObject;
    private ChartService chartService;
    private BaseFragmentUtil baseFragmentUtil;
    /**
     * JSON keys of the period arrays in chartJsonObject, indexed by button tag; index 0 is drawn
     * first.
     */
    private String[] periodJsonName;
    /**
     * Number of children in the button wrapper, set while wiring buttons in setLayout and used to
     * clear every selection.
     */
    private int btnCount;
    private int helpIndex;
    private AsyncTask<JSONArray,Void,AsyncTaskResult<JSONArray>> asyncTask;
    private String userJsonName;
    private String yourJsonName;
    /**
     * Y range shared by every part of the current period, so all drawn parts and the legend use
     * the same scale.
     */
    private int lineChartMax;
    private int lineChartMin;
    private String dataJsonName;
    /**
     * Running edge load, or null; while it is set, further edge touches start nothing.
     */
    private AsyncTask<Boolean,Void,View> dynamicLineChartAsync;
    /**
     * Index in the part list of the middle part on screen; it starts at the list size minus two,
     * so the last three parts are the ones shown.
     */
    private int position;
    private JSONArray pendingLineChartJsonArray;

    /**
     * Maximum points per part; neighbouring parts overlap by two points, so each part after the
     * first adds at most 13 new points.
     */
    private static final int MAX_DATA = 15;

    public LineChartView(Context context, LinearLayout linechartLayout,int type) {
        super(context);
    }

    /**
     * -1 leaves the computed maximum alone; any other value caps it at 100.
     */
    private int limitedMax = -1;

    private Activity getActivity(){
        return (Activity) this.getContext();
    }

    /**
     * Same as the other overload, but first records limitedMax so the maximum is capped at 100
     * whenever it is not -1.
     */
    public void initLineChart(String stringResource,int helpIndex,JSONObject chartJsonObject,String userJsonName,String yourJsonName,String dataJsonName, String[] periodJsonName, int limitedMax) throws Exception{
        this.limitedMax = limitedMax;
        this.initLineChart(stringResource,helpIndex,chartJsonObject,userJsonName,yourJsonName,dataJsonName,periodJsonName);
    }

    /**
     * Throws if the first period key is missing or an entry lacks the named objects or values;
     * chartService is assigned here, and its null check elsewhere is how other methods detect a
     * view that was never initialised.
     */
    public void initLineChart(String stringResource,int helpIndex,JSONObject chartJsonObject,String userJsonName,String yourJsonName,String dataJsonName, String[] periodJsonName) throws Exception{
        Activity activity = getActivity();
        this.deviceWidth = ((TextAt)activity.getApplication()).getWidthPixels();
        this.deviceHeight = ((TextAt)activity.getApplication()).getHeightPixels();
        this.helpIndex = helpIndex;
        this.userJsonName = userJsonName;
        this.yourJsonName = yourJsonName;
        this.dataJsonName = dataJsonName;
        this.periodJsonName = periodJsonName;
        this.chartJsonObject = chartJsonObject;
        this.chartService = new ChartService(activity);
        this.baseFragmentUtil = new BaseFragmentUtil(activity);
        this.setLayout(stringResource);
        // Draws the period of the first button, which setLayout has just marked selected.
        this.drawLineChart(chartJsonObject.getJSONArray(periodJsonName[0]));
    }

    private void setLayout(String stringResource){
        // Height is a fixed fraction of the screen height; for example, 0.580625 of 1920 pixels
        // gives 1114 after truncation.
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(this.deviceHeight*(0.580625))));
        ((TextView)this.findViewById(R.id.report_linechart_title)).setText(stringResource);
        this.findViewById(R.id.report_linechart_help_btn).setOnClickListener(this);
        LinearLayout layout = (LinearLayout)this.findViewById(R.id.linechart_btn_wrapper_layout);
        layout.setPadding((int)(this.deviceWidth*(0.0106)),0,(int)(this.deviceWidth*(0.0106)),0);
        // The loop condition stores the wrapper's child count in btnCount; each button must carry
        // the id chart_btn plus its index, and that index becomes its tag.
        for(int offset = 0;offset<(this.btnCount = layout.getChildCount());offset++){
            Button button = (Button)this.findViewById(getResources().getIdentifier("chart_btn"+offset, "id", getActivity().getPackageName()));
            button.setOnClickListener(this);
            button.setTag(offset);
        }
        // The tag is the boxed integer 0, so this matches the first button.
        this.findViewWithTag(0).setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // The help button shows the dialog on the hosting activity, which must be an
        // EmotionReportMainActivity; any other click comes from a period button whose tag is its
        // index.
        if(v.getId()==R.id.report_linechart_help_btn){
            ((EmotionReportMainActivity)getActivity()).showHelpDialog(this.helpIndex);
        }else{
            this.setLineChartBtn((int)v.getTag());
            try{
                // The button's tag picks the period key; any exception from the lookup or from
                // starting the load is caught here.
                this.drawLineChartForReloadAsync(this.chartJsonObject.getJSONArray(this.periodJsonName[(int)v.getTag()]),(int)v.getTag());
            }catch(Exception e){

            }
        }
    }
    /**
     * Clears the selected state on all btnCount buttons, then selects the one tagged number.
     */
    private void setLineChartBtn(int number){
        for(int offset=0;offset<this.btnCount;offset++){
            findViewWithTag(offset).setSelected(false);
        }
        findViewWithTag(number).setSelected(true);
    }

    /**
     * Does nothing until initLineChart has created chartService.
     */
    public void drawLineChartForReloadAsync(final JSONArray lineChartJsonArray,final int number) throws Exception{
        if(this.chartService == null){
            return;
        }
        // A click while a load is running only records the newest period array, which the running
        // load draws when it finishes.
        this.pendingLineChartJsonArray = lineChartJsonArray;
        // Only one reload task runs at a time; LoadLineChartTask clears asyncTask when it
        // finishes, so the next click starts a new one.
        if(this.asyncTask == null){
            this.asyncTask = new LoadLineChartTask();
            this.asyncTask.execute(lineChartJsonArray);
        }
    }

    /**
     * Rebuilds the whole chart for one period: it computes the parts, redraws the legend, draws up
     * to the last three parts and scrolls near the end.
     */
    private void drawLineChart(final JSONArray chartData) throws Exception{
        if(this.chartService == null){
            return;
        }
        // Width of one axis step, used for the initial scroll; for example, 1080 pixels gives 177.
        int axisWidth = (int)(this.deviceWidth*(0.1646));
        final List<LineChartPart> list = this.initLineChartData(chartData,this.userJsonName,this.yourJsonName,this.dataJsonName);
        LinearLayout legend = (LinearLayout)findViewById(R.id.linegraph_legend_layout);
        final CustomHorizontalScrollView horizontalScrollView = (CustomHorizontalScrollView)findViewById(R.id.linegraph_scrollview);
        LinearLayout drawLayout = (LinearLayout)findViewById(R.id.linegraph_layout);
        drawLayout.removeAllViews();
        legend.removeAllViews();
        // An edge load started for the previous chart no longer applies to this one.
        dynamicLineChartAsync = null;
        legend.addView(this.chartService.drawLineChartLegend(this.lineChartMax,this.lineChartMin));
        // With more than three parts, drawing starts at the third from last, matching the position
        // set in initLineChartData.
        int partOffset = (list.size()>3)?(list.size()-3):0;
        for(partOffset = partOffset; partOffset < list.size(); partOffset++){
            drawLayout.addView(this.setDrawLineChartData(list, partOffset));
        }
        horizontalScrollView.setOnEdgeTouchListener(new CustomHorizontalScrollView.OnEdgeTouchListener() {
            @Override
            public void onEdgeTouch(CustomHorizontalScrollView.DIRECTION direction) {
                // LEFT needs position above 1 so that part position minus 2 exists; RIGHT needs
                // position below size minus 2 so that part position plus 2 exists. For five parts
                // with position 3, only LEFT loads.
                if(dynamicLineChartAsync == null) {
                    if (direction == CustomHorizontalScrollView.DIRECTION.LEFT && position > 1) {
                        dynamicLineChartAsync = new DynamicLoadLineChartTask(list)
                                .execute(false);
                    } else if (direction == CustomHorizontalScrollView.DIRECTION.RIGHT && position < list.size() - 2) {
                        dynamicLineChartAsync = new DynamicLoadLineChartTask(list)
                                .execute(true);
                    }
                }
            }
        });
        // Posted to run later, after the views just added; with six or more points it scrolls to
        // (length minus 4) times axisWidth, so 10 points with an axisWidth of 177 give 1062.
        horizontalScrollView.post(new   Runnable() {
            public void run() {
                if(chartData.length()-1>4){
                    horizontalScrollView.smoothScrollTo(Math.round((chartData.length()-4)*axisWidth), 0);
                }
            }
        });
    }

    /**
     * Reads the points in reverse array order, so index 0 of the built data is the last JSON
     * entry, and sets lineChartMax, lineChartMin and position as side effects.
     */
    private List<LineChartPart> initLineChartData(JSONArray chartData, String userJsonName, String yourJsonName, String dataJsonName) throws Exception{
        List<LineChartPart> list = new ArrayList<LineChartPart>();
        double[] userData = new double[chartData.length()];
        double[] yourData = new double[userData.length];
        String[] date = new String[userData.length];
        JSONObject jsonObject;
        for(int offset = chartData.length()-1, chartOffset = 0; offset >= 0; offset--,chartOffset++){
            jsonObject = chartData.getJSONObject(offset);
            userData[chartOffset] = jsonObject.getJSONObject(userJsonName).getDouble(dataJsonName);
            yourData[chartOffset] = jsonObject.getJSONObject(yourJsonName).getDouble(dataJsonName);
            date[chartOffset] = jsonObject.getString("analysisDate");
        }
        // The casts truncate toward zero.
        this.lineChartMax = (int)this.chartService.getLineChartMax(userData,yourData);
        this.lineChartMin = (int)this.chartService.getLineChartMin(userData,yourData);
        if(this.limitedMax!=-1&&this.lineChartMax>100){
            this.lineChartMax = 100;
        }
        // A flat series would give an empty range, so the minimum is lowered by 10; for example,
        // 50 and 50 become 50 and 40.
        if(this.lineChartMax==this.lineChartMin){
            this.lineChartMin-=10;
        }
        // With 30 points, the parts cover 0 to 14, 13 to 27 and 26 to 29, since each later part
        // starts two before where the previous one ended; lastDataOffset reaching the length ends
        // the loop.
        int lastDataOffset = 0;
        while(lastDataOffset<chartData.length()){
            // consecutive parts share their last two points
            if(lastDataOffset!=0){
                lastDataOffset-=2;
            }
            double[] partUserData;
            double[] partYourData;
            String[] partDate;
            // A part holds MAX_DATA points when more remain, and otherwise exactly the rest.
            if(chartData.length()-lastDataOffset>MAX_DATA){
                partUserData = new double[MAX_DATA];
                partYourData = new double[MAX_DATA];
                partDate = new String[MAX_DATA];
            }else{
                partUserData = new double[chartData.length()-lastDataOffset];
                partYourData = new double[chartData.length()-lastDataOffset];
                partDate = new String[chartData.length()-lastDataOffset];
            }
            for(int partOffset = 0; partOffset < MAX_DATA && lastDataOffset < chartData.length(); partOffset++,lastDataOffset++){
                partUserData[partOffset] = userData[lastDataOffset];
                partYourData[partOffset] = yourData[lastDataOffset];
                partDate[partOffset] = date[lastDataOffset];
            }
            list.add(new LineChartPart(partUserData,partYourData,partDate));
        }
        // With one or two parts, position is below 1 and equals size minus 2, so neither edge load
        // can start.
        this.position = list.size() - 2;
        return list;
    }

    private View setDrawLineChartData(List<LineChartPart> list,int offset) throws Exception{
        List<LineChartData> lineChartDataList = new ArrayList<LineChartData>();
        lineChartDataList.add(new LineChartData(list.get(offset).getUserData(),0xff4d77fd));
        lineChartDataList.add(new LineChartData(list.get(offset).getYourData(),0xfff92f6c));
        // Tells ChartService where the part sits: -1 for a lone part, 0 for the first, 2 for the
        // last and 1 for any other.
        int chartPosition = (list.size()==1)?-1:(list.size()>1&&offset==0)?0:(list.size()>1&&offset==list.size()-1)?2:1;
        return chartService.drawLineChart(lineChartDataList,list.get(offset).getDate(),this.lineChartMax,this.lineChartMin,chartPosition);

    }

    /**
     * Builds one neighbouring part and splices it into the graph, keeping three parts on screen;
     * it shows a progress overlay from its constructor until the part is placed or the load is
     * abandoned.
     */
    private class DynamicLoadLineChartTask extends AsyncTask<Boolean,Void,View>{
        private final List<LineChartPart> list;
        private boolean isForward;
        private final LinearLayout reportGraph;
        private final ViewGroup viewGroup;
        private final CustomHorizontalScrollView graphScroll;
        private final RelativeLayout relativeLayout;
        private int currentPosition;
        private static final int MAX_LINECHART_PART = 2;

        public DynamicLoadLineChartTask(List<LineChartPart> list){
            this.list = list;
            // Snapshot of position at creation; the field itself changes only in onPostExecute.
            this.currentPosition = position;
            this.reportGraph = (LinearLayout)findViewById(R.id.linechart_graph_layout);
            this.graphScroll = (CustomHorizontalScrollView) reportGraph.findViewById(R.id.linegraph_scrollview);
            this.viewGroup = (RelativeLayout)this.reportGraph.findViewById(R.id.linegraph_wrapper_layout);
            this.relativeLayout = baseFragmentUtil.showProgress(viewGroup);
        }

        @Override
        protected View doInBackground(Boolean... params) {
            // position is only moved on the UI thread, in onPostExecute once a part is added. For
            // example, with parts 2, 3 and 4 shown and position 3, going back loads part 1 and
            // makes position 2. Going forward loads the part two after position.
            this.isForward = params[0];
            if(this.isForward){
                this.currentPosition+=2;
            }else{
                this.currentPosition-=2;
            }
            if((this.currentPosition < 0 || this.currentPosition > this.list.size())){
                return null;
            }
            View lineChart = null;
            try{
                lineChart = setDrawLineChartData(this.list, this.currentPosition);
            }catch(Exception e){
                lineChart = null;
            }
            return lineChart;
        }

        @Override
        protected void onPostExecute(final View result) {
            super.onPostExecute(result);
            // A task whose chart was redrawn meanwhile leaves the new chart untouched.
            if(result == null || dynamicLineChartAsync != this){
                if(this.relativeLayout!=null){
                    baseFragmentUtil.hideProgress(this.viewGroup,this.relativeLayout);
                }
                if(dynamicLineChartAsync == this){
                    dynamicLineChartAsync = null;
                }
                return;
            }
            // Shifts the middle index one part toward the side that was loaded.
            position += this.isForward ? 1 : -1;
            final LinearLayout emotionGraph = (LinearLayout)this.reportGraph.findViewById(R.id.linegraph_layout);
            if(this.isForward){
                // Before appending, children beyond the last two are removed from the front, so
                // three remain after the add.
                if(emotionGraph.getChildCount() > MAX_LINECHART_PART){
                    emotionGraph.removeViews(0, emotionGraph.getChildCount()-MAX_LINECHART_PART);
                }
                emotionGraph.addView(result);
                // Cleared before the scroll so the next edge touch can start another load.
                dynamicLineChartAsync = null;
                this.graphScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        // Puts the start of the new part at the right edge of the viewport, so the
                        // parts already seen stay in view; the progress overlay is hidden 500
                        // milliseconds later.
                        graphScroll.smoothScrollTo(emotionGraph.getWidth()-result.getWidth() - graphScroll.getWidth(), 0);
                        if(relativeLayout!=null){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
                                }
                            },500);
                        }

                    }
                });
            }else{
                // Children from index 2 on are removed before prepending, so three remain after
                // the add.
                if(emotionGraph.getChildCount() > MAX_LINECHART_PART){
                    emotionGraph.removeViews(MAX_LINECHART_PART, emotionGraph.getChildCount()-MAX_LINECHART_PART);
                }
                emotionGraph.addView(result, 0);
                dynamicLineChartAsync = null;
                this.graphScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolling by the new part's width keeps the previously shown content
                        // where it was after the insert at index 0.
                        graphScroll.smoothScrollTo(result.getWidth(), 0);
                        if(relativeLayout!=null){

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
                                }
                            },500);
                        }

                    }
                });
            }
        }
    }

    /**
     * One slice of a period; the three arrays share one length, and index i of each describes the
     * same point.
     */
    public class LineChartPart{
        public LineChartPart(double[] userData,double[] yourData,String[] date){
            this.userData = userData;
            this.yourData = yourData;
            this.date = date;
        }
        public double[] getUserData(){
            return this.userData;
        }
        public double[] getYourData(){
            return this.yourData;
        }
        public String[] getDate(){return this.date;}

        double[] userData;
        double[] yourData;
        String[] date;
    }

    /**
     * Reload task for a period click; it shows progress in onPreExecute and draws in
     * onPostExecute, while doInBackground only wraps its argument.
     */
    private class  LoadLineChartTask extends AsyncTask<JSONArray,Void,AsyncTaskResult<JSONArray>>{

        private LinearLayout reportGraph;
        private ViewGroup viewGroup;
        private RelativeLayout relativeLayout;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            this.reportGraph = (LinearLayout)findViewById(R.id.linechart_graph_layout);
            this.viewGroup = (RelativeLayout)this.reportGraph.findViewById(R.id.linegraph_wrapper_layout);
            this.relativeLayout = baseFragmentUtil.showProgress(this.viewGroup);
        }

        @Override
        protected AsyncTaskResult<JSONArray> doInBackground(JSONArray... params) {
            return new AsyncTaskResult<JSONArray>(params[0]);
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<JSONArray> result){
            super.onPostExecute(result);
            try{
                // Draws the newest array recorded by drawLineChartForReloadAsync rather than this
                // task's own argument, so clicks made during the load collapse into one redraw.
                drawLineChart(pendingLineChartJsonArray);
            }catch(Exception e){
                baseFragmentUtil.exceptionHandler(this.viewGroup, e, BaseFragmentUtil.ALERT_WITH_FINISH);
            }finally {
                // Cleared in finally so that a failed draw still lets the next click start a new
                // task.
                asyncTask = null;
                if(this.relativeLayout!=null){
                    baseFragmentUtil.hideProgress(this.viewGroup, this.relativeLayout);
                }
            }
        }
    }
}
