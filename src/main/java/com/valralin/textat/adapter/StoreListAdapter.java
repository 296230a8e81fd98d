/*
 * Adapts a list of store items into recycled list rows and sends taps on each row's button back to
 * the hosting store screen. getView inflates a row only when no recycled view is passed in, caches
 * its child views in a holder kept in the row's tag, then rebinds every field for the current
 * item. The item type picks one of three setup methods, each of which sets the price view and buy
 * button and installs a new click listener. The buy button's tag holds the row position, which the
 * listeners read back and pass to StoreActivity's purchase or eventDlg methods. The context must
 * be an Activity whose Application is TextAt, and the click paths also require it to be a
 * StoreActivity.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.business.ActionService;
import com.valralin.textat.business.LayoutParamsService;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.controller.store.StoreActivity;
import com.valralin.textat.model.StoreItem;

import java.util.List;

public class StoreListAdapter extends ArrayAdapter<StoreItem> {
	private final Activity activity;
	private final int rowRscId;
	private static final String LOG = "ADAPTER";
	private final int deviceWidth;
	private final int deviceHeight;
	
	/**
	 * Casts the adapter's context to an Activity, so any other context fails here with a
	 * ClassCastException. It reads the screen size from the TextAt application once and reuses it
	 * for every row.
	 */
	public StoreListAdapter(Context context, int textViewResourceId, List<StoreItem> objects) {
		super(context, textViewResourceId, objects);
		activity = (Activity) getContext();

		this.rowRscId = textViewResourceId;
		TextAt application = (TextAt) activity.getApplication();
		deviceWidth = application.getWidthPixels();
		deviceHeight = application.getHeightPixels();
	}
	
	/**
	 * Holds a row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private class StoreViewHolder {
		public ImageView storeItemHotIcon;
		public ImageView storeItemThumb;
		public TextView storeItemName;
		public TextView storeItemPrice;
		public TextView storeItemDescipt;
		public Button storeBuyBtn;
	}
	
	/**
	 * Maps an item name to a drawable resource id. Order matters: a name containing both "LIKE"
	 * and "INVITE" gets event icon 0. "ADSYNC" and "TNKFACTORY" must match exactly. A lowercase
	 * "a" or "p" prefix is followed by an array index, so "a2" gives storeCommonIcon[2]. A
	 * non-numeric suffix throws NumberFormatException, and an index past the array throws
	 * ArrayIndexOutOfBoundsException. Any other name returns 0.
	 */
	private int getImageIndex(String name) {
		if(name.contains("LIKE")) {
			return TextAtConst.storeEventIcon[0];
		} else if(name.contains("INVITE")) {
			return TextAtConst.storeEventIcon[1];
		} else if(name.equals("ADSYNC")) {
			return TextAtConst.storeRewardIcon[0];
		} else if(name.equals("TNKFACTORY")) {
			return TextAtConst.storeRewardIcon[1];
		} else if(name.startsWith("a")) {
			return TextAtConst.storeCommonIcon[Integer.parseInt(name.substring(1))];
		} else if(name.startsWith("p")) {
			return TextAtConst.storePeriodIcon[Integer.parseInt(name.substring(1))];
		} else { 
			return 0;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StoreViewHolder holder;
		
		if(convertView==null) {
			holder = new StoreViewHolder();
			
			LayoutInflater inflater = (LayoutInflater)getContext()
										.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(rowRscId, parent, false);
			
			// Row height is set only at inflation, so recycled rows keep it. For example, a device
			// height of 1920 gives (1920 * 0.275) / 2 = 264 px.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					(int) ((deviceHeight * 0.275) / 2)));
			
			holder.storeItemHotIcon = (ImageView) convertView.findViewById(R.id.store_row_hot_icon);
			holder.storeItemThumb = (ImageView) convertView.findViewById(R.id.store_row_itemthumb_imageview);
			holder.storeItemName = (TextView) convertView.findViewById(R.id.store_row_itemname_textview);
			holder.storeItemPrice = (TextView) convertView.findViewById(R.id.store_row_itemprice_textview);
			holder.storeItemDescipt = (TextView) convertView.findViewById(R.id.store_row_description_textview);
			holder.storeBuyBtn = (Button) convertView.findViewById(R.id.store_row_buy_button);
			
			convertView.setTag(holder);
			
			// Margins depend only on screen size, not on the item, so they are applied once per
			// inflated row.
			setRowLayout(holder);
		} else {
			holder = (StoreViewHolder)convertView.getTag();
		}
		
		StoreItem curItem = getItem(position);
		
		// Every bound value below is overwritten on each call, because a recycled row still shows
		// the previous item's data.
		holder.storeItemThumb.setImageResource(getImageIndex(curItem.getName()));
		holder.storeItemName.setText(curItem.getCount());
		holder.storeItemDescipt.setText(curItem.getDescription());
		// The click listeners read this position back, so it must be reset on every bind.
		holder.storeBuyBtn.setTag(position);
		
		// Any type other than "carrotpiece" or "event" is treated as a market item. Each branch
		// sets the price view's visibility and replaces the button's listener, so a recycled
		// button never keeps the handler from another type.
		if(curItem.getType().equals("carrotpiece")) {
			setRewardItem(holder.storeItemPrice, holder.storeBuyBtn, curItem);
		} else if(curItem.getType().equals("event")) {
			setEventItem(holder.storeItemPrice, holder.storeBuyBtn, curItem);
		} else {
			setMarketItems(holder.storeItemPrice, holder.storeBuyBtn, curItem);
		}
		
		if(curItem.getHot() == 0) {
			holder.storeItemHotIcon.setVisibility(View.GONE);
		} else {
			holder.storeItemHotIcon.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * All sizes are fractions of the screen. At a height of 1920 the description gets a 19 px top
	 * margin. The hot icon is sized to 10% of width by 5% of height, with a 19 px bottom margin,
	 * and is pinned to the parent's bottom-right.
	 */
	private void setRowLayout(StoreViewHolder viewHolder) {
		LayoutParamsService.setMargin(viewHolder.storeItemDescipt, LayoutParamsService.ParentType.LINEARLAYOUT,
				0, (int) (deviceHeight * 0.01), 0, 0);
		
		LayoutParamsService.resizeWithMarginAndRule(viewHolder.storeItemHotIcon, 
				(int) (deviceWidth * 0.1), (int) (deviceHeight * 0.05), 
				0, 0, 0, (int) (deviceHeight * 0.01), 
				RelativeLayout.ALIGN_PARENT_RIGHT, -1, 
				RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
	}
	
	/* 마켓 아이템 설정 */
	private void setMarketItems(TextView itemPriceTextView, Button buyButton, final StoreItem storeItem) {
		// The price is made visible again because the event and reward branches hide it, and this
		// row may have been recycled from one of them.
		itemPriceTextView.setVisibility(View.VISIBLE);
		itemPriceTextView.setText(storeItem.getPrice());
		
		buyButton.setText(getContext().getString(R.string.store_buy));
		
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The item is looked up from the tapped view's tag, which is the position at tap
				// time, not from the captured storeItem.
				StoreItem curItem = (StoreItem) getItem((int) v.getTag());

				// The dialog cannot be cancelled, so only OK or cancel closes it. OK passes the
				// tagged position to purchase.
				new AlertDialog.Builder(getContext())
						.setCancelable(false)
						.setMessage(
								curItem.getCount() + "의 가격은 " + curItem.getPrice() + "이에요. 결제하시겠어요?")
						.setPositiveButton(getContext().getString(R.string.ok), 
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										((StoreActivity) activity).purchase((int) v.getTag());
									}
								})
						.setNegativeButton(getContext().getString(R.string.cancel), 
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
									}
								})
						.show();
			}
		});
	}
	
	/* 이벤트성 아이템 설정 */
	private void setEventItem(TextView itemPriceTextView, Button buyButton, final StoreItem storeItem) {
		// Event items are free, so the price is hidden and the button shows the free label.
		itemPriceTextView.setVisibility(View.GONE);
		buyButton.setText(getContext().getString(R.string.store_free));
		
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the item captured at bind time for the status check. A "COMPLETE" status
				// only shows the already-joined message while the activity is not finishing. Every
				// other case passes the tagged position to eventDlg.
				if(storeItem.getStatus().equals("COMPLETE") && !((Activity) getContext()).isFinishing()) {
					new AlertDialog.Builder(getContext())
							.setCancelable(false)
							.setMessage("이미 참여 하셨습니다.")
							.setPositiveButton(getContext().getString(R.string.ok), 
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
								}
							}).show();
				} else {
					((StoreActivity) activity).eventDlg((int) v.getTag());
				}
			}
		});
	}
	
	/* 알당아이템 설정 */
	private void setRewardItem(TextView itemPriceTextView, Button buyButton, final StoreItem storeItem) {
		// Reward items are free and show no price.
		itemPriceTextView.setVisibility(View.GONE);
		buyButton.setText(getContext().getString(R.string.store_free));
		
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the "TNKFACTORY" reward acts on tap, by handing the current user and the
				// activity to ActionService. Taps on any other reward item, such as "ADSYNC", do
				// nothing.
				if (storeItem.getName().equals("TNKFACTORY")) {
					TextAt application = (TextAt) activity.getApplication();
					ActionService.getInstance().goTnkFactory(application.getCurrentUser(), (Activity) getContext());
				}
			}
		});
	}
	
}
