/*
 * Shows a modal age-gate dialog whose two-page pager moves between an age selection prompt and an
 * under-age notice. The dialog's two buttons change their labels to match the page shown, and that
 * label text is the only state the click handlers check. Confirming either outcome runs
 * PassAgeGateTask. The task dismisses the dialog, records the outcome on the current user and
 * sends it to UserService. At the same moment the click opens the next screen: the service-limit
 * page for under-age users, or the policy agreement otherwise.
 */
package com.valralin.textat.controller.agegate;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.androidplatform.AsyncTask;
import com.valralin.textat.business.UserService;
import com.valralin.textat.controller.core.BaseFragmentActivity;
import com.valralin.textat.controller.core.BaseFragmentUtil;
import com.valralin.textat.controller.policyupdate.PolicyUpdateAgreementActivity;
import com.valralin.textat.customview.ViewPagerFixed;
import com.valralin.textat.model.AsyncTaskResult;

import java.util.Objects;

public class AgeGateDialogFragment extends DialogFragment {

  /**
   * Built in onCreateDialog and handed back by onCreateView, so the alert dialog and the fragment
   * share one view.
   */
  private View ageGateSelectDialogView;
  private ViewPagerFixed ageGateDialogViewPager;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // DialogFragment calls onCreateDialog before onCreateView, so this field is already inflated
    // here.
    return ageGateSelectDialogView;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
    ageGateSelectDialogView = requireActivity().getLayoutInflater()
        .inflate(R.layout.dialog_age_gate_select, null);
    ageGateDialogViewPager = (ViewPagerFixed) ageGateSelectDialogView
        .findViewById(R.id.dialog_age_gate_select_view_pager);
    // Swiping is off, so the page changes only through the negative button handler in onStart.
    ageGateDialogViewPager.setPagingEnabled(false);
    ageGateDialogViewPager.setAnimationInterpolator(new DecelerateInterpolator());

    builder.setView(ageGateSelectDialogView);
    // These empty listeners only create the buttons. Real listeners are attached in onStart, after
    // the dialog is shown, so a click does not auto-dismiss the dialog.
    builder.setPositiveButton(getString(R.string.dialog_age_gate_select_normal_age_button),
        (dialog, which) -> {
        });
    builder.setNegativeButton(getString(R.string.dialog_age_gate_select_underage_button),
        (dialog, which) -> {
        });

    ageGateDialogViewPager.setAdapter(
        new FragmentPagerAdapter(getChildFragmentManager(),
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

          private int mCurrentPosition = -1;

          @Override
          public Fragment getItem(int position) {
            if (position == 0) {
              return new AgeGateAgeSelectDialogFragment();
            } else {
              return new AgeGateUnderDialogFragment();
            }
          }

          @Override
          public void setPrimaryItem(ViewGroup container, int position,
              Object object) {
            super.setPrimaryItem(container, position, object);

            // The resizing below needs the pager's onPageChanged, so any other container is
            // rejected.
            if (!(container instanceof ViewPagerFixed)) {
              throw new UnsupportedOperationException("ViewPager is not a WrappingViewPager");
            }

            // Let the pager resize itself to the page now shown
            Fragment fragment = (Fragment) object;
            ViewPagerFixed pager = (ViewPagerFixed) container;
            // A page whose view is not created yet is skipped, so the pager is not sized against a
            // missing view.
            if (fragment.getView() != null) {
              if (position != mCurrentPosition) {
                mCurrentPosition = position;
              }

              pager.onPageChanged(fragment.getView());
            }

          }

          @Override
          public int getCount() {
            // Two fixed pages: position 0 is the age selection, and every other position is the
            // under-age notice.
            return 2;
          }
        }
    );

