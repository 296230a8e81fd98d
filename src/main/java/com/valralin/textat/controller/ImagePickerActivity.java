/*
 * Lets the user pick images from device storage and returns the picked ones in a parcelable
 * "IMAGE_LIST" extra. onCreate reads any earlier selection from that same extra and sets the title
 * counter. It then either requests storage permissions or goes straight to initImageList; the
 * permission callback reaches initImageList only once access is granted. initImageList binds the
 * adapter to an empty imageFileList, which LoadExternalImageTask fills in the background, marking
 * entries already in selectedImageList. Back and the complete button return the items flagged as
 * selected, while cancel returns an empty list with RESULT_CANCELED.
 */
package com.valralin.textat.controller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valralin.textat.R;
import com.valralin.textat.adapter.ImagePickerGridAdapter;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.file.ImageFileService;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.core.BaseSubFragmentActivity;
import com.valralin.textat.controller.core.ViewUnbindHelper;
import com.valralin.textat.model.AsyncTaskResult;
import com.valralin.textat.model.ImageFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 이미지를 선택하여 선택한 이미지 목록을 결과로 돌려줍니다.
 * imagepicker
 */
public class ImagePickerActivity extends BaseSubFragmentActivity implements View.OnClickListener, ImagePickerGridAdapter.OnImageSelectListener {

