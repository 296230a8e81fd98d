/*
 * Builds chart views for report screens from the Context given to the constructor. The arc-chart
 * methods return bare graph views sized to fill and center in a RelativeLayout parent. The pie
 * method fills views already inflated under a given root layout. The line methods render LineGraph
 * and LineGraphYAxis bitmaps into ImageViews wrapped in new RelativeLayouts. getLineChartMax and
 * getLineChartMin turn two or three data series into rounded axis bounds.
 */
package com.valralin.textat.business;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.chart.ArcGraphView;
import com.valralin.textat.business.chart.LineGraph;
import com.valralin.textat.business.chart.LineGraphYAxis;
import com.valralin.textat.business.chart.PieGraphView;
import com.valralin.textat.business.chart.ReplyTimeArcGraphView;
import com.valralin.textat.model.LineChartData;
import com.valralin.textat.model.PieChartData;

import java.util.List;

public class ChartService {
    private final static String LOG = "CHART_SERVICE";
    /**
     * Used to create every view; drawPieChart also casts it to Activity, so that method needs an
     * Activity context.
     */
    private final Context context;

    public ChartService(Context context) {
        this.context = context;
    }

    public View drawReplyTimeArcChart(){
        ReplyTimeArcGraphView replyTimeArcGraphView = new ReplyTimeArcGraphView(context);
        // MATCH_PARENT plus CENTER_IN_PARENT only take effect once the caller adds the view to a
        // RelativeLayout; the -1 subject is RelativeLayout.TRUE.
        RelativeLayout.LayoutParams parentViewRelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        parentViewRelLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        replyTimeArcGraphView.setLayoutParams(parentViewRelLayoutParams);

        return replyTimeArcGraphView;
    }

    public View drawReplyTimeArcChart(int layoutSize, int chartSize){
        // Same as the no-argument version, except the two sizes go to the graph view's
        // constructor.
        ReplyTimeArcGraphView replyTimeArcGraphView = new ReplyTimeArcGraphView(context, layoutSize, chartSize);
        RelativeLayout.LayoutParams parentViewRelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        parentViewRelLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        replyTimeArcGraphView.setLayoutParams(parentViewRelLayoutParams);

        return replyTimeArcGraphView;
    }

    public View drawArcChart(ViewGroup viewGroup, float sweepValue, int layoutSize){

        // Gets the same full-size, centered layout params as the reply-time charts.
        ArcGraphView graphView = new ArcGraphView(context, sweepValue, layoutSize);
        RelativeLayout.LayoutParams parentViewRelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        parentViewRelLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        graphView.setLayoutParams(parentViewRelLayoutParams);

        return graphView;
    }


