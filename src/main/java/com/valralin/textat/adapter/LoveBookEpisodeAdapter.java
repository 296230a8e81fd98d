/*
 * Binds a list of episodes to list rows, reusing recycled row views through a holder stored in
 * each row's tag. Row views are looked up and sized once, when a row is first inflated; text,
 * bookmark icon and schedule buttons are reapplied on every bind. Sizes are fractions of the
 * screen size that the `TextAt` application object holds. `set` writes into the same list the
 * adapter reads from.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.model.Episode;

import java.util.List;

public class LoveBookEpisodeAdapter extends ArrayAdapter<Episode> {
	/**
	 * Screen size read once at construction; every size in `setLayout` is scaled from these two
	 * values.
	 */
	private final int deviceWidth;
	private final int deviceHeight;
	private final int textViewRscId;
	@SuppressWarnings("unused")
	private static final String LOG = "ADAPTER";
	/**
	 * Same list handed to `ArrayAdapter`, so `set` changes what `getItem` returns.
	 */
	private final List<Episode> episodes;

	public LoveBookEpisodeAdapter(Context context, int textViewRscId, List<Episode> episodes) {
		super(context, textViewRscId, episodes);
		this.textViewRscId = textViewRscId;

		// The context must be an `Activity` whose application is `TextAt`, or these casts throw
		// `ClassCastException`.
		Activity activity = (Activity)this.getContext();
		this.deviceWidth = ((TextAt) activity.getApplication()).getWidthPixels();
		this.deviceHeight = ((TextAt) activity.getApplication()).getHeightPixels();
		this.episodes = episodes;
	}
	
	/**
	 * Cached child views of one row, kept in the row's tag so recycled rows skip `findViewById`.
	 */
	private class LoveBookViewHolder {
		public LinearLayout wrapperLayout;
		public TextView bookSubject;
		public TextView bookContent;
		public ImageView bookmarkIcon;
		public LinearLayout btnLayout;
		public TextView bookDday;
		public TextView bookCarrot;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LoveBookViewHolder viewHolder;
		View row = convertView;
		// Only freshly inflated rows are looked up and resized; a recycled row already carries its
		// holder and sizes.
		if(row == null) {
			viewHolder = new LoveBookViewHolder();
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(this.textViewRscId, parent, false);
			viewHolder.wrapperLayout = (LinearLayout) row.findViewById(R.id.row_lovebook_episode_wrapper_layout);
			viewHolder.bookSubject = (TextView) row.findViewById(R.id.row_lovebook_episode_subject_textview);
			viewHolder.bookContent = (TextView) row.findViewById(R.id.row_lovebook_episode_content_textview);
			viewHolder.bookmarkIcon = (ImageView) row.findViewById(R.id.row_lovebook_episode_bookmark_icon);
			viewHolder.btnLayout = (LinearLayout) row.findViewById(R.id.row_lovebook_episode_btn_layout);
			viewHolder.bookDday = (TextView) row.findViewById(R.id.row_lovebook_episode_dday_textview);
			viewHolder.bookCarrot = (TextView) row.findViewById(R.id.row_lovebook_episode_carrot_textview);

			// Sizing runs once per inflated row, not on each bind, because the sizes never depend
			// on the item.
			this.setLayout(viewHolder);

			row.setTag(viewHolder);
		} else {
			viewHolder = (LoveBookViewHolder)row.getTag();
		}

		Episode episode = getItem(position);
		// Shows id and subject, e.g. id 3 and subject "Spring" give "3. Spring".
		viewHolder.bookSubject.setText(episode.getEpisodeId() + ". " +  episode.getSubject());
		viewHolder.bookContent.setText(episode.getDescription());

		// bookmark icon
		if(episode.isBookmark()) {
			viewHolder.bookmarkIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.bookmarkIcon.setVisibility(View.GONE);
		}

		// dday / carrot
		if(episode.getSchedule() == 0) {
			// `INVISIBLE` rather than `GONE` keeps the button area's space, so rows with and
			// without buttons stay aligned.
			viewHolder.btnLayout.setVisibility(View.INVISIBLE);
		} else if(episode.getSchedule() > 0) {
			// A positive schedule shows a countdown; schedule 5 shows "D-5". The dday view is made
			// visible here because the negative branch may have hidden it on a recycled row.
			viewHolder.btnLayout.setVisibility(View.VISIBLE);
			viewHolder.bookDday.setVisibility(View.VISIBLE);
			viewHolder.bookDday.setText("D-" + episode.getSchedule());
			viewHolder.bookDday.setBackgroundResource(R.drawable.lovebook_episode_lock_btn);
			viewHolder.bookCarrot.setText("1개");
			viewHolder.bookCarrot.setBackgroundResource(R.drawable.lovebook_episode_carrot_btn);
		} else {
			// A negative schedule hides the countdown and shows only the carrot button, using its
			// own background.
			viewHolder.bookDday.setVisibility(View.GONE);
			viewHolder.btnLayout.setVisibility(View.VISIBLE);
			viewHolder.bookCarrot.setText("1개");
			viewHolder.bookCarrot.setBackgroundResource(R.drawable.lovebook_episode_carrotonly_btn);
		}
		return row;
	}

	public void setLayout(LoveBookViewHolder viewHolder) {
		// Row height is 17.5% of screen height, with two margin arguments of 0.625%; on a
		// 1920-pixel-high screen that is 336 and 12 pixels.
		LayoutParamsService.resizeHeightWithMargin(
			viewHolder.wrapperLayout,
			LayoutParamsService.ParentType.RELATIVELAYOUT,
			(int)(this.deviceHeight * 0.175),
			0,
			(int)(this.deviceHeight * 0.00625),
			0,
			(int)(this.deviceHeight * 0.00625)
		);
		// Left padding is 5.2% of screen width, e.g. 56 pixels on a 1080-pixel-wide screen.
		viewHolder.wrapperLayout.setPadding((int)(this.deviceWidth * 0.052), 0, 0, 0);

		LayoutParamsService.resizeHeight(
			viewHolder.bookSubject,
			(int)(this.deviceHeight * 0.05)
		);

		// The bookmark icon is pinned to the parent's right edge with a right-side margin argument
		// of 5% of width.
		LayoutParamsService.resizeWithMarginAndRule(
			viewHolder.bookmarkIcon,
			(int)(this.deviceWidth * 0.06),
			(int)(this.deviceHeight * 0.06),
			0,
			(int)(this.deviceHeight * 0.00625),
			(int)(this.deviceWidth * 0.05),
			0,
			RelativeLayout.ALIGN_PARENT_RIGHT,
			RelativeLayout.TRUE
		);
	}

	/**
	 * Replaces an item in place without calling `notifyDataSetChanged`, so the caller must do that
	 * for visible rows to redraw.
	 */
	public void set(int index, Episode episode) {
		this.episodes.set(index, episode);
	}


}