    /**
     * Request code matched again in onRequestPermissionsResult.
     */
    private final static int PERMISSION_STORAGE = 0;
    private ImageFileService imageFileService;
    private View emptyView;
    /**
     * selectedImageList stays null when the intent carries no "IMAGE_LIST" extra; imageFileList
     * stays null until initImageList runs.
     */
    private List<ImageFileInfo> imageFileList, selectedImageList;
    private ImagePickerGridAdapter adapter;
    private GridView gridView;
    private LayoutInflater layoutInflater;
    /**
     * Stays false below API 23, where the runtime check is skipped and images load at once.
     */
    private boolean permissionDeny;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("IMAGE_LIST")) {
            selectedImageList = getIntent().getParcelableArrayListExtra("IMAGE_LIST");
        }
        setContentView(R.layout.activity_imagepicker);
        // Shows the count out of 5, e.g. "(2/5)" when two images were passed in, or "(0/5)" with
        // none.
        setTitle(getString(R.string.letter_image_picker_title) + "(" + (selectedImageList == null ? 0 : selectedImageList.size()) + "/5)");
        setLeftBtn(R.string.cancel);
        leftBtn.setOnClickListener(this);

        setCompleteRightBtn();
        rightBtn.setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // -1 is PackageManager.PERMISSION_DENIED; if either permission is missing, both are
            // requested.
            permissionDeny = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == -1);
        }

        if (permissionDeny) {
            ActivityCompat.requestPermissions(ImagePickerActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_STORAGE);
            // initImageList is left to onRequestPermissionsResult so storage is not read before
            // access is granted.
            return;
        }

        initImageList();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_STORAGE:
                // Only the first result, READ_EXTERNAL_STORAGE in the order requested, is checked;
                // an empty array, as after an interrupted request, counts as denied.
                permissionDeny = grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_DENIED;
                if (permissionDeny) {
                    // initImageList is not run here, so imageFileList stays null and doFinish
                    // returns an empty list.
                    baseFragmentUtil.defaultAlert(getString(R.string.your_permission_pick_image), BaseFragmentUtil.ACTIVITY_FINISH);
                    return;
                }

                initImageList();
                break;
            default:
                break;
        }
    }

    /**
     * 이미지 리스트 초기화
     */
    private void initImageList() {
        imageFileService = new ImageFileService(this, new Handler());
        imageFileList = new ArrayList<>();
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gridView = (GridView) findViewById(R.id.imagepicker_gridview);
        // The adapter holds imageFileList itself, so the task's later clear, addAll and
        // notifyDataSetChanged are what fill the grid.
        adapter = new ImagePickerGridAdapter(this, R.layout.row_staggered_gridview, imageFileList, selectedImageList);
        adapter.setOnImageSelectListener(this);
        gridView.setAdapter(adapter);
        new LoadExternalImageTask().execute();
    }

    @Override
    protected void onDestroy() {
        // imageFileService is non-null only once initImageList ran, so cache clearing and view
        // unbinding are skipped when permission was never granted.
        if (imageFileService != null) {
            imageFileService.clearCache();
            ViewUnbindHelper.unbindReferences(this, R.id.imagepicker_gridview);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        doFinish();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			// Cancel discards any selection made on this screen and returns an empty list.
			setResult(RESULT_CANCELED, new Intent().putParcelableArrayListExtra("IMAGE_LIST", new ArrayList<ImageFileInfo>()));
			finish(R.anim.slide_down);
			break;

		case R.id.title_right_btn:
            doFinish();
			break;
		}
    }

    @Override
    public void onImageSelectListener(View view, int selectedCount) {
        setTitle(getString(R.string.letter_image_picker_title) + "(" + selectedCount + "/5)");
    }

    /**
     * Scans imageFileList rather than selectedImageList, so the result follows the current
     * isSelect flags; e.g. with three loaded images flagged, those three return in grid order with
     * RESULT_OK.
     */
    private void doFinish() {
        ArrayList<ImageFileInfo> selectedList = new ArrayList<>();
        // 권한이 거부되면 이미지 리스트가 초기화되지 않습니다.
        if (imageFileList != null) {
            for (ImageFileInfo item : imageFileList) {
                if (item.isSelect()) {
                    selectedList.add(item);
                }
            }
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("IMAGE_LIST", selectedList));
        finish(R.anim.slide_down);
    }

	/**
	 * 외부 이미지 가져오기
	 */
	private class LoadExternalImageTask extends AsyncTask<Void, Void, AsyncTaskResult<List<String>>> {
		private ViewGroup viewGroup;
		private RelativeLayout relativeLayout;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			viewGroup = (RelativeLayout) findViewById(R.id.imagepicker_layout);
			relativeLayout = baseFragmentUtil.showProgress(viewGroup);
		}

		@Override
		protected AsyncTaskResult<List<String>> doInBackground(Void... params) {
			AsyncTaskResult<List<String>> result;
			try {
				List<String> imageFileList = imageFileService.getImageFileList();
				result = new AsyncTaskResult<>(imageFileList);
			} catch (Exception e) {
				result = new AsyncTaskResult<>(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<List<String>> asyncTaskResult) {
			super.onPostExecute(asyncTaskResult);
			
			// A null progress layout from showProgress means there is nothing to hide.
			if (relativeLayout != null) {
				baseFragmentUtil.hideProgress(viewGroup, relativeLayout);
			}
			
			if (asyncTaskResult.getError() != null) {
				baseFragmentUtil.defaultAlert(getString(R.string.notloading_image), BaseFragmentUtil.ACTIVITY_FINISH);
				return;
			}
			
			// A null or empty result shows an overlay message over the layout and leaves
			// imageFileList empty.
			if (asyncTaskResult.getResult() == null || asyncTaskResult.getResult().size() == 0) {
				emptyView = layoutInflater.inflate(R.layout.error_nodata_imagepicker, null, false);
				((TextView) emptyView.findViewById(R.id.error_text_view)).setText("불러올 이미지가 없거나,\nSD카드를 사용할 수가 없습니다.");
				viewGroup.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return;
			}
			
			List<ImageFileInfo> list = new ArrayList<>();
			for (String imageFile : asyncTaskResult.getResult()) {
                // The earlier selection is restored through contains, so it depends on how
                // ImageFileInfo defines equality for an entry built with a null second argument.
                ImageFileInfo imageInfo = new ImageFileInfo(imageFile, null);
                if (selectedImageList != null) {
                    if (selectedImageList.contains(imageInfo)) {
                        imageInfo.setSelect(true);
                    }
                }

				list.add(imageInfo);
			}
			
			// Refilled in place because the adapter holds this same list instance.
			imageFileList.clear();
			imageFileList.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}

    @Override
    protected void initActivity() {

    }
}
