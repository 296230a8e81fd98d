/*
 * Base for fragments that need the TextAt application. onCreate captures it, and when no current
 * user exists it marks the fragment for restart and skips the helper and the screen sizes.
 * Subclasses call isRestart() first; it then finishes the host activity.
 */
package com.valralin.textat.controller.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valralin.textat.TextAt;

public abstract class BaseFragment extends Fragment {

	protected TextAt			textAt;
	protected BaseFragmentUtil 	baseFragmentUtil;
	private boolean				isRestart;

	protected int deviceWidth;
	protected int deviceHeight;
	
	protected boolean isRestart() {
		if(isRestart) {
			getActivity().finish();
		}
		return isRestart;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        textAt = (TextAt) getActivity().getApplication();

		/* USER 객체가 없으면 재시작 처리 */
		if (textAt.getCurrentUser() == null) {
			isRestart = true;
			return;
		}
        // Reached only when a user is present, so with a restart these fields stay null and 0.
        baseFragmentUtil = new BaseFragmentUtil(getActivity());
		deviceWidth = textAt.getWidthPixels();
		deviceHeight = textAt.getHeightPixels();
	}

}
