package com.valralin.textat.controller.agegate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valralin.textat.R;

/**
 * Second page of the age-gate pager, shown at position 1: the under-age notice. It only inflates
 * its layout; the dialog's buttons do the rest.
 */
public class AgeGateUnderDialogFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater
        .inflate(R.layout.dialog_age_gate_select_page2, container, false);
  }
}