    /**
     * Draws the pie into report_piechart_layout and a two-per-row legend into
     * report_piechart_text_layout, both looked up under portraitRootLayout, and returns that same
     * root. Views are appended, so calling it twice on one root adds a second pie and legend.
     */
    public LinearLayout drawPieChart(LinearLayout portraitRootLayout, List<PieChartData> arrayList){

        // Converts each percentage to degrees in place, so the caller's items are changed: a value
        // of 25 gives 25 / 100 * 360 = 90 degrees.
        for(PieChartData pieChartData : arrayList)
            pieChartData.setAngleData(pieChartData.getData() / 100.0f * 360f);

        // Needs context to be an Activity whose Application is TextAt; the screen height it
        // reports scales the margin and the row heights.
        TextAt textAt = (TextAt) ((Activity)context).getApplication();
        int heightPixels = textAt.getHeightPixels();

        LinearLayout pieChartHolderLayout = (LinearLayout)portraitRootLayout.findViewById(R.id.report_piechart_layout);

        ViewGroup.LayoutParams pieChartHolderParams = pieChartHolderLayout.getLayoutParams();
        // Copies the holder's current size into margin params and sets only a bottom margin of
        // 3.22% of screen height, e.g. 1920 px gives (int) 61.8 = 61 px; the result is rewrapped
        // as LinearLayout params.
        ViewGroup.MarginLayoutParams marginPieChartHolderLayoutParams = new ViewGroup.MarginLayoutParams(pieChartHolderParams);
        marginPieChartHolderLayoutParams.setMargins(0, 0, 0, (int) (heightPixels * 0.0322));
        pieChartHolderParams = new LinearLayout.LayoutParams(marginPieChartHolderLayoutParams);
        pieChartHolderLayout.setLayoutParams(pieChartHolderParams);

        PieGraphView pieChartGraphView = new PieGraphView(context, arrayList);
        // Shrinks the pie to 90% around its pivot without changing its layout size.
        pieChartGraphView.setScaleX(0.9f);
        pieChartGraphView.setScaleY(0.9f);
        pieChartHolderLayout.addView(pieChartGraphView);

        LinearLayout textLayout = (LinearLayout)portraitRootLayout.findViewById(R.id.report_piechart_text_layout);

        ViewGroup.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One legend row per two items: 5 items give ((5 - 1) / 2) + 1 = 3 rows, covering indexes
        // 0-1, 2-3 and 4.
        for(int count = 0; count < ((arrayList.size() - 1) / 2) + 1; count++){

            View pieChartTextView = inflater.inflate(R.layout.include_report_piechart_text, null);
            // Each row is 5% of screen height tall; this replaces the params built before the
            // loop.
            textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(heightPixels * 0.05));
            pieChartTextView.setLayoutParams(textLayoutParams);

            int lastPosition = count * 2;
            View pieTextLayout0Imdage = pieChartTextView.findViewById(R.id.report_content_piechart_legend0_imdage);
            pieTextLayout0Imdage.setBackgroundColor(arrayList.get(lastPosition).getColor());

            TextView pieTextLayout0Text = (TextView)pieChartTextView.findViewById(R.id.report_content_piechart_legend0_text);
            pieTextLayout0Text.setText(arrayList.get(lastPosition).getLabel());

            TextView pieTextLayout0Percent = (TextView)pieChartTextView.findViewById(R.id.report_content_piechart_legend0_percent);
            pieTextLayout0Percent.setText(arrayList.get(lastPosition).getData() + "%");

            // When the row's first slot holds the last item (odd count), the row is added with its
            // second slot left as inflated, and the loop ends.
            if(arrayList.size() == lastPosition + 1) {
                textLayout.addView(pieChartTextView);

                break;
            }

            View pieTextLayout1Imdage = pieChartTextView.findViewById(R.id.report_content_piechart_legend1_imdage);
            pieTextLayout1Imdage.setBackgroundColor(arrayList.get(lastPosition + 1).getColor());

            TextView pieTextLayout1Text = (TextView)pieChartTextView.findViewById(R.id.report_content_piechart_legend1_text);
            pieTextLayout1Text.setText(arrayList.get(lastPosition + 1).getLabel());

            TextView pieTextLayout1Percent = (TextView)pieChartTextView.findViewById(R.id.report_content_piechart_legend1_percent);
            pieTextLayout1Percent.setText(arrayList.get(lastPosition + 1).getData() + "%");

            // Only rows with both slots filled reach this point.
            textLayout.addView(pieChartTextView);
        }

