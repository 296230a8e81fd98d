/*
 * Builds horizontal report gauges as a vertical stack of three rows: text bubbles with pointer
 * arrows, a bar image, and a legend text image. Each public setter reads positions and texts from
 * a report model and scales them onto the bar's pixel width. The first-talk level gauge uses a
 * 0–30 scale and the range gauges a 0–50 position scale. The bar is composed by drawing layered
 * bitmaps onto one canvas: background, green zone, indicators, and finally labels with a border.
 * The private helpers each return a fresh bitmap or add views to a given parent, and share only
 * the screen pixel sizes read in the constructors; each setter call appends its rows to any
 * already present.
 */
package com.valralin.textat.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.BitmapService;
import com.valralin.textat.business.ConversionService;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.model.FirstTalkReport;
import com.valralin.textat.model.ReplyTimeReport;
import com.valralin.textat.util.DateUtil;

/**
 * A LinearLayout with no children until one of the set...SeekBar methods runs; that method also
 * sets this view's own size and orientation from the width and height it is given.
 */
public class RangeSeekBar extends LinearLayout{

	/**
	 * Screen size in pixels, read from the application object; used for parts whose size does not
	 * follow the passed width and height, such as indicator width, bubble size and label margins.
	 */
	private final int deviceWidth;
	private final int deviceHeight;
	/**
	 * Number of equal columns the range gauges divide the bar into; getSeekBarBaseBg draws one
	 * fewer separator line than this.
	 */
	private static final int MAX_INTERVAL = 12;