    return builder.create();
  }

  @Override
  public void onStart() {
    super.onStart();
    AlertDialog d = (AlertDialog) getDialog();
    if (d == null) {
      return;
    }

    // Not cancelable, so the user must confirm an age choice before leaving.
    d.setCancelable(false);
    // Toggles between the pages. If the label reads "re-input", it returns to page 0 and restores
    // the original labels. Otherwise it shows page 1 and relabels the buttons to re-input and OK.
    d.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(view -> {
      if (d.getButton(Dialog.BUTTON_NEGATIVE).getText().equals(getString(R.string.re_input))) {
        ageGateDialogViewPager.setCurrentItem(0);
        d.getButton(Dialog.BUTTON_NEGATIVE)
            .setText(getString(R.string.dialog_age_gate_select_underage_button));
        d.getButton(Dialog.BUTTON_POSITIVE)
            .setText(getString(R.string.dialog_age_gate_select_normal_age_button));
      } else {
        ageGateDialogViewPager.setCurrentItem(1);
        d.getButton(Dialog.BUTTON_NEGATIVE)
            .setText(getString(R.string.re_input));
        d.getButton(Dialog.BUTTON_POSITIVE)
            .setText(getString(R.string.ok));
      }
    });
    // The positive label tells which page is shown. OK means the under-age notice was confirmed,
    // and the normal-age label means the user chose the normal age.
    d.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(view -> {
      CharSequence positiveButtonText = d.getButton(Dialog.BUTTON_POSITIVE).getText();
      if (positiveButtonText.equals(getString(R.string.ok))) {
        try {
          // "false" marks the user as under age. The service-limit screen starts right away,
          // without waiting for the task.
          new PassAgeGateTask().execute("false");
          Intent ageGateServiceLimitActivityIntent = new Intent(requireActivity(),
              AgeGateServiceLimitActivity.class);
          requireActivity().startActivity(ageGateServiceLimitActivityIntent);
        } catch (Exception e) {
        }
      } else if (positiveButtonText.equals(
          getString(R.string.dialog_age_gate_select_normal_age_button))) {
        try {
          new PassAgeGateTask().execute("true");
          Intent policyUpdateIntent = new Intent(requireActivity(),
              PolicyUpdateAgreementActivity.class);
          requireActivity().startActivity(policyUpdateIntent);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Takes the outcome as a "true" or "false" string and returns the same string as its result, or
   * the exception it caught.
   */
  private class PassAgeGateTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {

    private ViewGroup viewGroup;
    private FragmentActivity activity;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Captured before the background step, which reads the application from this activity.
      activity = requireActivity();
      viewGroup = activity.findViewById(R.id.preference_layout);
      // Dismisses the dialog and rewinds the pager to the first page.
      Objects.requireNonNull(getDialog()).dismiss();
      ageGateDialogViewPager.setCurrentItem(0);
    }

    @Override
    protected AsyncTaskResult<String> doInBackground(String... agreeStatus) {
      TextAt textAt = (TextAt) activity.getApplication();
      UserService userService = textAt.getUserService();
      try {
        // The local user flag is set before the server call, so it keeps its new value even if
        // passAgeGate throws.
        textAt.getCurrentUser().setServiceAvailableAge(agreeStatus[0].equals("true"));
        userService.passAgeGate(agreeStatus[0]);
      } catch (Exception e) {
        return new AsyncTaskResult<>(e);
      }
      return new AsyncTaskResult<>(agreeStatus[0]);
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<String> taskResult) {
      super.onPostExecute(taskResult);
      try {
        // Errors are reported through the hosting BaseFragmentActivity, with the preference layout
        // as the anchor view.
        if (taskResult.getError() != null) {
          ((BaseFragmentActivity) activity).baseFragmentUtil
              .exceptionHandler(viewGroup, taskResult.getError(), BaseFragmentUtil.ALERT);
        } else {
          if (taskResult.getResult().equals("false")) {
            // AgeGateServiceLimitActivity is started on the click.
          } else {
            TextAt textAt = (TextAt) activity.getApplication();
            // For "true" the flag is set again after the server call succeeds. Exceptions here are
            // swallowed.
            textAt.getCurrentUser().setServiceAvailableAge(true);
          }
        }
      } catch (Exception e) {
      }
    }
  }
}
