/*
 * Lists chat files, each row showing the file's icon, a display name and a date. The row layout is
 * inflated only when no recycled row is given; row height and padding are reapplied on every bind
 * from the screen size held by `TextAt`. For SMS entries the name is wrapped in a conversation
 * label, with a fallback to the contact number when the name is the `NOT_REGISTER` marker.
 */
package com.valralin.textat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.model.FileInfo;

import java.util.ArrayList;

public class MsgerListAdapter extends ArrayAdapter<FileInfo> {

	@SuppressWarnings("unused")
	private static final String LOG = "ADAPTER";
	private final Activity activity;
    /**
     * Same list handed to `ArrayAdapter`; `fileList.get(position)` and `getItem(position)` read
     * the same entry.
     */
    private final ArrayList<FileInfo> fileList;
    
	public MsgerListAdapter(
			Context context,
			int rowRscID,
			ArrayList<FileInfo> fileList) {
		super(context, rowRscID, fileList);
		this.fileList = fileList;
		activity = (Activity)getContext();
	}

	
	/**
	 * Maps a file type to a row layout. Each branch, and the default, give `activity_upload_row`,
	 * so a recycled row fits any type.
	 */
	private int getRowLayout(FileInfo.Type type){
		
		int rowId = R.layout.activity_upload_row;
		if(type == FileInfo.Type.KAKAOTALK){
			rowId = R.layout.activity_upload_row;
		}else if(type == FileInfo.Type.SMS){
			rowId = R.layout.activity_upload_row;
		}
		return rowId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FileInfo fileInfo = getItem(position);
        FileInfo.Type type = fileInfo.getType();
        // A recycled row is reused as it is; every view below is refilled, so nothing stale from
        // its previous item stays visible.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(getRowLayout(type), parent, false);
        }    
        TextAt app = (TextAt) activity.getApplication();
        int deviceWidth = app.getWidthPixels();
		int deviceHeight = app.getHeightPixels();
		// Full width and 11.67% of screen height, e.g. 224 pixels on a 1920-pixel-high screen, set
		// again on each bind.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT ,(int)(deviceHeight * 0.1167));
		row.setLayoutParams(params);
		
		//padding setting
		row.setPadding((int)(deviceWidth * 0.0313), (int)(deviceHeight * 0.02) , (int)(deviceWidth * 0.0313), (int)(deviceHeight * 0.02));
		
        ImageView icon = (ImageView)row.findViewById(R.id.upload_thumb_image);
        icon.setImageResource(fileList.get(position).getIcon());
        
        TextView name = (TextView)row.findViewById(R.id.upload_talkname_text);
        TextView date = (TextView)row.findViewById(R.id.upload_talkdate_text);
        
        // Only SMS rows get the "님과 대화" suffix; other types show the stored name unchanged.
        if(type == FileInfo.Type.SMS){
        	// `NOT_REGISTER` marks a sender with no stored name. The contact number is shown
        	// instead, or a fixed unknown-number text when that number is null or empty.
        	if(fileList.get(position).getName().equals("NOT_REGISTER")){
        		if (fileList.get(position).getContactNumber() == null ||
        				fileList.get(position).getContactNumber().length() == 0){
        			name.setText("알수 없는 번호님과 대화");
        		}else{
        			name.setText(fileList.get(position).getContactNumber() + "님과 대화");
        		}
        	}else{
        		name.setText(fileList.get(position).getName()+ "님과 대화");
        	}
		}else{
			name.setText(fileList.get(position).getName());
		}
        date.setText(fileList.get(position).getDate());

        
        return row;

    }
	
}
