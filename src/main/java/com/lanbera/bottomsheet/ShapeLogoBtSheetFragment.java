/*
 * Shows a bottom sheet with a two-column grid of logo shapes built from a given image URI. Tapping
 * a cell stores its bitmap, and Done hands that bitmap to the callback. The sheet is built in
 * onCreateDialog, and onStart then expands it through the behavior captured there. setCallBack
 * must be called before the user can cancel or press a button, because every path calls callBack
 * without a null check.
 */
package com.lanbera.bottomsheet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.R;
import com.lanbera.adapter.LogoShapeAdapter;
import com.lanbera.core.DataStore;
import com.lanbera.models.ShapeLogoModel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

public class ShapeLogoBtSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    private BottomSheetBehavior mBehavior;
    private CallBack callBack;
    LogoShapeAdapter adapter;
    List<ShapeLogoModel> datas;
    /**
     * Holds the bitmap from the most recent tap, and stays null if nothing was tapped before Done.
     */
    Bitmap result;


    public static ShapeLogoBtSheetFragment newInstance(Uri uri) {
        ShapeLogoBtSheetFragment ins = new ShapeLogoBtSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ARG_LOGO", uri);
        ins.setArguments(bundle);
        return ins;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list comes from the DataStore singleton, so clearing every selected flag here also
        // resets selection state that other users of that list see.
        datas = DataStore.getInstance().getShapeLogos();
        for (int i = 0; i < datas.size(); i++) {
            ShapeLogoModel shapeLogoModel = datas.get(i);
            if (shapeLogoModel.selected) {
                shapeLogoModel.selected = false;
            }
        }
        Uri uri = getArguments().getParcelable("ARG_LOGO");
        adapter = new LogoShapeAdapter(getContext(), datas, uri);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateDialog has already run by now, so mBehavior is set.
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View contentView = View.inflate(getContext(), R.layout.bt_shape_logo, null);
        LinearLayout lnRoot = contentView.findViewById(R.id.root);

        lnRoot.setLayoutParams(lnRoot.getLayoutParams());

        View btnCancel = contentView.findViewById(R.id.btn_cancel);
        View btnDone = contentView.findViewById(R.id.btn_done);
        RecyclerView rcView = contentView.findViewById(R.id.rc_view);
        rcView.setHasFixedSize(true);
        rcView.setLayoutManager(new LinearLayoutManager(getContext()));
        rcView.setAdapter(adapter);
        // Replaces the linear manager set above, so the grid of two vertical columns is the layout
        // that is used.
        rcView.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));
        adapter.setCallBack(new LogoShapeAdapter.CallBack() {
            @Override
            public void onItemClick(Bitmap bitmap) {
                result = bitmap;
            }
        });
        btnCancel.setOnClickListener(this);
        btnDone.setOnClickListener(this);

        bottomSheetDialog.setContentView(contentView);


        // Only after setContentView does the content view have the Material sheet container as its
        // parent, so this must follow that call.
        mBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        return bottomSheetDialog;
    }


    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        callBack.onCancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                callBack.onCancel();
                dismiss();
                break;
            case R.id.btn_done:
                callBack.onValue(result);
                dismiss();
                break;
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * super stores the fragment's dialog state in outState first, and clearing it afterwards keeps
     * none of that state.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    public interface CallBack {
        void onValue(Bitmap bitmap);

        void onCancel();
    }
}
