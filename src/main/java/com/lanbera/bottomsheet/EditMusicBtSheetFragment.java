/*
 * Shows a bottom sheet that loads one audio clip into a MediaPlayer, plays it from a chosen start
 * offset and reports the clip and that offset through CallBack. The clip comes from the
 * newInstance arguments, from setUri, or from AudioBrowserActivity after the storage permission is
 * granted; each path ends in handleMusic, which swaps in a fresh player. The start offset, kept in
 * milliseconds, can be changed by dragging the seek bar or through MyTimePickerDialog. Both routes
 * seek the player and refresh the hour, minute and second fields through handleShow. Apply and
 * cancel both stop the player before or while closing the sheet.
 */
package com.lanbera.bottomsheet;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanbera.R;
import com.lanbera.activity.AudioBrowserActivity;
import com.lanbera.comon.Utils;
import com.lanbera.custom_view.MyTimePickerDialog;
import com.lanbera.custom_view.TimePicker;
import com.lanbera.entities.FileEntity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class EditMusicBtSheetFragment extends BottomSheetDialogFragment implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, TextWatcher {
    /**
     * Apply closes the sheet and hands the current uri and startTime to the callback.
     */
    private Button btnApply;

    /**
     * Clip currently loaded; stays null when no argument or pick has supplied one, and Apply then
     * reports null.
     */
    private Uri uri;
    /**
     * Chosen start offset in milliseconds, used as seek bar progress and as the MediaPlayer seek
     * position.
     */
    private int startTime;

    private ImageView imMusic;
    private TextView tvTitle;
    private TextView tvDuration;
    private SeekBar seekBar;
    private TextView edHour;
    private TextView edMin;
    private TextView edSecond;
    private ImageButton imPlayPause;
    private Button btnCancel;
    private View llSetTime;

    /**
     * Clip length in milliseconds, read in onPrepared; it stays 0 until a clip has been prepared.
     */
    int duration;

    /**
     * The single active player; stopMusic releases it and sets it to null before a new one is
     * made.
     */
    private MediaPlayer mp;

    private CallBack callBack;

    /**
     * A null uri is left out of the bundle, so onViewCreated then loads nothing.
     */
    public static EditMusicBtSheetFragment newInstance(Uri uri, int start) {
        EditMusicBtSheetFragment fragment = new EditMusicBtSheetFragment();
        Bundle b = new Bundle();
        if (uri != null) {
            b.putString("ARG_AUDIO", uri.toString());
        }
        // The start offset is stored even without a uri but only read when a uri is present.
        b.putInt("ARG_TIME_START", start);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bt_sheet_edit_music, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        // Expand the bottom sheet fully once it has been laid out
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener on its first call keeps later layouts from forcing the
                // sheet open again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                FrameLayout bottomSheet = getDialog().findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet)
                        .setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });


        tvDuration = view.findViewById(R.id.tv_duration);
        imMusic = view.findViewById(R.id.im_music);
        tvTitle = view.findViewById(R.id.title3);
        btnApply = view.findViewById(R.id.btn_apply);
        seekBar = view.findViewById(R.id.seekbar);
        edHour = view.findViewById(R.id.ed_hours);
        edMin = view.findViewById(R.id.ed_min);
        edSecond = view.findViewById(R.id.ed_second);
        imPlayPause = view.findViewById(R.id.im_play);
        btnCancel = view.findViewById(R.id.btn_cancel);
        llSetTime = view.findViewById(R.id.ll_set_time);

        seekBar.setOnSeekBarChangeListener(this);

        edHour.setOnClickListener(this);
        edMin.setOnClickListener(this);
        edSecond.setOnClickListener(this);

        imMusic.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        imPlayPause.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        llSetTime.setOnClickListener(this);

        initMusic = false;

        // Arguments are expected to come from newInstance.
        Bundle bundle = getArguments();

        String path = bundle.getString("ARG_AUDIO");

        // Loading starts here only when a non-empty uri string was stored.
        if (path != null && !path.isEmpty()) {
            uri = Uri.parse(path);
            startTime = bundle.getInt("ARG_TIME_START");
            handleMusic(uri);
        }
    }


    private void initEditText() {
    }

    /**
     * Places the caret after the last character of the field.
     */
    void moveToEnd(EditText ed) {
        ed.setSelection(ed.getText().length());
    }


    /**
     * EasyPermissions calls this method again with request code 4 once the permission is granted,
     * so the picker opens without another tap.
     */
    @AfterPermissionGranted(4)
    private void methodRequiresTwoPermission() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            chooseMusic();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.music_permision),
                    4, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions run the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void chooseMusic() {
        Intent intent = new Intent(getActivity(), AudioBrowserActivity.class);
        // Request code 4 is matched again in onActivityResult.
        startActivityForResult(intent, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.d("EditMusicBtSheet", "EditMusicBtSheetFragment");
        // Only a successful pick from the browser with result data loads a new clip.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK && data != null) {
            FileEntity f = (FileEntity) data.getSerializableExtra("ARG_AUDIO");
            // The picked path must be non-empty and name an existing file; otherwise a toast asks
            // for another sound.
            if (f != null && !TextUtils.isEmpty(f.getPath()) && new File(f.getPath()).exists()) {
                uri = Uri.fromFile(new File(f.getPath()));
                initMusic = false;
                // A newly picked clip always starts from its beginning.
                startTime = 0;
                handleMusic(uri);
            } else {
                Toast.makeText(getActivity(), getString(R.string.Please_reget_sound_other),
                        Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Releases the player in either state and always leaves mp null, so calling it twice or with
     * no player does nothing.
     */
    void stopMusic() {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.pause();
                mp.stop();
                mp.release();
            } else {
                mp.release();
            }

        }
        mp = null;
    }

    /**
     * Any previous player is released first, so only one clip plays at a time. Preparation is
     * asynchronous: playback, duration and seek bar range are set only in onPrepared.
     */
    void handleMusic(Uri uri) {
        stopMusic();

        mp = new MediaPlayer();
        // Load errors are only printed; the new player stays assigned even if it failed to load.
        try {
            mp.setDataSource(getContext(), uri);
            mp.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // The title text keeps its previous value when no file name can be found.
        String title = Utils.getFileName(uri, getContext());
        if (title != null) {
            tvTitle.setText(title);
        }

        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // initMusic is true only while this callback runs, and during that time
                // onProgressChanged ignores the progress changes made here.
                if (initMusic) {
                    return;
                }
                initMusic = true;
                duration = mp.getDuration();
                seekBar.setMax(duration);
                // The posted setProgress runs after initMusic has been reset, so it passes through
                // onProgressChanged.
                seekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        seekBar.setProgress(startTime);
                    }
                });

                String durationDisplay = Utils.getTimeDisplayFromDuration(duration);
                tvDuration.setText(durationDisplay);
                initEditText();
                mp.seekTo(startTime);
                mp.start();
                handleShow(startTime);
                initMusic = false;
            }
        });

        // Every completed seek restarts playback and shows the pause icon, so moving the start
        // offset also resumes the clip.
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                Log.d("EditBtMusicFragment", "onSeekComplete() current pos : " + mp.getCurrentPosition());
                EditMusicBtSheetFragment.this.mp.start();
                imPlayPause.setImageResource(R.drawable.baseline_pause_white_24dp);
            }
        });


        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                imPlayPause.setImageResource(R.drawable.baseline_play_arrow_white_24dp);
            }
        });

    }

    /**
     * Splits a millisecond time into fields, e.g. 3,725,000 gives 1, 2 and 5, and clears
     * ignoreChange afterwards.
     */
    private void handleShow(int time) {
        long hour = getDurationHour(time);
        long min = getDurationMin(time);
        long second = getDurationSecond(time);
        if (hour >= 0) {
            edHour.setText("" + hour);
        }
        if (min >= 0) {
            edMin.setText("" + min);
        }

        edSecond.setText("" + second);
        ignoreChange = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_music:
                // Picking a clip goes through the permission check first.
                methodRequiresTwoPermission();
                break;
            case R.id.btn_apply:
                // dismiss stops the player before the result is delivered.
                dismiss();
                if (callBack != null) {
                    callBack.onResult(uri, startTime);
                }
                break;
            case R.id.btn_cancel:
                if (callBack != null) callBack.onCancel();
                dismiss();
                break;
            case R.id.im_play:
                playpause();
                break;
            case R.id.ed_hours:
            case R.id.ed_min:
            case R.id.ed_second:
            case R.id.ll_set_time:

                // The clip length sets the upper limit of the picker, e.g. a 3:00 clip gives 0, 3
                // and 0.
                int maxHour = (int) getDurationHour(duration);
                int maxMin = (int) getDurationMin(duration);
                int maxSecond = (int) getDurationSecond(duration);

                int initHour = (int) getDurationHour(startTime);
                int initMin = (int) getDurationMin(startTime);
                int initSecond = (int) getDurationSecond(startTime);

                Log.d("EditMusicBtSheet", "maxMin " + maxMin + " " + maxHour + " " + maxSecond);
                Log.d("EditMusicBtSheet", "initMin " + initMin);

                MyTimePickerDialog mTimePicker;
                mTimePicker = new MyTimePickerDialog(getContext(), 0, new MyTimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute, int second) {

                        // Whole hours, minutes and seconds become milliseconds: 0:01:30 gives
                        // 90,000.
                        int milis = selectedHour * 3600 * 1000 + selectedMinute * 60 * 1000 + second * 1000;

                        Log.e("EditMusicBtSheet", "duration " + duration + " " + startTime);

                        // A start at or after the end is rejected, e.g. choosing 0:03:00 for a
                        // 180,000 ms clip shows the toast.
                        if (duration <= milis) {
                            Toast.makeText(getActivity(), getString(R.string.start_time_not_correct), Toast.LENGTH_SHORT).show();
                        } else {
                            startTime = milis;
                            seekBar.setProgress(startTime);
                            seekTo(startTime);
                            handleShow(startTime);
                        }
                    }
                }, initHour, initMin, initSecond, true, maxHour, maxMin, maxSecond);
                mTimePicker.show();
                break;
        }

    }

    /**
     * Does nothing until a player exists; the icon tracks the new state.
     */
    void playpause() {
        if (mp == null) {
            return;
        }
        if (mp.isPlaying()) {
            mp.pause();
            imPlayPause.setImageResource(R.drawable.baseline_play_arrow_white_24dp);

        } else {
            // When the clip has reached its end, playback restarts from the start offset through
            // seekTo, and the seek completion listener then starts the player.
            if (mp.getCurrentPosition() == mp.getDuration()) {
                seekTo(startTime);
            } else {
                mp.start();
            }
            imPlayPause.setImageResource(R.drawable.baseline_pause_white_24dp);
        }
    }


    /**
     * Whole hours in a millisecond duration: 3,725,000 gives 1.
     */
    public long getDurationHour(long duration) {
        return TimeUnit.HOURS.toHours(
                TimeUnit.MILLISECONDS.toHours(duration));
    }

    /**
     * Minutes left after whole hours: 62 total minus 60 gives 2 for 3,725,000.
     */
    public long getDurationMin(long duration) {
        return TimeUnit.MILLISECONDS.toMinutes(duration) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration));
    }

    /**
     * Seconds left after whole minutes: 3725 minus 3720 gives 5 for 3,725,000.
     */
    public long getDurationSecond(long duration) {

        return TimeUnit.MILLISECONDS.toSeconds(duration) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration));
    }


    /**
     * The callback receives results from Apply and cancel events; without one, closing the sheet
     * only stops playback.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Skips text changes made by handleShow, so showing a time does not feed it back into the
        // seek bar.
        if (ignoreChange) {
            return;
        }

        handleTimeStart();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }


    /**
     * Reads the three time fields as hours, minutes and seconds, treating empty as 0, e.g. "1",
     * "2", "5" gives 3,725,000; a non-numeric field throws and is only printed.
     */
    private void handleTimeStart() {
        try {
            String strhour = edHour.getText().toString().trim();
            String strMin = edMin.getText().toString().trim();
            String strSecond = edSecond.getText().toString().trim();

            int hour = (strhour.isEmpty() ? 0 : Integer.parseInt(strhour));
            int min = (strMin.isEmpty() ? 0 : Integer.parseInt(strMin));
            int second = (strSecond.isEmpty() ? 0 : Integer.parseInt(strSecond));
            int milis = hour * 3600 * 1000 + min * 60 * 1000 + second * 1000;
            seekBar.setProgress(milis);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Set only while onPrepared runs, to mute onProgressChanged during setup.
     */
    boolean initMusic = false;

    /**
     * Set before handleShow updates the fields and cleared by handleShow itself.
     */
    boolean ignoreChange = false;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignored before a player exists or while onPrepared is running.
        if (!initMusic && mp != null) {
            ignoreChange = true;
            // Progress at or past the end is clamped to one second before the end: 180,000 on a
            // 180,000 ms clip gives 179,000.
            startTime = progress < duration ? progress : duration - 1000;
            seekTo(startTime);
            handleShow(startTime);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    private void disableEnaleEditText(EditText editText, boolean b) {
    }

    /**
     * A seek on a player in a state that cannot seek is logged and ignored.
     */
    private void seekTo(int position) {
        try {
            if (mp != null)
                mp.seekTo(position);
        } catch (IllegalStateException nse) {
            Log.d(getTag(), nse.getLocalizedMessage(), nse);
        }
    }

    /**
     * Loads the given clip at once, so the views must already exist; a null uri is ignored.
     */
    public void setUri(Uri uri) {
        if (uri != null) {
            this.uri = uri;
            handleMusic(uri);
        }
    }

    /**
     * onResult gets the clip and start in milliseconds from Apply; onCancel fires from the Cancel
     * button or when the dialog is cancelled.
     */
    public interface CallBack {
        void onResult(Uri uri, int start);

        void onCancel();
    }

    @Override
    public void dismiss() {
        // Stopping first ensures no audio continues after the sheet closes.
        stopMusic();
        super.dismiss();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Covers closing by back press or outside tap, which still notifies the callback.
        stopMusic();
        if (callBack != null) callBack.onCancel();
        super.onCancel(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mp != null && mp.isPlaying()) {
                mp.pause();
                imPlayPause.setImageResource(R.drawable.baseline_play_arrow_white_24dp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any existing player that is not playing is started, including one the user had
            // paused.
            if (mp != null && !mp.isPlaying()) {
                mp.start();
                imPlayPause.setImageResource(R.drawable.baseline_pause_white_24dp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the player when the fragment is destroyed; it is recreated only by a new
        // handleMusic call.
        stopMusic();
        super.onDestroy();
    }
}
