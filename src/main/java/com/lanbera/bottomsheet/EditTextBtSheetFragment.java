/*
 * Hosts a bottom sheet for editing the two text lines of an IntroModel: their content, font, color
 * and pixel size. The sheet starts from the model's current values, and the isText1 flag records
 * which line is active. Touching a field, tapping its tab or starting on the second tab switches
 * that flag and loads the line's color, font and size into the shared picker, font list and seek
 * bar. Font and color choices are kept in fields until Done copies them into the model and hands
 * it to the callback. Size changes are written into the model right away.
 */
package com.lanbera.bottomsheet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanbera.R;
import com.lanbera.adapter.FontAdapter;
import com.lanbera.comon.Utils;
import com.lanbera.helper.FontHelper;
import com.lanbera.helper.TextHelper;
import com.lanbera.lib.androidmaterialcolorpickerdialog.ColorPicker;
import com.lanbera.lib.androidmaterialcolorpickerdialog.ColorPickerCallback;
import com.lanbera.models.FontModel;
import com.lanbera.models.IntroModel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class EditTextBtSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private EditText editText1;
    private EditText editText2;
    private ImageView imFont;
    private ImageView imColor;
    private View rlFont;
    private View rlColor;


    private SeekBar sizeSeekBar;
    private ImageView imTv1;
    private ImageView imTv2;
    private View vTv1;
    private View vTv2;
    private View vLineEd1;
    private View vLineEd2;

    /**
     * Selects which line the font list, color picker and seek bar act on: true for editText1 and
     * false for editText2.
     */
    boolean isText1 = true;

    /**
     * Zero here means no color was read or picked, and the Done handler only writes a color back
     * to the model when it is non-zero.
     */
    private int colorEd1 = 0;
    private int colorEd2 = 0;


    FontHelper fontHelper;
    private IntroModel intro;
    private FontModel fontModelEd1;
    private FontModel fontModelEd2;
    private CallBack callBack;
    TextHelper textHelper;
    ColorPicker colorPicker;

    /**
     * Puts the model and the starting line into the arguments bundle; onViewCreated reads both
     * back under the same two keys.
     */
    public static EditTextBtSheetFragment newInstance(IntroModel intro, boolean isText1) {
        EditTextBtSheetFragment ins = new EditTextBtSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ARG_OBJECT", intro);
        bundle.putBoolean("ARG_BOOLEAN", isText1);
        ins.setArguments(bundle);
        return ins;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bt_sheet_edit_text, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Runs once after the first layout pass, because the listener removes itself. It finds the
        // Material sheet container and expands it fully, so the whole editor is visible and not
        // just the peek height.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                FrameLayout bottomSheet = getDialog().findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        View btnCancel = view.findViewById(R.id.btn_cancel);
        View btnDone = view.findViewById(R.id.btn_done);
        editText1 = view.findViewById(R.id.ed_text1);
        editText2 = view.findViewById(R.id.ed_text2);
        imFont = view.findViewById(R.id.im_font);
        imColor = view.findViewById(R.id.im_color);

        rlFont = view.findViewById(R.id.rl_font);
        rlColor = view.findViewById(R.id.rl_color_picker);
        sizeSeekBar = view.findViewById(R.id.sizeSeekBar);
        imTv1 = view.findViewById(R.id.im_tv1);
        imTv2 = view.findViewById(R.id.im_tv2);
        vTv1 = view.findViewById(R.id.v_text1);
        vTv2 = view.findViewById(R.id.v_text2);
        vLineEd1 = view.findViewById(R.id.lin_ed1);
        vLineEd2 = view.findViewById(R.id.lin_ed2);
        imTv2.setVisibility(View.INVISIBLE);

        fontHelper = new FontHelper(view, getContext());
        fontHelper.init();
        Bundle bundle = getArguments();
        intro = bundle.getParcelable("ARG_OBJECT");
        boolean isFirstText = bundle.getBoolean("ARG_BOOLEAN");
        Log.d("EditBtFragment", isText1 + "");
        // The helper and intro.init apply the model's stored text, colors and fonts to both fields
        // before the pickers read them back below.
        textHelper = new TextHelper(intro.textDefault1, intro.textDefault2, editText1, editText2, getContext());
        intro.init(textHelper, editText1, editText2, null, getContext(), false);
        colorEd1 = intro.getColorText1();
        colorEd2 = intro.getColorText2();


        fontModelEd1 = intro.fontText1;
        fontModelEd2 = intro.fontText2;


        // A font pick only changes the active field and its remembered FontModel; the model itself
        // is updated on Done.
        fontHelper.setmClickListener(new FontAdapter.ItemClickListener() {
            @Override
            public void onItemClick(FontModel fontModel) {

                if (isText1) {
                    editText1.setTypeface(fontModel.type(getContext()));
                    fontModelEd1 = fontModel;
                } else {
                    fontModelEd2 = fontModel;
                    editText2.setTypeface(fontModel.type(getContext()));
                }
            }
        });
        colorPicker = new ColorPicker(getActivity(), view);
        colorPicker.onCreate();
        // A picked color sets both the text and hint colors of the active field, so an empty field
        // also shows the new color.
        colorPicker.setCallback(new ColorPickerCallback() {
            @Override
            public void onColorChosen(int color) {
                if (isText1) {
                    colorEd1 = color;
                    editText1.setTextColor(color);
                    editText1.setHintTextColor(color);
                } else {
                    editText2.setTextColor(color);
                    editText2.setHintTextColor(color);
                    colorEd2 = color;
                }
            }
        });
        sizeSeekBar.setOnSeekBarChangeListener(this);
        // Returning false lets the EditText still handle the touch for focus and cursor placement,
        // after the shared controls have been pointed at this field.
        editText1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                initEditText1();
                return false;
            }
        });
        // Does the same work as initEditText2, and also returns false so the field keeps its
        // normal touch handling.
        editText2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isText1 = false;
                int colorSelected = editText2.getCurrentTextColor();
                colorPicker.setColor(colorSelected);

                if (fontModelEd2 != null) {
                    fontHelper.setFontSelected(fontModelEd2);
                } else {
                    fontHelper.setFontSelected(null);
                }
                // getTextSize returns pixels, and onProgressChanged applies progress in pixels, so
                // both sides use the same unit. For example, a 48px field sets progress to 48, and
                // dragging to 60 sets 60px. setProgress from code reports fromUser as false, so it
                // does not resize the text.
                float size = editText2.getTextSize();
                sizeSeekBar.setProgress((int) size);
                return false;
            }
        });
        // The first line is loaded into the controls by default, and is replaced below when the
        // sheet was opened on the second line.
        initEditText1();
        btnCancel.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        imColor.setOnClickListener(this);
        imFont.setOnClickListener(this);
        vTv1.setOnClickListener(this);
        vTv2.setOnClickListener(this);
        // performClick goes through onClick's v_text2 branch, which swaps the tab highlights and
        // loads the second line into the controls.
        if (!isFirstText) {
            vTv2.performClick();
        }
    }

    /**
     * Loads the second field's current color, font (or no selection) and truncated pixel size into
     * the shared color picker, font list and seek bar, and marks it active.
     */
    private void initEditText2() {
        isText1 = false;
        int colorSelected = editText2.getCurrentTextColor();
        colorPicker.setColor(colorSelected);
        if (fontModelEd2 != null) {
            fontHelper.setFontSelected(fontModelEd2);
        } else {
            fontHelper.setFontSelected(null);
        }
        float size = editText2.getTextSize();
        sizeSeekBar.setProgress((int) size);
    }

    private void initEditText1() {
        isText1 = true;
        int colorSelected = editText1.getCurrentTextColor();
        colorPicker.setColor(colorSelected);
        if (fontModelEd1 != null) {
            fontHelper.setFontSelected(fontModelEd1);
        } else {
            fontHelper.setFontSelected(null);
        }
        float size = editText1.getTextSize();
        sizeSeekBar.setProgress((int) size);
    }

    @Override
    public void onClick(View v) {
        // Cancel and Done call dismiss directly. A dismiss does not go through onCancel, so the
        // cancel callback fires only once on this path.
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                if (callBack != null) callBack.onCancel();
                break;
            case R.id.btn_done:
                dismiss();
                if (callBack != null) {
                    // Text is always copied. Color and font are copied only if they were set, so a
                    // null font or zero color leaves the model's value unchanged.
                    intro.text1 = editText1.getText().toString();
                    intro.text2 = editText2.getText().toString();
                    if (colorEd1 != 0) {
                        intro.setColorText1(colorEd1);
                    }

                    if (colorEd2 != 0) {
                        intro.setColorText2(colorEd2);
                    }
                    if (fontModelEd1 != null) {
                        intro.fontText1 = fontModelEd1;
                    }
                    if (fontModelEd2 != null) {
                        intro.fontText2 = fontModelEd2;
                    }
                    callBack.onValue(intro);
                }

                break;
            case R.id.im_color:
                changeFontColor(false);
                break;
            case R.id.im_font:
                changeFontColor(true);
                break;
            case R.id.v_text1:
                imTv1.setVisibility(View.VISIBLE);
                imTv2.setVisibility(View.INVISIBLE);
                vLineEd1.setVisibility(View.VISIBLE);
                vLineEd2.setVisibility(View.INVISIBLE);
                isText1 = true;
                initEditText1();
                break;
            case R.id.v_text2:
                imTv2.setVisibility(View.VISIBLE);
                imTv1.setVisibility(View.INVISIBLE);
                vLineEd1.setVisibility(View.INVISIBLE);
                vLineEd2.setVisibility(View.VISIBLE);
                initEditText2();
                break;

        }
    }

    /**
     * Shows either the font panel (true) or the color panel (false) and swaps the two tab icons to
     * match. It then hides the keyboard so the panel is not covered.
     */
    private void changeFontColor(boolean isFont) {
        if (isFont) {
            imFont.setImageResource(R.drawable.bt_active_font);
            imColor.setImageResource(R.drawable.bt_inactive_color);
            rlColor.setVisibility(View.GONE);
            rlFont.setVisibility(View.VISIBLE);
        } else {
            imFont.setImageResource(R.drawable.bt_inactive_font);
            imColor.setImageResource(R.drawable.bt_active_color);
            rlColor.setVisibility(View.VISIBLE);
            rlFont.setVisibility(View.GONE);
        }
        // When neither field has focus, the keyboard is hidden using editText2.
        if (editText1.hasFocus()) {
            Utils.hideKeyboardFrom(getContext(), editText1);
        } else {
            Utils.hideKeyboardFrom(getContext(), editText2);
        }

    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Only drags by the user resize text. The size is written to the model at once, so it persists
     * even without Done, while the other changes wait for Done.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (isText1) {
                editText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, progress);
                intro.setSizeTv1(progress);
            } else {
                editText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, progress);
                intro.setSizeTv2(progress);
            }

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Covers a back press or a tap outside the sheet, which do not go through the Cancel button.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (callBack != null) callBack.onCancel();
    }

    /**
     * onValue receives the same IntroModel passed to newInstance, updated in place. onCancel
     * signals that the edit was abandoned.
     */
    public interface CallBack {
        void onValue(IntroModel intro);

        void onCancel();
    }
}
