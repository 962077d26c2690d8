/*
 * Shows a bottom sheet where the user edits an intro's two text lines and its logo, then returns
 * the edited IntroModel through CallBack. onViewCreated binds the views, reads the IntroModel from
 * the fragment arguments, builds a TextHelper and sends every click to onClick. Text editing and
 * logo shaping open nested bottom sheets, and the showBtSheet flag keeps a second one from opening
 * while one is showing. A new logo goes through a storage permission check, an image selector
 * activity and UCrop cropping, and their results come back in onActivityResult. Logo edits are
 * held in uriAvatarOrigin and avatarShape and are copied into the intro when Preview is pressed.
 */
package com.lanbera.bottomsheet;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanbera.R;
import com.lanbera.core.CircleBitmapAsynTask;
import com.lanbera.dialog.ConfirmDialog;
import com.lanbera.helper.TextHelper;
import com.lanbera.models.IntroModel;
import com.lanbera.picture_picker.view.ImageSelectorActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class EditBtSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private ImageView imOrigin;
    private EditText edText1;
    private EditText edText2;
    private View imEditText;
    private View imEditText2;
    private View imEdLogo;
    private View imCleanText;
    private View imCleanText2;
    private View imCleanLogo;
    private ConfirmDialog dialog;
    /**
     * True while a nested logo or text sheet is open; it is cleared in that sheet's onValue or
     * onCancel callback, so repeated taps do not stack sheets.
     */
    private boolean showBtSheet = false;
    /**
     * Set by pickFromGallery to block a second selector launch, and cleared at the top of
     * onActivityResult whatever the result is.
     */
    private boolean isCanChooseImage = false;

    private TextHelper textHelper;
    private IntroModel intro;
    private CallBack callBack;
    /**
     * Working copies of the logo: the unshaped source uri and the shaped bitmap. initImage gives
     * the bitmap precedence when both are set.
     */
    private Uri uriAvatarOrigin;
    private Bitmap avatarShape;

    public static EditBtSheetFragment newInstance(){
        return new EditBtSheetFragment();
    }
    /**
     * onViewCreated reads the intro back from the "ARG_OBJECT" key set here.
     */
    public static EditBtSheetFragment newInstance(IntroModel intro){
        EditBtSheetFragment fragment = new EditBtSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ARG_OBJECT", intro);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.bt_edit,
                container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        // Waits for the first layout so the dialog's design_bottom_sheet container exists, then
        // forces the sheet fully expanded. The listener removes itself first so it runs only once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        BottomSheetBehavior behavior = BottomSheetBehavior.from(getDialog().findViewById(R.id.design_bottom_sheet));
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        Log.d("EditBtSheetFragment", "ScrollDownd");

                    }
                });

        imEditText = view.findViewById(R.id.im_ed_text);
        imEditText2 = view.findViewById(R.id.im_ed_text2);
        imCleanText = view.findViewById(R.id.im_clean_text);
        imCleanText2 = view.findViewById(R.id.im_clean_text2);
        imEdLogo = view.findViewById(R.id.im_ed_logo);
        View btCancel = view.findViewById(R.id.btn_cancel);
        View btPreview = view.findViewById(R.id.btn_preview);

        imCleanLogo = view.findViewById(R.id.im_clean_logo);
        edText1 = view.findViewById(R.id.ed_text1);
        edText2 = view.findViewById(R.id.tv_text2);
        imOrigin = view.findViewById(R.id.im_origin);

        dialog = new ConfirmDialog(getActivity());

        imEditText.setOnClickListener(this);
        imEditText2.setOnClickListener(this);
        imCleanText.setOnClickListener(this);
        imCleanText2.setOnClickListener(this);

        btCancel.setOnClickListener(this);
        btPreview.setOnClickListener(this);
        imEdLogo.setOnClickListener(this);
        imCleanLogo.setOnClickListener(this);
        imOrigin.setOnClickListener(this);

        // The intro must be read before TextHelper is built, because TextHelper takes the intro's
        // default texts; intro.init then fills the fields and the image view.
        intro = getArguments().getParcelable("ARG_OBJECT");
        textHelper = new TextHelper(
                intro.textDefault1,
                intro.textDefault2,
                edText1, edText2,getContext());

        intro.init(textHelper, edText1, edText2,
                imOrigin, getContext(), false);

        // Edits work on these copies, and Preview writes them back to the intro.
        uriAvatarOrigin = intro.avatarOrigin;
        avatarShape = intro.avartar;

        intro.showHideEditLogo(imEdLogo, imCleanLogo, uriAvatarOrigin);
        initImage();
    }

    /**
     * Picks the logo image in this order: shaped bitmap, then source uri, then the add-logo
     * placeholder. For example, after a confirmed logo delete both are null, so the placeholder is
     * shown.
     */
    private void initImage(){

        if(avatarShape!=null){
            imOrigin.setImageBitmap(avatarShape);
        }else if(uriAvatarOrigin != null){
            imOrigin.setImageURI(uriAvatarOrigin);
        }else{
            imOrigin.setImageResource(R.drawable.ic_edit_logo_add);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btn_cancel:
                // dismiss() does not trigger the DialogFragment onCancel override below, so the
                // caller is told about the cancel once, here.
                this.dismiss();
                if (callBack != null) callBack.onCancel();
                break;
            case R.id.btn_preview:

                // The logo is copied into the intro even without a callback, but the typed texts
                // are read from the fields only when a callback is set.
                intro.avartar = avatarShape;
                intro.avatarOrigin = uriAvatarOrigin;

                if(callBack != null){
                    intro.text1 = edText1.getText().toString();
                    intro.text2 = edText2.getText().toString();
                    callBack.onValue(intro);
                }
                this.dismiss();


                break;
            case R.id.im_clean_logo:
                // Each delete case shows the confirm dialog and registers a listener, and the
                // state changes only inside onYes.
                dialog.show(getString(R.string.confirm),
                        getString(R.string.do_you_want_to_delete),
                        getString(R.string.yes));
                dialog.setListener(new ConfirmDialog.onListener() {
                    @Override
                    public void onYes() {
                        // Clearing both fields and passing a null uri leaves initImage and
                        // showHideEditLogo with no logo to show.
                        uriAvatarOrigin = null;
                        avatarShape = null;
                        imOrigin.setImageResource(R.drawable.ic_edit_logo_add);
                        intro.showHideEditLogo(imEdLogo, imCleanLogo, uriAvatarOrigin);
                    }
                });
                break;
            case R.id.im_clean_text:
                dialog.show(getString(R.string.confirm),
                        getString(R.string.do_you_want_to_delete),
                        getString(R.string.yes));

                dialog.setListener(new ConfirmDialog.onListener() {
                    @Override
                    public void onYes() {
                        // Deleting text 1 resets its color to transparent and its font to null
                        // before TextHelper clears the field.
                        intro.setColorText1(Color.TRANSPARENT);
                        intro.fontText1 = null;
                        textHelper.cleanText1();
                    }
                });
                break;
            case R.id.im_clean_text2:

                dialog.show(getString(R.string.confirm),
                        getString(R.string.do_you_want_to_delete),
                        getString(R.string.yes));
                dialog.setListener(new ConfirmDialog.onListener() {
                    @Override
                    public void onYes() {
                        intro.setColorText2(Color.TRANSPARENT);
                        intro.fontText2 = null;
                        textHelper.cleanText2();
                    }
                });
                break;
            case R.id.im_ed_logo:

                if(!showBtSheet){
                    showBtSheet = true;
                    // The shape sheet starts from the current source uri. setCancelable(false)
                    // stops back or outside taps from closing it.
                    ShapeLogoBtSheetFragment logoBtSheetFragment = ShapeLogoBtSheetFragment.newInstance(uriAvatarOrigin);
                    logoBtSheetFragment.setCancelable(false);
                    logoBtSheetFragment.show(getActivity().getSupportFragmentManager(), "Bottom Sheet Dialog Fragment Edit");
                    logoBtSheetFragment.setCallBack(new ShapeLogoBtSheetFragment.CallBack() {
                        @Override
                        public void onValue(Bitmap bitmap) {
                            if(bitmap != null){
                                Log.d("handleCropResult", "handleCropResult: height " + bitmap.getHeight() + " width: " + bitmap.getWidth());
                            }
                            // A null bitmap is stored as well. In that case initImage falls back
                            // to the uri or the placeholder.
                            avatarShape = bitmap;
                            showBtSheet = false;
                            initImage();
                        }

                        @Override
                        public void onCancel() {
                            showBtSheet = false;
                        }
                    });
                }
                break;
            case R.id.im_ed_text:
                editText(true);
                break;
            case R.id.im_ed_text2:
                editText(false);
                break;
            case R.id.im_origin:
                methodRequiresTwoPermission();
                break;
        }
    }

    /**
     * Copies the typed texts into the intro before handing it over, so the text editor starts from
     * what is on screen. On a result, the returned styling is merged in and init runs again over
     * the text fields, with null in place of imOrigin.
     */
    private void editText(boolean isText1){

        if(!showBtSheet) {
            showBtSheet=true;

            intro.text1 = edText1.getText().toString();
            intro.text2 = edText2.getText().toString();

            EditTextBtSheetFragment editTextBtSheetFragment = EditTextBtSheetFragment.newInstance(this.intro, isText1);
            editTextBtSheetFragment.show(getActivity().getSupportFragmentManager(), "Bottom Sheet Dialog Fragment Edit");

            // The callback is attached after show(). Its methods run only on later user actions in
            // the child sheet.
            editTextBtSheetFragment.setCallBack(new EditTextBtSheetFragment.CallBack() {
                @Override
                public void onValue(IntroModel recentIntro) {
                    intro.updateText(recentIntro);
                    intro.init(textHelper, edText1, edText2, null,getContext(), false);
                    showBtSheet=false;
                }

                @Override
                public void onCancel() {
                    showBtSheet=false;
                }
            });

        }
    }

    /**
     * Request code 1 is the image selector, which returns a file path under "ARG_LOGO" that goes
     * on to cropping. UCrop.REQUEST_CROP carries the cropped image. A crop failure is detected
     * from the result code, whatever the request code was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("onActivityResult", "onActivityResult: vào đây" + requestCode );

        isCanChooseImage = false;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                String logoPath = data.getStringExtra("ARG_LOGO");
                if (logoPath != null) {
                    startCrop(logoPath);
                } else {
                    Toast.makeText(getContext(), R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            }
        }

        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }

        if(resultCode == UCrop.REQUEST_CROP){
            Log.e("onActivityResult", "onActivityResult: vào đây" );
            handleCropResult(data);
        }
    }

    /**
     * Crops into introcrop.png in the cache directory, overwriting it on each crop, as a PNG
     * capped at 500 by 500. start(context, this) routes the result to this fragment's
     * onActivityResult.
     */
    private void startCrop(String logoPath) {

        UCrop ucrop = UCrop.of(Uri.fromFile(new File(logoPath)),
                Uri.fromFile(new File(getContext().getCacheDir(), "introcrop.png")));
        UCrop.Options options = new UCrop.Options();

        options.withMaxResultSize(500, 500);
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        ucrop.withOptions(options);
        ucrop.start(getContext(), this);
    }

    /**
     * On success, the old shaped bitmap and source uri are dropped from both the fragment and the
     * intro, and the cropped uri becomes the new source.
     */
    private void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {

            avatarShape = null;
            uriAvatarOrigin = null;
            intro.avartar = null;
            intro.avatarOrigin = null;
            uriAvatarOrigin = resultUri;
            intro.showHideEditLogo( imEdLogo, imCleanLogo, resultUri);
            // Every crop writes to the same file path, so the uri can equal the current one.
            // Clearing it first makes ImageView reload the image instead of skipping an identical
            // uri.
            imOrigin.setImageURI(null);
            imOrigin.setImageURI(resultUri);

            // For a CIRCLE logo shape, a circular bitmap is built off the main thread, shown, and
            // kept as avatarShape. For other shapes avatarShape stays null and the uri drives the
            // display.
            if(intro.model.logo.shape.equals("CIRCLE")){

                new CircleBitmapAsynTask(new CircleBitmapAsynTask.OnCallback() {
                    @Override
                    public void onResult(Bitmap bitmap) {
                        imOrigin.setImageBitmap(bitmap);
                        avatarShape = bitmap;
                    }
                }, getActivity()).execute(resultUri);
            }

        } else {
            Toast.makeText(getContext(), R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the crop error's message when UCrop supplies one, and a generic toast otherwise.
     */
    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e("TAG", "handleCropError: ", cropError);
            Toast.makeText(getContext(), cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(), R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * EasyPermissions calls this method again once request code 1 is granted, but only because
     * onRequestPermissionsResult forwards the result to it.
     */
    @AfterPermissionGranted(1)
    private void methodRequiresTwoPermission() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            // Already have permission, do the thing
            pickFromGallery();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.photo_permision),
                    1, perms);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The forwarding is required; without it the annotated method is never re-invoked after
        // the user grants access.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void pickFromGallery(){
        // Ignores repeated taps while the selector is already open.
        if(isCanChooseImage) return;
        isCanChooseImage = true;
        Intent intent = ImageSelectorActivity.getIntent(getContext(), 1, 2, false, false, true);
        // Request code 1 matches the selector branch in onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * onValue receives the edited intro when Preview is pressed. onCancel fires from the Cancel
     * button or from a dialog cancel.
     */
    public interface CallBack{
        void onValue(IntroModel intro);
        void onCancel();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (callBack != null) callBack.onCancel();
        super.onCancel(dialog);
    }
}