        return portraitRootLayout;
    }

    // 라인 차트 구현
    public View drawLineChart(List<LineChartData> arrayList, String[] mXAxis, int yMax, int yMin, int part){

        // 전체 차트를 그릴 레이아웃
        RelativeLayout returnRelativeLayout = new RelativeLayout(context);

        // Every series is rendered by this one LineGraph with identical axis arguments and stacked
        // at the origin, so all series share the size and scale of the first bitmap.
        LineGraph lineChart = new LineGraph(context);

        Canvas canvas = null;
        Bitmap bitmap = null;

        for(LineChartData item : arrayList){
            // The first series' bitmap becomes the base; new Canvas throws for an immutable
            // bitmap, so getLineChart must return a mutable one.
            if(bitmap == null) {
                bitmap = lineChart.getLineChart(item, mXAxis, yMax, yMin, part);
                canvas = new Canvas(bitmap);
            }

            if(canvas != null){
                // Each series bitmap is drawn at (0, 0) with no Paint, so later series sit on top
                // of earlier ones.
                canvas.drawBitmap(lineChart.getLineChart(item, mXAxis, yMax, yMin, part), 0, 0, null);
            }
        }

        // An empty list leaves bitmap null, so the ImageView shows nothing.
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);

        returnRelativeLayout.addView(imageView);

        return returnRelativeLayout;
    }


    // 라인 차트에서 Y축을 따로 그리기 위해.
    public View drawLineChartLegend(int yMax, int yMin){

        // 전체 차트를 그릴 레이아웃
        RelativeLayout returnRelativeLayout = new RelativeLayout(context);

        LineGraphYAxis lineGraphYAxis = new LineGraphYAxis(context);

        Bitmap bitmap = lineGraphYAxis.getLineChartYAxis(yMax, yMin);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawBitmap(bitmap, 0, 0, null);

        // The axis bitmap from LineGraphYAxis is shown in its own ImageView inside a new
        // RelativeLayout.
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);

        returnRelativeLayout.addView(imageView);

        return returnRelativeLayout;
    }


    // 그래프의 최대값을 뱉어내기위해.
    public double getLineChartMax(double[] ... args){
        // Takes each series' largest value, then the largest of those, then rounds up with
        // adjustMax. Exactly two arrays use the two-value path. Any other count reads args[0] to
        // args[2], so passing fewer than two arrays throws ArrayIndexOutOfBoundsException, and
        // arrays past the third are ignored. Example: maxima 42, 87 and 63 give 87, rounded to 90.
        return args.length == 2 ? adjustMax(getMax(getElementMax(args[0]), getElementMax(args[1]))) :
                adjustMax(getMax(getElementMax(args[0]), getElementMax(args[1]), getElementMax(args[2])));
    }

    /**
     * Starts from 0, so an empty or all-negative series yields 0.
     */
    private double getElementMax(double[] args){
        double maxElement = 0;

        for(int count = 0; count < args.length; count++){
            if(maxElement < args[count])
                maxElement = args[count];
        }

        return maxElement;
    }

    // 그래프의 최소값을 뱉어내기위해.
    public double getLineChartMin(double[] ... args){
        // Mirrors getLineChartMax: per-series minimum, the least of those, then rounding down by
        // adjustMin, with the same two-or-three-array rule. Example: minima 34, 12 and 51 give 12,
        // rounded to 10.
        return args.length == 2 ? adjustMin(getMin(getElementMin(args[0]), getElementMin(args[1]))) :
                adjustMin(getMin(getElementMin(args[0]), getElementMin(args[1]), getElementMin(args[2])));
    }

    private double getElementMin(double[] args){
        // Starts from 100, so an empty series, or one whose values are all above 100, yields 100.
        double minElement = 100;

        for(int count = 0; count < args.length; count++){
            if(minElement > args[count])
                minElement = args[count];
        }

        return minElement;
    }


    /**
     * Rounds up to the next multiple of 10 below 100 and of 100 from there on, always moving past
     * an exact multiple: 57 gives 60, 60 gives 70, 250 gives 300.
     */
    private int adjustMax(double max){
        int returnMax;

        if(max < 100){
            returnMax = (((int)(max / 10)) + 1) * 10;
        } else{
            returnMax = (((int)(max / 100)) + 1) * 100;
        }

        return returnMax;
    }

    /**
     * Rounds down to a multiple of 10 below 100 and of 100 from there on, keeping exact multiples:
     * 57 gives 50, 60 gives 60, 250 gives 200.
     */
    private int adjustMin(double min){
        int returnMin;

        if(min < 100){
            returnMin = (((int)(min / 10))) * 10;
        } else{
            returnMin = (((int)(min / 100))) * 100;
        }

        return returnMin;
    }


    /**
     * Handles exactly two or three values; with three it keeps the larger of the first two and
     * returns the third if it is at least that large.
     */
    private double getMax(double ... args){
        double returnMax;

        if(args.length == 2){
            returnMax = (args[0] >= args[1]) ? args[0] : args[1];
        } else{
            if(args[0] >= args[1]){
                if(args[2] >= args[0]){
                    returnMax = args[2];
                } else{
                    returnMax = args[0];
                }
            } else{
                if(args[2] >= args[1]){
                    returnMax = args[2];
                } else{
                    returnMax = args[1];
                }
            }
        }

        return returnMax;
    }

    /**
     * Two or three values only; with three, each branch orders the first two and then checks the
     * third against the smaller. Example: 5, 3, 4 takes the first branch, 4 is below 5, and 3 is
     * below 4, so it returns 3.
     */
    private double getMin(double ... args){
        double returnMin;

        if(args.length == 2){
            returnMin = (args[0] <= args[1]) ? args[0] : args[1];
        } else {
            if (args[0] >= args[1]) {
                if (args[2] >= args[0]) {
                    returnMin = args[1];
                } else {
                    if (args[1] >= args[2]) {
                        returnMin = args[2];
                    } else {
                        returnMin = args[1];
                    }
                }
            } else {
                if (args[2] >= args[1]) {
                    returnMin = args[0];
                } else {
                    if (args[0] >= args[2]) {
                        returnMin = args[2];
                    } else {
                        returnMin = args[0];
                    }
                }
            }
        }

        return returnMin;
    }
}
