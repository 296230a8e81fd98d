/*
 * Inflates the layout for the first page of the age-gate dialog's pager: the age selection prompt.
 * The dialog's own buttons handle the choice.
 */
package com.valralin.textat.controller.agegate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valralin.textat.R;

public class AgeGateAgeSelectDialogFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater
        .inflate(R.layout.dialog_age_gate_select_page1, container, false);
  }
}
