/*
 * Builds and transforms bitmaps and drawables: downloads through ImageDao, decodes resources,
 * saves a view screenshot, tiles a screen-wide background, rounds corners, grays out images and
 * overlays a gradient with a numeric caption. The helpers feed each other: setAchromatic decodes
 * with toBitmap, setGradient sizes its mask with resizeImage and splits its caption with
 * extractNumeral, and resizeDrawable wraps resizeImage. All methods are static and keep no state.
 */
package com.valralin.textat.business;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.customview.CustomTypeface;
import com.valralin.textat.dao.ImageDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BitmapService {
	public static Bitmap downloadBitmap(String url) {
		ImageDao imgDao = new ImageDao();
		return imgDao.download(url);
	}

	public static Bitmap toBitmap(Context context, int drawableImage) {
		return BitmapFactory.decodeResource(context.getResources(), drawableImage);
	}

	/**
	 * Captures the view through its drawing cache and writes it as a PNG to TextAt/screenshot.png
	 * under external storage, creating the folder first. Nothing is written when storage is not
	 * mounted. An IOException is printed, not rethrown, and in both of these cases the cache is
	 * turned off afterwards.
	 */
	public static void getScreenshot(View view) throws Exception {
		view.setDrawingCacheEnabled(true);
		Bitmap b = view.getDrawingCache();

		if (!(Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)) {
		} else {
			try {
				File fo = new File(Environment.getExternalStorageDirectory(),"/TextAt/screenshot.png");
				fo.getParentFile().mkdirs();
				fo.createNewFile();
				OutputStream fout = null;
				fout = new FileOutputStream(fo);
				b.compress(CompressFormat.PNG, 100, fout);
				fout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		view.setDrawingCacheEnabled(false);
	}

	public static Drawable getRepeatYDrawable(Activity Context, int repeatImageId) {
		DisplayMetrics dm = new DisplayMetrics();
		Context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inScaled = true;

		Bitmap bitmap_repeat = BitmapFactory.decodeResource(Context.getResources(), repeatImageId, opt);

		// DENSITY_NONE keeps the bitmap from being rescaled for screen density. The bitmap is then
		// stretched to the screen width at its own height, and the drawable repeats it only
		// vertically.
		bitmap_repeat.setDensity(Bitmap.DENSITY_NONE);
		bitmap_repeat = Bitmap.createScaledBitmap(bitmap_repeat, dm.widthPixels, bitmap_repeat.getHeight(), true);

		BitmapDrawable d = new BitmapDrawable(Context.getResources(), bitmap_repeat);
		d.setTileModeY(TileMode.REPEAT);

		return d;
	}

	public static Bitmap replaceRoundedImage(Context context, Bitmap srcBitmap, float convergence) {
		int color = 0xff424242;

		Bitmap converBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Config.ARGB_8888);

		Canvas canvas = new Canvas(converBitmap);

		Paint paint = new Paint();

		Rect rect = new Rect(0,0, srcBitmap.getWidth(), srcBitmap.getHeight());

		RectF rectf = new RectF(rect);

		paint.setAntiAlias(true);

		// Clears the canvas to transparent and paints an opaque rounded rectangle with corner
		// radius convergence. SRC_IN then keeps source pixels only where that rectangle was
		// painted, so the corners outside it stay transparent.
		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(color);
		canvas.drawRoundRect(rectf, convergence, convergence, paint);

		paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(srcBitmap, rect, rect, paint);

		return converBitmap;
	}

	public static Bitmap setGradient(Context context, Bitmap srcBitmap, String gradientText) {
		Paint textPaint = new Paint();
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(CustomTypeface.get(context, "fonts/NotoSansKR-Bold-Hestia.otf"));
		textPaint.setColor(Color.WHITE);

		// extractNumeral collects every digit, and afterText is whatever follows that many leading
		// characters, so the split expects the digits to come first. Example "12km": highlight is
		// "12", afterText is "km", and constant is (2+2)*0.1 = 0.4.
		String highlight = extractNumeral(gradientText);
		String afterText = gradientText.substring(highlight.length());

		float constant = (float)((highlight.length() + 2 ) * 0.1);

		Bitmap overlay = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), srcBitmap.getConfig());

		Canvas canvas = new Canvas(overlay);

		// The gradient mask spans the full width and a third of the height and is drawn flush with
		// the bottom edge, over the source.
		Bitmap grad = resizeImage(context, R.drawable.mask_bottom_gradient, srcBitmap.getWidth(), srcBitmap.getHeight() / 3);

		canvas.drawBitmap(srcBitmap, 0, 0, null);

		canvas.drawBitmap(grad, 0, (srcBitmap.getHeight() - grad.getHeight()), null);

		// context must be an Activity whose application is TextAt. Its text weight is added to
		// both sizes: 25 for the digits and 15 for the rest.
		textPaint.setTextSize(25 + ((TextAt)((Activity)context).getApplication()).getTextWeight());
		textPaint.setTextAlign(Align.RIGHT);

		// Both texts share the anchor x = width*constant at 92% of the height. The digits are
		// right-aligned so they end at the anchor, and the rest begins there; a width of 300 with
		// constant 0.4 puts the anchor at 120.
		canvas.drawText(highlight, srcBitmap.getWidth() * constant, (float)(srcBitmap.getHeight() * 0.92), textPaint);

		textPaint.setTextSize(15 + ((TextAt)((Activity)context).getApplication()).getTextWeight());
		textPaint.setTextAlign(Align.LEFT);

		canvas.drawText(afterText, (srcBitmap.getWidth() * constant), (float)(srcBitmap.getHeight() * 0.92), textPaint);

		return overlay;
	}

	/**
	 * Returns all digits in order of appearance joined into one string, an empty string when there
	 * are none, and null for null input.
	 */
	public static String extractNumeral(String text) {
		if(text == null)return null;

		Pattern p = Pattern.compile("\\d");
		Matcher m = p.matcher(text);
		String numeral = "";

		while(m.find()){
			numeral = numeral + m.group(0);
		}

		return numeral;
	}

	/**
	 * Float sizes are rounded to whole pixels, and the drawable is drawn stretched to exactly that
	 * size in a new ARGB_8888 bitmap.
	 */
	public static Bitmap resizeImage(Context context, int drawableImage, float width, float height) {
		Drawable d = context.getResources().getDrawable(drawableImage);

		Bitmap bitmap = Bitmap.createBitmap(Math.round(width), Math.round(height), Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

		d.setBounds(0, 0, Math.round(width), Math.round(height));
		d.draw(canvas);

		return bitmap;
	}

	public static Bitmap setAchromatic(Context context, int drawableImage) {
		Bitmap srcBitmap = toBitmap(context, drawableImage);

		Bitmap achromaticBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Config.ARGB_8888);

		Canvas canvas = new Canvas(achromaticBitmap);

		Paint paint = new Paint();

		ColorMatrix colorMatrix = new ColorMatrix();
		// Saturation 0 turns each pixel gray and leaves alpha unchanged, giving a grayscale copy
		// of the decoded resource.
		colorMatrix.setSaturation(0);
		ColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(filter);
		canvas.drawBitmap(srcBitmap, 0, 0, paint);

		return achromaticBitmap;
	}

	public static Drawable resizeDrawable(Context context, int drawableImage, int width, int height) {
		return new BitmapDrawable(context.getResources(), BitmapService.resizeImage(context, drawableImage, width, height));
	}
}