	public RangeSeekBar(Context context, LinearLayout main_app_container, int index) {
		super(context);

		// The context must be an Activity whose application is TextAt; otherwise these casts throw
		// ClassCastException during construction.
		deviceWidth = ((TextAt)((Activity)(getContext())).getApplication()).getWidthPixels();
		deviceHeight = ((TextAt)((Activity)(getContext())).getApplication()).getHeightPixels();

	}

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Same precondition as the other constructor, also when the view is inflated from a
		// layout.
		deviceWidth = ((TextAt)((Activity)(getContext())).getApplication()).getWidthPixels();
		deviceHeight = ((TextAt)((Activity)(getContext())).getApplication()).getHeightPixels();
	}

	/**
	 * Draws the frequency gauge: one grey bubble and indicator at the user's frequency, a stepped
	 * green background built from the report's level boundaries, and a grey legend text centred
	 * under the indicator.
	 */
	public void setFirstTalkLevelSeekBar(int width, int height, FirstTalkReport firstTalkReport) {

		this.setLayoutParams(new LayoutParams(width, height));
		this.setOrientation(LinearLayout.VERTICAL);

		
		String pointText = null;

		float pointX = 0;
		

		// pointer and point bubble
		pointText = firstTalkReport.getFirstTalkFrequency() + "일";
		// The frequency is rounded before placing, while the bubble text above shows the unrounded
		// value.
		pointX = Math.round(firstTalkReport.getFirstTalkFrequency());

		// Bar gets 33% and legend 31% of the height; the bubble row below takes 36%, so the three
		// rows fill the whole height.
		int seekbarHeight  = (int) ((double) height * 0.33);
		int legendHeight = (int) ((double) height * 0.31);
		// Maps the frequency onto pixels on a 0–30 scale: with width 600 and frequency 12.4, the
		// rounded 12 gives 600 * 12 / 30 = 240.
		pointX = (float)width * (pointX/(float)30);

		// Level boundaries on the same 0–30 scale; getGreenZoneBar(int, int, int[]) colours one
		// band per entry, so it must hold at most four ascending values.
		int[] greenzoneLevel = firstTalkReport.getFirstTalkFrequencyLevels();
		
		RelativeLayout pointBubbleLayout = new RelativeLayout(getContext());
		LayoutParams pointBubbleParam = new LayoutParams(width, (int) ((double) height * 0.36) );
		pointBubbleLayout.setLayoutParams(pointBubbleParam);
		getPointBubble(pointBubbleLayout, width, pointText, pointX, R.drawable.report_seekbar_greybubble_arrow, R.drawable.report_seekbar_greybubble_bg);

		
		// seekbar
		LinearLayout seekbarLayout = new LinearLayout(getContext());
		LayoutParams seekbarParams = new LayoutParams(width, seekbarHeight);
		seekbarLayout.setLayoutParams(seekbarParams);

		// background
		Bitmap seekbarBaseBg = getSeekBarBaseBg(width, seekbarHeight, 0);
		Canvas bitmapCanvas = new Canvas(seekbarBaseBg);
		
		// Layers are drawn in order onto the background bitmap, so each one covers the previous:
		// green bands, then the indicator, then labels and border on top.
		bitmapCanvas.drawBitmap(getGreenZoneBar(width, seekbarHeight, greenzoneLevel), 0, 0, null);
		bitmapCanvas.drawBitmap(getPointPosition(width, seekbarHeight, pointX, R.drawable.report_seekbar_greyindicator_bg), 0, 0, null);
		// Only this gauge passes a nonzero label margin, moving the start label right by 0.63% of
		// the screen width; the range gauges pass 0. It also passed 0 as seperator above, so its
		// background has no column lines.
		bitmapCanvas.drawBitmap(getSeekBarBaseFg(width, seekbarHeight, (int)(deviceWidth*0.0063), "1일", "30일"), 0, 0, null);
		
		RecyclingImageView seekbarBaseImage = new RecyclingImageView(getContext());
		seekbarBaseImage.setImageBitmap(seekbarBaseBg);
		seekbarBaseImage.setScaleType(ImageView.ScaleType.FIT_XY);
		seekbarLayout.addView(seekbarBaseImage);

		
		LinearLayout legendLayout = new LinearLayout(getContext());
		LayoutParams legendParams = new LayoutParams(width, legendHeight);
		legendLayout.setLayoutParams(legendParams);

		Bitmap legendBitmap = Bitmap.createBitmap(width, legendHeight, Bitmap.Config.ARGB_8888);
		Canvas legendBitmapCanvas = new Canvas(legendBitmap); 
		// Overload resolution picks getGreenZoneLegend(String, int, int, float, int) because
		// pointX is a float in fourth place, so this legend is centred on the indicator rather
		// than on a zone, in grey.
		legendBitmapCanvas.drawBitmap(getGreenZoneLegend(firstTalkReport.getFirstTalkFrequencyLevel() , width, legendHeight, pointX, 0xff999999), 0, 0, null);

		RecyclingImageView legendImage = new RecyclingImageView(getContext());
		legendImage.setImageBitmap(legendBitmap);
		legendImage.setScaleType(ImageView.ScaleType.FIT_XY);
		legendLayout.addView(legendImage);


		// Rows are added top to bottom; the order must match the 36/33/31 height split set above.
		this.addView(pointBubbleLayout);
		this.addView(seekbarLayout);
		this.addView(legendLayout);

	}
	
	/**
	 * Draws the first-talk rate gauge: one bubble and indicator at the user's rate, a single green
	 * zone between the report's low and high positions, and the zone's text centred under that
	 * zone.
	 */
	public void setFirstTalkRangeSeekBar(int width, int height, FirstTalkReport firstTalkReport) {

		this.setLayoutParams(new LayoutParams(width, height));
		this.setOrientation(LinearLayout.VERTICAL);

		int lowLimitGreenzoneSampleindex = firstTalkReport.getLowFirstTalkRateGreenzonePosition();
		int upperLimitGreenzoneSampleindex = firstTalkReport.getHighFirstTalkRateGreenzonePosition();
		String pointText = Math.round(firstTalkReport.getUserFirstTalkRate()) + "%";
		float pointX = firstTalkReport.getUserFirstTalkRatePosition();
		String greenzoneText = firstTalkReport.getFirstTalkRateGreenzone();

		// Column width for the separators; integer division drops the remainder, so with width 610
		// the columns are 50 pixels and the last one is 60.
		int intervalX = width / MAX_INTERVAL;

		// pointer and point bubble
		int seekbarHeight  = (int) ((double) height * 0.33);
		int legendHeight = (int) ((double) height * 0.31);
		
		// Converts 0–50 positions to pixels: with width 600, low 10 and high 20 give 120 and 240,
		// a 120-pixel zone.
		pointX = (float)width * (pointX/(float)50);
		float lowLimitGreenzoneSampleValue = (float)width * ((float)lowLimitGreenzoneSampleindex/(float)50);
		float upperLimitGreenzoneSampleValue = (float)width * ((float)upperLimitGreenzoneSampleindex/(float)50);

		RelativeLayout pointBubbleLayout = new RelativeLayout(getContext());
		LayoutParams pointBubbleParam = new LayoutParams(width, (int) ((double) height * 0.36) );
		pointBubbleLayout.setLayoutParams(pointBubbleParam);
		getPointBubble(pointBubbleLayout, width, pointText, pointX, R.drawable.report_seekbar_mybubble_arrow, R.drawable.report_seekbar_mybubble_bg);

		// seekbar
		LinearLayout seekbarLayout = new LinearLayout(getContext());
		LayoutParams seekbarParams = new LayoutParams(width, seekbarHeight);
		seekbarLayout.setLayoutParams(seekbarParams);

		// background
		Bitmap seekbarBaseBg = getSeekBarBaseBg(width, seekbarHeight, intervalX);
		Canvas bitmapCanvas = new Canvas(seekbarBaseBg);
		// The zone bitmap is only as wide as the zone, so it is drawn at its start x; the width
		// cast truncates, and a zero width (low equal to high) makes Bitmap.createBitmap throw
		// IllegalArgumentException.
		bitmapCanvas.drawBitmap(getGreenZoneBar(width, seekbarHeight, (int)(upperLimitGreenzoneSampleValue-lowLimitGreenzoneSampleValue), lowLimitGreenzoneSampleValue), lowLimitGreenzoneSampleValue, 0, null);
		bitmapCanvas.drawBitmap(getPointPosition(width, seekbarHeight, pointX, R.drawable.report_seekbar_myindicator_bg), 0, 0, null);
		bitmapCanvas.drawBitmap(getSeekBarBaseFg(width, seekbarHeight, 0, "낮음", "높음"), 0, 0, null);

		RecyclingImageView seekbarBaseImage = new RecyclingImageView(getContext());
		seekbarBaseImage.setImageBitmap(seekbarBaseBg);
		seekbarBaseImage.setScaleType(ImageView.ScaleType.FIT_XY);
		seekbarLayout.addView(seekbarBaseImage);

		// legend
		LinearLayout legendLayout = new LinearLayout(getContext());
		LayoutParams legendParams = new LayoutParams(width, legendHeight);
		legendLayout.setLayoutParams(legendParams);

		Bitmap legendBitmap = Bitmap.createBitmap(width, legendHeight, Bitmap.Config.ARGB_8888);
		Canvas legendBitmapCanvas = new Canvas(legendBitmap);
		
		// The int width and float start in this order select the getGreenZoneLegend overload that
		// centres the text over the green zone.
		legendBitmapCanvas.drawBitmap(getGreenZoneLegend(greenzoneText, width, legendHeight, (int)(upperLimitGreenzoneSampleValue-lowLimitGreenzoneSampleValue), lowLimitGreenzoneSampleValue), 0, 0, null);

		RecyclingImageView legendImage = new RecyclingImageView(getContext());
		legendImage.setImageBitmap(legendBitmap);
		legendImage.setScaleType(ImageView.ScaleType.FIT_XY);
		legendLayout.addView(legendImage);


		this.addView(pointBubbleLayout);
		this.addView(seekbarLayout);
		this.addView(legendLayout);

	}

	
	/**
	 * Same layout as the rate gauge but with two bubbles and two indicators, one from the user
	 * fields and one from the "your" fields; replyType picks between the general reply-time fields
	 * and the first-talk reply-time fields of the report.
	 */
	public void setReplyTimeRangeSeekBar(int width, int height, ReplyTimeReport replyTimeReport, TextAtConst.ReplyTimeType replyType) {

		this.setLayoutParams(new LayoutParams(width, height));
		this.setOrientation(LinearLayout.VERTICAL);

		int lowLimitGreenzoneSampleindex, upperLimitGreenzoneSampleindex;
		String talkerText, targetText, greenzoneText;
		float talkerPoint, targetPoint;

		// Any replyType other than REPLYTIME, including null, takes the first-talk branch.
		if ( replyType == TextAtConst.ReplyTimeType.REPLYTIME) {
			lowLimitGreenzoneSampleindex = replyTimeReport.getLowReplyTimeGreenzonePosition();
			upperLimitGreenzoneSampleindex = replyTimeReport.getHighReplyTimeGreenzonePosition();
			talkerText = DateUtil.getSecondsToShortMinutesForKor(replyTimeReport.getUserReplyTime());
			targetText = DateUtil.getSecondsToShortMinutesForKor(replyTimeReport.getYourReplyTime());					
			talkerPoint = replyTimeReport.getUserReplyTimePosition();
			targetPoint = replyTimeReport.getYourReplyTimePosition();
			greenzoneText = replyTimeReport.getReplyTimeGreenzone();
		} else {
			lowLimitGreenzoneSampleindex = replyTimeReport.getLowFirstTalkReplyTimeGreenzonePosition();
			upperLimitGreenzoneSampleindex = replyTimeReport.getHighFirstTalkReplyTimeGreenzonePosition();
			talkerText = DateUtil.getSecondsToShortMinutesForKor(replyTimeReport.getUserFirstTalkReplyTime());
			targetText = DateUtil.getSecondsToShortMinutesForKor(replyTimeReport.getYourFirstTalkReplyTime());					
			talkerPoint = replyTimeReport.getUserFirstTalkReplyTimePosition();
			targetPoint = replyTimeReport.getYourFirstTalkReplyTimePosition();
			greenzoneText = replyTimeReport.getFirstTalkReplyTimeGreenzone();			
		}


		int intervalX = width / MAX_INTERVAL;

		// pointer and point bubble
		int seekbarHeight  = (int) ((double) height * 0.33);

		// Both points and both zone limits share the 0–50 scale, so width 600 and a position of 25
		// place a point at 300.
		talkerPoint = (float)width * (talkerPoint/(float)50);
		targetPoint = (float)width * (targetPoint/(float)50);
		float lowLimitGreenzoneSampleValue = (float)width * ((float)lowLimitGreenzoneSampleindex/(float)50);
		float upperLimitGreenzoneSampleValue = (float)width * ((float)upperLimitGreenzoneSampleindex/(float)50);

		RelativeLayout pointBubbleLayout = new RelativeLayout(getContext());
		LayoutParams pointBubbleParam = new LayoutParams(width, (int) ((double) height * 0.36) );
		pointBubbleLayout.setLayoutParams(pointBubbleParam);
		int legendHeight = (int) ((double) height * 0.31);
		
		// The "your" bubble is added first and the user's bubble second; both containers sit at
		// the top-left of the RelativeLayout, so where they overlap the user's bubble is drawn on
		// top.
		getPointBubble(pointBubbleLayout, width, targetText, targetPoint, R.drawable.report_seekbar_yourbubble_arrow, R.drawable.report_seekbar_yourbubble_bg);
		getPointBubble(pointBubbleLayout, width, talkerText, talkerPoint, R.drawable.report_seekbar_mybubble_arrow, R.drawable.report_seekbar_mybubble_bg);

		// seekbar
		LinearLayout seekbarLayout = new LinearLayout(getContext());
		LayoutParams seekbarParams = new LayoutParams(width, seekbarHeight);
		seekbarLayout.setLayoutParams(seekbarParams);

		// background
		Bitmap seekbarBaseBg = getSeekBarBaseBg(width, seekbarHeight, intervalX);
		Canvas bitmapCanvas = new Canvas(seekbarBaseBg);

		bitmapCanvas.drawBitmap(getGreenZoneBar(width, seekbarHeight, (int)(upperLimitGreenzoneSampleValue-lowLimitGreenzoneSampleValue), lowLimitGreenzoneSampleValue), lowLimitGreenzoneSampleValue, 0, null);
		// Same order as the bubbles: the user's indicator is drawn last and covers the other when
		// the two points are close.
		bitmapCanvas.drawBitmap(getPointPosition(width, seekbarHeight, targetPoint, R.drawable.report_seekbar_yourindicator_bg), 0, 0, null);
		bitmapCanvas.drawBitmap(getPointPosition(width, seekbarHeight, talkerPoint, R.drawable.report_seekbar_myindicator_bg), 0, 0, null);
		bitmapCanvas.drawBitmap(getSeekBarBaseFg(width, seekbarHeight, 0, "빠름", "느림"), 0, 0, null);
		
		RecyclingImageView seekbarBaseImage = new RecyclingImageView(getContext());
		seekbarBaseImage.setImageBitmap(seekbarBaseBg);
		seekbarBaseImage.setScaleType(ImageView.ScaleType.FIT_XY);
		seekbarLayout.addView(seekbarBaseImage);
		// legend

		LinearLayout legendLayout = new LinearLayout(getContext());
		LayoutParams legendParams = new LayoutParams(width, legendHeight);
		legendLayout.setLayoutParams(legendParams);

		Bitmap legendBitmap = Bitmap.createBitmap(width, legendHeight, Bitmap.Config.ARGB_8888);
		Canvas legendBitmapCanvas = new Canvas(legendBitmap);		
		legendBitmapCanvas.drawBitmap(getGreenZoneLegend(greenzoneText, width, legendHeight, (int)(upperLimitGreenzoneSampleValue-lowLimitGreenzoneSampleValue), lowLimitGreenzoneSampleValue), 0, 0, null);

		RecyclingImageView legendImage = new RecyclingImageView(getContext());
		legendImage.setImageBitmap(legendBitmap);
		legendImage.setScaleType(ImageView.ScaleType.FIT_XY);
		legendLayout.addView(legendImage);

		this.addView(pointBubbleLayout);
		this.addView(seekbarLayout);
		this.addView(legendLayout);

	}

	/**
	 * Returns a width-by-height bitmap with a light grey fill whose corners are rounded by
	 * BitmapService.replaceRoundedImage; when seperator is positive it also draws vertical column
	 * lines seperator pixels apart.
	 */
	private Bitmap getSeekBarBaseBg(int width, int height, int seperator) {

		Bitmap temp  = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(temp);
		Paint tempPaint = new Paint();
		tempPaint.setAntiAlias(true);

		// bg
		tempPaint.setColor(0xffeeeeee);
		Bitmap roundedRect = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas clipCanvas = new Canvas(roundedRect); 
		clipCanvas.drawRect(0, 0, width, height, tempPaint);
		Bitmap roundedImage = BitmapService.replaceRoundedImage(getContext(), roundedRect, 5 );
		tempCanvas.drawBitmap(roundedImage, 0, 0, null);

		if(seperator > 0) {
			// seperators
			tempPaint.setStrokeWidth(2);
			tempPaint.setColor(0xffd9d9d9);
			// Draws MAX_INTERVAL - 1 lines at seperator, 2 * seperator and so on; with seperator
			// 50 the lines fall at x = 50 through 550, leaving twelve columns and no line on
			// either edge.
			for(int i = 0; i < MAX_INTERVAL-1; i++) {
				tempCanvas.drawLine(( seperator * (i+1)), 0, ( seperator * (i+1)), height, tempPaint);
			}
		}
		
		
		return temp;
		
	}

	/**
	 * Draws startText near the left end and endText near the right end, both in the bold font at
	 * 7sp plus the application's text weight, then overlays the graph_border drawable stretched to
	 * the whole bitmap.
	 */
	private Bitmap getSeekBarBaseFg(int width, int height, int margin, String startText, String endText) {		
		
		Bitmap temp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(temp);
		
		// texts
		Rect textBound = new Rect();
		Typeface font = CustomTypeface.get(getContext(), "fonts/NotoSansKR-Bold-Hestia.otf");
		Paint minAgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		minAgePaint.setTypeface(font);
		minAgePaint.setColor(0x66000000);
		minAgePaint.setTextSize(ConversionService.spToPixels(getContext(), 7) + ((TextAt)((Activity)(getContext())).getApplication()).getTextWeight());
		minAgePaint.getTextBounds(startText, 0, startText.length(), textBound);
		// The start label sits 1% of the screen width plus margin from the left; the end label
		// below keeps that same distance from the right edge, after subtracting its measured
		// width.
		int startTextMarginLeft = (int)(deviceWidth*0.01) + margin;
		// Baseline is (text height + bar height − 0.42% of screen height) / 2, which centres the
		// text with a small upward shift: text height 14, bar height 60 and screen height 1920
		// give (14 + 52) / 2 = 33.
		tempCanvas.drawText(startText, startTextMarginLeft, (textBound.height() + (height-(int) (deviceHeight*0.0042))) / 2, minAgePaint);

		Rect maxAgeTextBound = new Rect();
		Paint maxAgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maxAgePaint.setTypeface(font);
		maxAgePaint.setColor(0x66000000);
		maxAgePaint.setTextSize(ConversionService.spToPixels(getContext(), 7) + ((TextAt)((Activity)(getContext())).getApplication()).getTextWeight());
		maxAgePaint.getTextBounds(endText, 0, endText.length(), maxAgeTextBound);
		tempCanvas.drawText(endText, width - (startTextMarginLeft + maxAgeTextBound.width()), (maxAgeTextBound.height() + (height-(int) (deviceHeight*0.0042))) / 2, maxAgePaint);
		
		// Drawn after the labels so it sits over them; the callers draw this bitmap last, so the
		// border tops every layer of the bar.
		tempCanvas.drawBitmap(BitmapService.resizeImage(getContext(), R.drawable.graph_border, width, height), 0, 0, new Paint());
		
		return temp;
		
		
	}


	/**
	 * Returns a bitmap exactly greenZoneWidth wide holding one green band; the width parameter is
	 * only used to detect a zone that reaches the right end. Ends at a bar edge are rounded, inner
	 * ends stay square.
	 */
	private Bitmap getGreenZoneBar(int width, int height, int greenZoneWidth, float greenZoneStartX) {

		Bitmap temp;
		Paint tempPaint = new Paint();
		tempPaint.setAntiAlias(true);
		tempPaint.setColor(0xaa89c765);
		
		// greenZoneWidth must be positive; Bitmap.createBitmap rejects zero or negative widths.
		Bitmap fgBitmap = Bitmap.createBitmap(greenZoneWidth, height, Bitmap.Config.ARGB_8888);
		Canvas fgCanvas = new Canvas(fgBitmap);
		
		// A zone starting at x 0 draws a rounded rectangle 50 pixels wider than the band at x 0,
		// so its right rounded corners fall outside the bitmap and only the left end is rounded.
		if ( greenZoneStartX == 0) {
			// save left end point
			temp  = Bitmap.createBitmap(greenZoneWidth + 50, height, Bitmap.Config.ARGB_8888);
			Canvas tempCanvas = new Canvas(temp);
			tempCanvas.drawRect(0, 0, greenZoneWidth  + 50, height, tempPaint);
			
			Bitmap roundedImage = BitmapService.replaceRoundedImage(getContext(), temp, 5 );
			fgCanvas.drawBitmap(roundedImage, 0, 0, null);		
			
		} else if ( (greenZoneStartX + greenZoneWidth) > (width - 5)) {
			// save right end point
			
			temp  = Bitmap.createBitmap(greenZoneWidth + 50, height, Bitmap.Config.ARGB_8888);
			Canvas tempCanvas = new Canvas(temp);
			tempCanvas.drawRect(0, 0, greenZoneWidth  + 50, height, tempPaint);
			
			Bitmap roundedImage = BitmapService.replaceRoundedImage(getContext(), temp, 5 );
			// A zone ending within 5 pixels of the right edge draws the wider rounded rectangle
			// shifted 50 pixels left, cutting off its left corners so only the right end is
			// rounded. A zone that both starts at 0 and reaches the right edge takes the first
			// branch instead.
			fgCanvas.drawBitmap(roundedImage, -50, 0, null);		
			
		} else {
			
			// An inner zone is a plain rectangle with square ends.
			fgCanvas.drawRect(0, 0, greenZoneWidth, height, tempPaint);
		}
		
		return fgBitmap;
	}		

	/**
	 * Draws consecutive coloured bands over the bar width, each starting at a level boundary (0–30
	 * scale) and ending at the next boundary or, for the last, at the right edge. Anything left of
	 * the first boundary stays transparent.
	 */
	private Bitmap getGreenZoneBar(int width, int height, int[] greenzoneLevel) {

		Bitmap returnGreenZoneLevelBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas returnGreenZoneLevelBitmapCanvas = new Canvas(returnGreenZoneLevelBitmap); 
		
		// One colour per band, light to dark; a level array longer than four entries indexes past
		// the end and throws ArrayIndexOutOfBoundsException.
		int[] zoneColors = new int [] {
				0xffdae6d3, 0xffbbdaa9, 0xffa7d38e, 0xff89c765
		};		

		// Example with width 600 and levels {0, 5, 10, 20}: boundaries are 0, 100, 200 and 400,
		// and the last band runs from 400 to 600.
		int startX = (int)( width * (greenzoneLevel[0]/30f) );
		for( int i=0; i < greenzoneLevel.length; i++ ) {
			
			int endX;
			
			if( i+1 < greenzoneLevel.length ) {
				endX = (int)( width * (greenzoneLevel[i+1]/30f) );
			} else {
				endX = width;
			}
			
			int segmentStartX = startX;
			int segmentEndX = endX;
			
			int segmentWidth = segmentEndX - segmentStartX;
			
			// draw green zone
			Bitmap temp;
			// Each band bitmap is two pixels wider than its span, reaching under the next band,
			// which is drawn later and covers the overlap. A boundary two or more pixels lower
			// than the one before it gives a non-positive width, and createBitmap throws.
			Bitmap bitmap = Bitmap.createBitmap(segmentWidth + 2, height, Bitmap.Config.ARGB_8888);
			Canvas bitmapCanvas = new Canvas(bitmap);

			Paint tempPaint = new Paint();
			tempPaint.setAntiAlias(true);
			tempPaint.setColor( zoneColors[i] );
			
			// The first band at x 0 and a band ending at the right edge get rounded outer ends by
			// the same oversize-and-shift approach as the single-zone overload; the left case adds
			// 52 so the rectangle stays 50 wider than the two-pixel-wider band bitmap.
			if ( segmentStartX == 0) {
				// save left end point
				temp  = Bitmap.createBitmap(segmentWidth + 52, height, Bitmap.Config.ARGB_8888);
				Canvas tempCanvas = new Canvas(temp);
				tempCanvas.drawRect(0, 0, segmentWidth  + 52, height, tempPaint);
				
				Bitmap roundedImage = BitmapService.replaceRoundedImage(getContext(), temp, 5 );
				bitmapCanvas.drawBitmap(roundedImage, 0, 0, null);		
				
			} else if ( segmentEndX >= width) {
				// save right end point
				
				temp  = Bitmap.createBitmap(segmentWidth + 50, height, Bitmap.Config.ARGB_8888);
				Canvas tempCanvas = new Canvas(temp);
				tempCanvas.drawRect(0, 0, segmentWidth  + 50, height, tempPaint);
				
				Bitmap roundedImage = BitmapService.replaceRoundedImage(getContext(), temp, 5 );
				bitmapCanvas.drawBitmap(roundedImage, -50, 0, null);		
				
			} else {
				bitmapCanvas.drawRect(0, 0, segmentWidth + 2, height, tempPaint);
			}
			
			// Bands are placed at their start x on the full-width bitmap in level order.
			returnGreenZoneLevelBitmapCanvas.drawBitmap(bitmap, segmentStartX, 0, tempPaint);
			
			// The next band starts where this one ended, so the bands tile the bar from the first
			// boundary onward.
			startX = segmentEndX;
		}
		
		return returnGreenZoneLevelBitmap;
		
	}	

	/**
	 * Returns a full-size transparent bitmap with the indicator image sized to 1.25% of the screen
	 * width and the full bar height, centred on pointX; callers draw it at 0,0 so bar and
	 * indicator share coordinates. Near an end, half the indicator falls outside the bitmap.
	 */
	private Bitmap getPointPosition(int width, int height, float pointX, int imgResource) {

		int pointWidth  = (int) (deviceWidth * 0.0125);

		Bitmap pointBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas pointBitmapCanvas = new Canvas(pointBitmap); 
		
		Bitmap pointerBitmap = BitmapService.resizeImage(getContext(), imgResource, (float) pointWidth, height);
		pointBitmapCanvas.drawBitmap(pointerBitmap, pointX - (pointWidth/2f), 0, null);		
		
		return pointBitmap;
		
	}

	/**
	 * Adds to parent one bubble: a text box on the textBg background above an arrow image centred
	 * on pointX. The box is at least 10.9% of the screen wide, grows to fit the text plus padding,
	 * and is clamped to stay inside width.
	 */
	private void getPointBubble(ViewGroup parent, int width, String pointText, float pointX, int arrowImage, int textBg) {

		// Bubble sizes follow the screen size, not the height given to the setter: height 4% of
		// screen height, text box 84% and arrow 27.5% of that.
		int bubbleHeight = (int) (deviceHeight * 0.04);
		
		int bubbleDefaultWidth = (int) (deviceWidth * 0.109); 
		int bubbleTextHeight = (int) ((double) bubbleHeight * 0.84);
		int bubbleTextMarginTop = (int) ((double) bubbleHeight * 0.12);
		int bubbleHorizontalPadding = (int) (deviceWidth * 0.007);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		Bitmap pointBubbleBitmap = Bitmap.createBitmap(width, bubbleHeight, Bitmap.Config.ARGB_8888);
		Canvas pointBubbleCanvas = new Canvas(pointBubbleBitmap);

		int arrowWidth = (int) (deviceWidth * 0.015);
		int arrowHeight = (int) ((double)bubbleHeight * 0.275);
		Bitmap arrowBitmap = BitmapService.resizeImage(getContext(), arrowImage, (float) arrowWidth, arrowHeight);
		// The arrow is drawn at the top of a full-width transparent bitmap, centred on pointX in
		// the same coordinates as the indicator on the bar.
		pointBubbleCanvas.drawBitmap(arrowBitmap, pointX - (arrowWidth/2f), 0, paint);		


		RecyclingImageView pointBubbleImage = new RecyclingImageView(getContext());
		pointBubbleImage.setLayoutParams(new LayoutParams(width, bubbleHeight));
		pointBubbleImage.setScaleType(ImageView.ScaleType.FIT_XY);
		pointBubbleImage.setImageBitmap(pointBubbleBitmap);
		// The negative top margin pulls the arrow row up by 12% of the bubble height to overlap
		// the text box bottom: the arrow then spans 72% to 99.5% of the bubble height and still
		// fits in the container.
		LayoutParamsService.setMargin(pointBubbleImage, LayoutParamsService.ParentType.LINEARLAYOUT, 0, (-1) *bubbleTextMarginTop, 0, 0);

		// texts
		Rect textBound = new Rect();
		Typeface font = CustomTypeface.get(getContext(), "fonts/NotoSansKR-Regular-Hestia.otf");
		Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bubblePaint.setTypeface(font);
		bubblePaint.setColor(Color.WHITE);
		bubblePaint.setTextSize(ConversionService.spToPixels(getContext(), 8) + ((TextAt)((Activity)(getContext())).getApplication()).getTextWeight());
		bubblePaint.getTextBounds(pointText, 0, pointText.length(), textBound);
		
		int bubbleWidth = bubbleDefaultWidth;
		// The width check uses the measured bounds of the text in the regular font at 8sp plus
		// text weight, with four padding widths in total.
		if ( bubbleDefaultWidth  < (textBound.width() + (bubbleHorizontalPadding * 4)) ) {
			bubbleWidth = textBound.width() + (bubbleHorizontalPadding * 4);
		} 

		// keep the bubble inside the wrapper
		int leftMargin = (int)(pointX - (bubbleWidth / 2f));
		// Clamping example with width 600 and bubble width 80: pointX 20 gives a left margin of 0,
		// pointX 300 gives 260, and pointX 590 gives 520 so the box ends at the right edge.
		if((pointX - (bubbleWidth / 2)) < 0) {
			leftMargin = 0;
		} else if((pointX >= (width - (bubbleWidth / 2)))) {
			leftMargin = width - bubbleWidth;
		} else {
			leftMargin = (int)(pointX - (bubbleWidth / 2f));
		}

		CustomTextView customTextView = new CustomTextView(getContext(), null, R.style.font8_white, "NotoSansKR-Black-Hestia.otf");
		customTextView.setLayoutParams(new LayoutParams(bubbleWidth, bubbleTextHeight));
		customTextView.setText(pointText);
		customTextView.setPadding(bubbleHorizontalPadding, 0, bubbleHorizontalPadding, 0);
		customTextView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		customTextView.setBackgroundResource(textBg);
		LayoutParamsService.setMargin(customTextView, LayoutParamsService.ParentType.LINEARLAYOUT, leftMargin, 0, 0, 0);

		// The container is exactly one bubble high and stacks the text box above the arrow row; in
		// a RelativeLayout parent without rules, several such containers overlap at the same
		// place.
		LinearLayout textLinearLayout = new LinearLayout(getContext());
		textLinearLayout.setLayoutParams(new LayoutParams(width, bubbleHeight ) );
		textLinearLayout.setOrientation(LinearLayout.VERTICAL);
		textLinearLayout.addView(customTextView);		
		textLinearLayout.addView(pointBubbleImage);		
				
		parent.addView(textLinearLayout);
	}
	

	/**
	 * Draws greenZoneText in fontColor at 10sp plus text weight, centred horizontally on
	 * pointMargin and vertically in height, pulled back inside when it would cross the right edge
	 * and set to 0 when it would start left of the bitmap.
	 */
	private Bitmap getGreenZoneLegend(String greenZoneText, int width, int height, float pointMargin, int fontColor) {
		
		Bitmap greenZonTextWrapper = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas greenZonTextWrapperPointBubbleCanvas = new Canvas(greenZonTextWrapper);	
		
		// texts
		Rect textBound = new Rect();
		Typeface font = CustomTypeface.get(getContext(), "fonts/NotoSansKR-Bold-Hestia.otf");
		Paint greenZoneTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		greenZoneTextPaint.setTypeface(font);
		greenZoneTextPaint.setColor(fontColor);
		greenZoneTextPaint.setTextSize(ConversionService.spToPixels(getContext(), 10) + ((TextAt)((Activity)(getContext())).getApplication()).getTextWeight());
		greenZoneTextPaint.getTextBounds(greenZoneText, 0, greenZoneText.length(), textBound);

		float greenZoneTextLeftMargin = pointMargin - textBound.width()/2f;
		// Baseline (height + text height) / 2 puts the measured text roughly in the middle: height
		// 60 and text height 20 give 40.
		float greenZoneTextTopMargin = (height + textBound.height()) / 2f;

		// The right-edge fallback leaves a gap of 10% of the text width: a 100-pixel text on a
		// 600-pixel bar starts at 490.
		if((greenZoneTextLeftMargin + textBound.width()) - width > 0) {
			greenZoneTextLeftMargin = width - textBound.width() - (textBound.width()*0.1f);
		} else if(greenZoneTextLeftMargin < 0 ) {
			greenZoneTextLeftMargin = 0;
		}
		
		greenZonTextWrapperPointBubbleCanvas.drawText(greenZoneText, greenZoneTextLeftMargin, greenZoneTextTopMargin, greenZoneTextPaint);
		
		return greenZonTextWrapper;
	}

	/**
	 * Same drawing in green at 11sp, but the text is centred over the green zone that starts at
	 * pointMargin and is greenzoneWidth wide, with the same edge clamping.
	 */
	private Bitmap getGreenZoneLegend(String greenZoneText, int width, int height, int greenzoneWidth, float pointMargin) {
		
		Bitmap greenZonTextWrapper = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas greenZonTextWrapperPointBubbleCanvas = new Canvas(greenZonTextWrapper);	
		
		// texts
		Rect textBound = new Rect();
		Typeface font = CustomTypeface.get(getContext(), "fonts/NotoSansKR-Bold-Hestia.otf");
		Paint greenZoneTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		greenZoneTextPaint.setTypeface(font);
		greenZoneTextPaint.setColor(0xff00a651);
		greenZoneTextPaint.setTextSize(ConversionService.spToPixels(getContext(), 11) + ((TextAt)((Activity)(getContext())).getApplication()).getTextWeight());
		greenZoneTextPaint.getTextBounds(greenZoneText, 0, greenZoneText.length(), textBound);

		// With zone start 120, zone width 120 and text width 60, the text starts at (120 − 60) / 2
		// + 120 = 150.
		float greenZoneTextLeftMargin = (greenzoneWidth - textBound.width())/2f + pointMargin;
		float greenZoneTextTopMargin = (height + textBound.height()) / 2f;

		if((greenZoneTextLeftMargin + textBound.width()) - width > 0) {
			greenZoneTextLeftMargin = width - textBound.width() - (textBound.width()*0.1f);
		} else if(greenZoneTextLeftMargin < 0 ) {
			greenZoneTextLeftMargin = 0;
		}
		
		greenZonTextWrapperPointBubbleCanvas.drawText(greenZoneText, greenZoneTextLeftMargin, greenZoneTextTopMargin, greenZoneTextPaint);
		
		return greenZonTextWrapper;
	}

}
