/*
 * Shows a bottom sheet that only inflates a progress layout. It has no arguments, state or
 * callbacks, so the caller shows and dismisses it directly.
 */
package com.lanbera.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanbera.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ProgessDialogFragment extends BottomSheetDialogFragment {
    public static  ProgessDialogFragment newInstance(){
        return new ProgessDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bt_progress,container,false);
    }

    /**
     * Left empty, because the inflated layout needs no binding.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

    }

}
