/*
 * Shows a template's demo video and lets the user turn it into an intro. The user edits texts and
 * an image through an edit sheet, picks background music through a music sheet and an audio
 * browser, and sets mute, playback speed and export quality. All of these choices collect in one
 * shared IntroModel. PreviewExportAsynTask renders that model first as a preview, which replaces
 * the playing video, and later as the final export handed to ExportActivity. A separate
 * MediaPlayer plays the chosen music beside the muted video and is rebuilt whenever playback
 * starts. Export needs a rendered preview, and non-VIP users must be online and watch a rewarded
 * ad for some export types.
 */
package com.lanbera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import com.android.billingclient.api.SkuDetails;
import com.lanbera.activity.AudioBrowserActivity;
import com.lanbera.adapter.CustomArrayAdapter;
import com.lanbera.bottomsheet.EditBtSheetFragment;
import com.lanbera.bottomsheet.EditMusicBtSheetFragment;
import com.lanbera.bottomsheet.ProgessDialogFragment;
import com.lanbera.comon.Utils;
import com.lanbera.core.PreviewExportAsynTask;
import com.lanbera.custom_view.Player;
import com.lanbera.dialog.ConfirmDialog;
import com.lanbera.dialog.ExportDialog;
import com.lanbera.dialog.VipDialog;
import com.lanbera.entities.FileEntity;
import com.lanbera.helper.TextHelper;
import com.lanbera.models.IntroModel;
import com.lanbera.models.RemoteModel;
import com.lanbera.models.TextModel;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class DetailActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Latest music sheet, kept so that audio picked in the audio browser (request 2) can be pushed
     * into it, or the sheet dismissed on cancel.
     */
    EditMusicBtSheetFragment btEditMusic;

    /**
     * Stops sheets from stacking: showEdit and showMusicEditor return early while this is true,
     * and sheet callbacks and onActivityResult reset it.
     */
    boolean showBtSheet = false;
    boolean chooseMusic = false;
    boolean mute = false;
    /**
     * Current playback rate, mirrored into intro.speed; the default 1.0 matches spinner index 5.
     */
    float speed = 1.0f;
    /**
     * Set once an export finishes rendering, so that a 1001 result from ExportActivity is passed
     * on to this screen's caller.
     */
    private boolean isExport = false;
    /**
     * Export quality from the radio group: 0 for the optimal-size option, 1 for highest quality.
     * It is copied into intro before every preview and every export.
     */
    private int quality = 0;
    private EditText edText1, edText2;
    private RadioGroup radioQuality;
    private View imReplay, vBg;
    private ConfirmDialog dialog;
    ImageView imOrigin;
    RelativeLayout adMobView;
    ImageView imEditMusic, imRemoveMusic;
    View llSound, llSpeed;
    ImageView imSound, imSpeed;
    TextView tvMusic, tvSound, tvSpeed;
    Player videoView;
    Button btnVip;
    ImageView imageVip;

    /**
     * Music picked for the sheet; while it is null, chooseMusic opens the sheet empty. intro.music
     * holds the value that is actually played and rendered.
     */
    private Uri uriMusic;
    /**
     * Music player running beside the muted video; handleMusic rebuilds it, and stopMusic releases
     * it and sets it to null.
     */
    private MediaPlayer mp;
    /**
     * Single model shared by all controls and handed to both the preview task and the export task.
     */
    private IntroModel intro;

    RemoteModel remoteModel;
    TextHelper textHelper;
    private AppCompatSpinner spSpeed;
    /**
     * Raw list of Float speeds shown by the spinner; the selection listener reads entries back
     * with a cast.
     */
    private List speedList;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        ImageButton btnBack = findViewById(R.id.btn_back);
        btnVip = findViewById(R.id.btn_vip);
        imageVip = findViewById(R.id.imageVip);

        imEditMusic = findViewById(R.id.im_edit_music);
        imRemoveMusic = findViewById(R.id.im_remove_music);
        imOrigin = findViewById(R.id.im_origin);
        tvMusic = findViewById(R.id.tv_music);
        tvSound = findViewById(R.id.tv_sound);
        tvSpeed = findViewById(R.id.tv_speed);
        imSound = findViewById(R.id.im_sound);
        imSpeed = findViewById(R.id.im_speed);


        llSound = findViewById(R.id.ll_sound);
        llSpeed = findViewById(R.id.ll_speed);
        imReplay = findViewById(R.id.im_replay);
        vBg = findViewById(R.id.v_bg);
        imReplay.setVisibility(View.GONE);
        vBg.setVisibility(View.GONE);
        View llEd = findViewById(R.id.ll_ed);
        View addMusic = findViewById(R.id.add_music);
        Button btnExport = findViewById(R.id.btn_export);
        View llText = findViewById(R.id.ll_text);
        View vText1 = findViewById(R.id.v_text1);
        View vText2 = findViewById(R.id.v_text2);
        edText1 = findViewById(R.id.tv_text);
        edText2 = findViewById(R.id.tv_text2);
        videoView = findViewById(R.id.video_view);
        videoView.setVisibility(View.VISIBLE);

        spSpeed = findViewById(R.id.spinner);
        // Sixteen rates from 0.5x to 2.0x in steps of 0.1. Index 5 is 1.0, which is why the
        // spinner starts at selection 5.
        Float[] range = new Float[]{0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f, 1.1f, 1.2f, 1.3f, 1.4f, 1.5f, 1.6f, 1.7f, 1.8f, 1.9f, 2.0f};
        speedList = new ArrayList<>(Arrays.asList(range));

        intro = new IntroModel();
        dialog = new ConfirmDialog(DetailActivity.this);

        ArrayAdapter<String> adapter = new CustomArrayAdapter(DetailActivity.this, R.layout.simple_spinner_item, speedList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpeed.setAdapter(adapter);
        spSpeed.setSelection(5, false);
        spSpeed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: position 7 gives 1.2f, so the label reads "Speed 1.2x"; position 5
                // gives 1.0f and the label reads "Normal". Each selection restarts playback so
                // that the new rate and the music take effect.
                speed = (Float) speedList.get(position);

                tvSpeed.setText(speed == 1 ? "Normal" : "Speed " + speed + "x");
                intro.speed = speed;
                playVideo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        radioQuality = findViewById(R.id.radio_Quality);
        radioQuality.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id that matches neither option leaves quality unchanged.
                if (checkedId == R.id.ra_otimalSize) {
                    quality = 0;
                } else if (checkedId == R.id.ra_highestQuality) {
                    quality = 1;
                }
            }
        });

        // The speed control is shown only on API 23 and later; on older versions the row is
        // hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            llSpeed.setVisibility(View.VISIBLE);
        } else {
            llSpeed.setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        // The template description arrives as a JSON string. Gson parses it into the RemoteModel
        // that the preview, the export dialog and the demo video all read.
        String remote = intent.getStringExtra("EXTRA_REMOTE");
        if (!TextUtils.isEmpty(remote)) {
            Gson gson = new Gson();
            remoteModel = gson.fromJson(remote, RemoteModel.class);
        }
        intro.model = remoteModel;
        List<TextModel> text = remoteModel.text;

        // Default texts are taken only when the template defines exactly two; any other count
        // leaves the IntroModel defaults as they were.
        if (text != null && text.size() == 2) {
            intro.textDefault1 = text.get(0);
            intro.textDefault2 = text.get(1);
        }

        // Fills both text fields from the template defaults before any editing.
        textHelper = new TextHelper(intro.textDefault1, intro.textDefault2, edText1, edText2, getApplicationContext());
        textHelper.setDefault();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Here mp is the video player's own MediaPlayer, not the music field. Music is
                // stopped only when that player reports it is no longer playing.
                if (!mp.isPlaying()) {
                    stopMusic();
                }

                // The replay overlay lets the user restart playback, which goes through playVideo.
                imReplay.setVisibility(View.VISIBLE);
                vBg.setVisibility(View.VISIBLE);
            }
        });


        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Speed, mute and music are applied when the first frame renders. A newly loaded
                // video, such as a freshly rendered preview, therefore picks up the current
                // settings.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    playNewVideo();
                    return true;
                }
                return false;
            }
        });

        Log.e("cmdCreatePreview", "demoVideo: " + remoteModel.demoVideo + "demoVideo: " + remoteModel.baseVideo);

        // The demo video shows until a preview is rendered; the replay overlay is visible so that
        // the user starts playback.
        videoView.setVideoURI(remoteModel.uriDemo(getApplicationContext()));
        videoView.requestFocus();
        imReplay.setVisibility(View.VISIBLE);

        imOrigin.setOnClickListener(this);
        llEd.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        addMusic.setOnClickListener(this);
        btnVip.setOnClickListener(this);
        btnExport.setOnClickListener(this);
        llText.setOnClickListener(this);
        imEditMusic.setOnClickListener(this);
        imRemoveMusic.setOnClickListener(this);
        vText1.setOnClickListener(this);
        vText2.setOnClickListener(this);
        llSound.setOnClickListener(this);
        llSpeed.setOnClickListener(this);
        imReplay.setOnClickListener(this);
        tvMusic.setOnClickListener(this);
        adMobView = findViewById(R.id.adMobView);
        // Billing data and the helper are set up before setUpView, which shows or hides the ads
        // and the VIP button from the current purchase state.
        initDataSku();
        initIapHelper();
        setUpView();

    }

    @Override
    public void onClick(View v) {
        // Taps on the texts, the image or the edit row all pass the read/write storage check
        // before the edit sheet opens; music taps need read permission only.
        switch (v.getId()) {
            case R.id.btn_export:
                handleExport();
                break;
            case R.id.v_text1:
            case R.id.v_text2:
            case R.id.ll_ed:
            case R.id.im_origin:
                methodRequiresTwoPermissionEdit();
                break;

            case R.id.add_music:
            case R.id.tv_music:
                methodRequiresTwoPermission();
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_vip:
                // The purchase is launched from the dialog's callback; the new paid state comes
                // back later through checkViewWhenPaid.
                new VipDialog(DetailActivity.this, skuDetails, new VipDialog.BuyVipPackageDialogListener() {
                    @Override
                    public void setUpBilling(SkuDetails skuDetails) {
                        launchIAP();
                    }
                }).show();
                break;
            case R.id.im_edit_music:
                methodRequiresTwoPermission();
                break;
            case R.id.im_remove_music:
                dialog.show(getString(R.string.confirm), getString(R.string.do_you_want_to_delete), getString(R.string.yes));
                dialog.setListener(new ConfirmDialog.onListener() {
                    @Override
                    public void onYes() {
                        // Removing music clears it from the shared model, so later playback,
                        // previews and exports run without it. The start offset is also reset to
                        // 0.
                        stopMusic();
                        intro.music = null;
                        uriMusic = null;
                        intro.timeStartMusic = 0;
                        tvMusic.setText(getString(R.string.no_music));
                        imRemoveMusic.setVisibility(View.GONE);
                        imEditMusic.setVisibility(View.GONE);
                    }
                });
                break;
            case R.id.im_replay:
                playVideo();
                break;
            case R.id.ll_sound:
                muteClick();
                break;
            case R.id.ll_speed:
                spSpeed.performClick();
                break;
        }
    }

    /**
     * EasyPermissions runs this method again after the user grants request 3.
     */
    @AfterPermissionGranted(3)
    private void methodRequiresTwoPermissionEdit() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getApplicationContext(), perms)) {
            showEdit();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.photo_permision),
                    3, perms);
        }
    }

    /**
     * Opens the music sheet either empty (isNewMusic) or preloaded with the current intro.music
     * and the start offset that handleMusic later seeks to.
     */
    private void showMusicEditor(boolean isNewMusic) {
        Log.d("DetailActivity", "showBtSheet" + showBtSheet);
        if (showBtSheet)
            return;
        showBtSheet = true;
        if (isNewMusic)
            btEditMusic = EditMusicBtSheetFragment.newInstance(null, 0);
        else
            btEditMusic = EditMusicBtSheetFragment.newInstance(intro.music, intro.timeStartMusic);
        btEditMusic.setCancelable(false);
        btEditMusic.show(getSupportFragmentManager(), "Bottom Sheet Dialog Fragment Edit music");
        btEditMusic.setCallBack(new EditMusicBtSheetFragment.CallBack() {
            @Override
            public void onResult(Uri uri, int timeStartMusic) {
                showBtSheet = false;
                uriMusic = uri;
                intro.music = uri;
                intro.timeStartMusic = timeStartMusic;
                Log.e("timeStartMusic", "onResult: " + intro.timeStartMusic);
                if (uri != null) {
                    String fileName = Utils.getFileName(uri, getApplicationContext());
                    if (fileName != null)
                        tvMusic.setText(fileName);
                    imEditMusic.setVisibility(View.VISIBLE);
                    imRemoveMusic.setVisibility(View.VISIBLE);
                } else {
                    tvMusic.setText(getString(R.string.no_music));
                    imEditMusic.setVisibility(View.GONE);
                    imRemoveMusic.setVisibility(View.GONE);
                }
                playVideo();
            }

            @Override
            public void onCancel() {
                showBtSheet = false;
            }
        });

    }

    void showProgess() {
        ProgessDialogFragment progessDialogFragment = ProgessDialogFragment.newInstance();
        progessDialogFragment.show(getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
    }

    /**
     * Copies the on-screen texts into intro before the sheet opens, so the sheet starts from what
     * the user sees.
     */
    private void showEdit() {
        if (showBtSheet) return;
        showBtSheet = true;
        intro.text1 = edText1.getText().toString();
        intro.text2 = edText2.getText().toString();
        EditBtSheetFragment editBtSheetFragment = EditBtSheetFragment.newInstance(intro);
        editBtSheetFragment.setCancelable(false);
        editBtSheetFragment.show(getSupportFragmentManager(), "Bottom Sheet Dialog Fragment Edit");
        editBtSheetFragment.setCallBack(new EditBtSheetFragment.CallBack() {
            @Override
            public void onValue(IntroModel intro) {
                showBtSheet = false;
                // Edited values are merged into the activity's own model instead of replacing it,
                // so speed, mute, music and quality are kept.
                DetailActivity.this.intro.updateText(intro);
                DetailActivity.this.intro.init(textHelper, edText1, edText2, imOrigin, getApplicationContext(), true);
                DetailActivity.this.intro.preview = true;
                DetailActivity.this.intro.quality = quality;
                // Pauses the current video while the preview renders.
                if (videoView != null && videoView.isPlaying())
                    videoView.pause();
                // A preview is rendered only when there is something to draw: an avatar image or a
                // non-empty first text.
                if (DetailActivity.this.intro.getAvartar(getApplicationContext()) != null || !TextUtils.isEmpty(DetailActivity.this.intro.text1)) {
                    showDialog("loading...");
                    PreviewExportAsynTask previewExportAsynTask = new PreviewExportAsynTask(DetailActivity.this);
                    previewExportAsynTask.setCallBack(new PreviewExportAsynTask.CallBack() {
                        @Override
                        public void onResult(String path) {
                            dismissDialog();
                            // A null path is ignored without a message. The result is applied only
                            // while intro.preview is still true; an export sets it to false, so a
                            // preview that finishes after an export has started does not replace
                            // the video.
                            if (path != null && DetailActivity.this.intro.preview) {
                                // An empty path or "ERROR" shows the storage-space warning. A good
                                // path becomes the playing video and, through previewVideoPath,
                                // allows export.
                                if (!TextUtils.isEmpty(path) && !path.equals("ERROR")) {

                                    DetailActivity.this.videoView.setVideoURI(Uri.parse(path));
                                    DetailActivity.this.intro.previewVideoPath = path;
                                    DetailActivity.this.videoView.start();
                                } else {
                                    new AlertDialog.Builder(mContext)
                                            .setTitle(R.string.notification)
                                            .setMessage(R.string.warming_space)
                                            .setCancelable(false)
                                            .setPositiveButton("OK", null)
                                            .setIcon(R.drawable.play)
                                            .show();
                                }
                            }
                        }
                    });
                    previewExportAsynTask.execute(DetailActivity.this.intro);
                }
            }

            @Override
            public void onCancel() {
                showBtSheet = false;
            }
        });
    }

    /**
     * EasyPermissions runs this method again once request 2 is granted.
     */
    @AfterPermissionGranted(2)
    private void methodRequiresTwoPermission() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getApplicationContext(), perms)) {
            chooseMusic();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.music_permision),
                    2, perms);
        }
    }

    /**
     * Any playing music is stopped first. When the model has no music, the audio browser also
     * opens (request 2), and its result fills the sheet that was just shown.
     */
    private void chooseMusic() {
        stopMusic();
        showMusicEditor(uriMusic == null);
        if (intro.music == null)
            startActivityForResult(new Intent(DetailActivity.this, AudioBrowserActivity.class), 2);

    }

    /**
     * Export needs a rendered preview; without previewVideoPath the user is told to edit first.
     */
    private void handleExport() {
        if (TextUtils.isEmpty(intro.previewVideoPath)) {
            Toast.makeText(this, getString(R.string.edit_you_style), Toast.LENGTH_SHORT).show();
        } else {

            boolean isVip = checkVip(mContext);
            Log.e("DetailTypeExport", "isVip : " + isVip);
            ExportDialog dialog = new ExportDialog(DetailActivity.this, remoteModel, isVip);
            dialog.setListener(new ExportDialog.onListener() {
                @Override
                public void onYes(int type, boolean isCutMusic) {
                    Log.d("DetailTypeExport", "type : " + type);
                    // Export settings go into the same model. Setting preview to false marks the
                    // next task run as an export and makes any pending preview result be ignored.
                    intro.typeExport = type;
                    intro.preview = false;
                    intro.quality = quality;
                    intro.cbCutMusic = isCutMusic;
                    // Example: a non-VIP user who picks type 2 while offline gets a connection
                    // warning and nothing is exported; if online, a rewarded ad is shown instead
                    // of exporting directly. Type 0, or any type for a VIP user, exports at once.
                    if (!isVip && (type == 1 || type == 2)) {
                        if (!Utils.isConnect(mContext)) {
                            new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.notification)
                                    .setMessage(R.string.check_connect)
                                    .setCancelable(false)
                                    .setPositiveButton("OK", null)
                                    .setIcon(R.drawable.lostinternet)
                                    .show();
                            return;
                        } else {
                            showRewardAds();
                        }
                    } else {
                        exportIntro();
                    }
                }
            });
            dialog.show();
        }
    }


    /**
     * Runs the base class's export step, then renders the export here.
     */
    @Override
    public void exportIntro() {
        super.exportIntro();
        exportIntroFunction();
    }

    /**
     * Runs the same task as the preview, but with intro.preview false. A non-null path opens
     * ExportActivity with request 1001; null shows the storage-space warning.
     */
    public void exportIntroFunction() {
        showDialog("loading...");
        PreviewExportAsynTask previewExportAsynTask = new PreviewExportAsynTask(DetailActivity.this);
        previewExportAsynTask.setCallBack(new PreviewExportAsynTask.CallBack() {
            @Override
            public void onResult(String pathExport) {
                dismissDialog();
                if (pathExport != null) {
                    isExport = true;
                    Intent intent = new Intent(DetailActivity.this, ExportActivity.class);
                    intent.putExtra("ARG_OBJECT", pathExport);
                    startActivityForResult(intent, 1001);

                } else {
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.notification)
                            .setMessage(R.string.warming_space)
                            .setCancelable(false)
                            .setPositiveButton("OK", null)
                            .setIcon(R.drawable.play)
                            .show();
                }
            }
        });
        previewExportAsynTask.execute(intro);

    }

    /**
     * Toggles the user's mute choice and stores it in intro, so exports and playNewVideo follow
     * it.
     */
    void muteClick() {
        mute = !mute;
        intro.mute = mute;
        if (mute) {
            videoView.mute();

            imSound.setImageResource(R.drawable.ic_sound_mute);
            tvSound.setText(getString(R.string.sound_off));
        } else {
            imSound.setImageResource(R.drawable.ic_sound_on);
            tvSound.setText(getString(R.string.sound_on));
            videoView.unmute();
        }
    }

    /**
     * Used whenever music plays, so the video's own sound does not mix with the music. mute() can
     * throw IllegalStateException, which is only logged; the icon and label are updated either
     * way.
     */
    void muteVideo() {
        intro.mute = true;
        try {
            videoView.mute();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        imSound.setImageResource(R.drawable.ic_sound_mute);
        tvSound.setText(getString(R.string.sound_off));
    }

    void unMuteVideo() {
        intro.mute = false;
        imSound.setImageResource(R.drawable.ic_sound_on);
        tvSound.setText(getString(R.string.sound_on));
        videoView.unmute();
    }

    /**
     * Runs on the first rendered frame. Unlike playVideo it does not call start, and when there is
     * no music it restores the user's mute choice.
     */
    void playNewVideo() {
        vBg.setVisibility(View.GONE);
        imReplay.setVisibility(View.GONE);
        try {
            videoView.setSpeed(intro.speed);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        if (intro.music != null) {
            muteVideo();
            handleMusic(intro.music);
        } else {
            if (intro.mute)
                muteVideo();
            else unMuteVideo();
        }
    }

    /**
     * Starts the video and, when music is set, restarts the music from timeStartMusic. Without
     * music the current mute state is left as it is.
     */
    void playVideo() {
        vBg.setVisibility(View.GONE);
        imReplay.setVisibility(View.GONE);
        try {
            // setSpeed may throw IllegalStateException when the player is not in a usable state;
            // the error is logged and start still runs.
            videoView.setSpeed(intro.speed);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        videoView.start();
        if (intro.music != null) {
            muteVideo();
            handleMusic(intro.music);
        }
    }


    void stopVideo() {
        if (videoView != null) {
            videoView.stopPlayback();
            Log.e("onBackPressed", "onBackPressed detail: vao day");
        }
    }

    /**
     * When no player exists it only sets the field to null, so it may be called repeatedly. A
     * playing player is paused and stopped before it is released.
     */
    void stopMusic() {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.pause();
                mp.stop();
                mp.release();
            } else mp.release();
        }
        mp = null;
    }

    /**
     * Each call replaces the previous player. Once prepared, the player seeks to
     * intro.timeStartMusic, and the seek-complete listener starts it, so playback begins at that
     * offset. Errors from setDataSource and prepareAsync are only logged.
     */
    void handleMusic(Uri uri) {
        stopMusic();
        mp = new MediaPlayer();
        try {
            mp.setDataSource(this, uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            mp.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.seekTo(intro.timeStartMusic);
                mediaPlayer.start();
            }
        });
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                mp.start();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

            }
        });

    }


    /**
     * Releases both players before finishing; back presses and the export result both use it.
     */
    public void finishDetailActivity() {
        stopVideo();
        stopMusic();
        finish();
    }

    @Override
    public void onBackPressed() {
        finishDetailActivity();
    }

    /**
     * Pauses both players and shows the replay overlay, so after returning the user taps to resume
     * through playVideo.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pauseVideo();
        pauseMusic();
        imReplay.setVisibility(View.VISIBLE);
        vBg.setVisibility(View.VISIBLE);
    }

    void pauseVideo() {
        if (videoView != null && videoView.isPlaying())
            videoView.pause();
    }

    void pauseMusic() {
        if (mp != null && mp.isPlaying()) {
            mp.pause();
        }
    }

    @Override
    protected void onResume() {
        // A rewarded ad is loaded on every resume so that one is ready when a non-VIP export asks
        // for it.
        loadRewardAd();
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ExportActivity returning 1001 closes this screen. The 1001 result is passed back to the
        // caller only when an export was started here. Execution continues past
        // finishDetailActivity(), so the later request-code checks still run.
        if (requestCode == 1001 && resultCode == 1001) {
            if (isExport)
                setResult(1001);
            finishDetailActivity();
        }
        Log.e("onActivityResult", "onActivityResult: DetailActivivy" + requestCode);
        // Every result clears the sheet guard, so a sheet left open while another activity ran no
        // longer blocks new ones.
        chooseMusic = false;
        showBtSheet = false;
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    FileEntity file = (FileEntity) data.getSerializableExtra("ARG_AUDIO");
                    // The picked file must have a path that exists on disk; otherwise the user is
                    // asked to pick another sound.
                    if (file == null || TextUtils.isEmpty(file.getPath()) || !(new File(file.getPath())).exists()) {
                        Toast.makeText(DetailActivity.this, getString(R.string.Please_reget_sound_other), Toast.LENGTH_SHORT).show();
                    } else {
                        // A new file starts at offset 0 and is handed to the open music sheet,
                        // which reports the final choice through its onResult.
                        uriMusic = Uri.fromFile(new File(file.getPath()));
                        intro.timeStartMusic = 0;
                        if (uriMusic != null && btEditMusic != null)
                            btEditMusic.setUri(uriMusic);
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Cancelling the browser also closes the empty music sheet.
                // dismissAllowingStateLoss is used because this callback can run before the
                // activity is resumed, when a normal dismiss can throw.
                if (btEditMusic != null)
                    btEditMusic.dismissAllowingStateLoss();

            }
        }

        // A request 3 result reopens the edit sheet; the guard was cleared above, so showEdit does
        // not return early.
        if (requestCode == 3) {
            showEdit();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called after a purchase so that the ads and the VIP button reflect the new state.
     */
    @Override
    public void checkViewWhenPaid() {
        super.checkViewWhenPaid();
        setUpView();

    }

    /**
     * VIP users see only the badge, with no banner or buy button. Other users get a smart banner
     * loaded into adMobView plus the buy button.
     */
    public void setUpView() {
        Log.e("onActivityResult", "onActivityResult: isVip" + checkVip(this));

        if (checkVip(this)) {
            adMobView.setVisibility(View.GONE);
            btnVip.setVisibility(View.GONE);
            imageVip.setVisibility(View.VISIBLE);
        } else {
            initAdsSmartBanner(adMobView);
            adMobView.setVisibility(View.VISIBLE);
            btnVip.setVisibility(View.VISIBLE);
            imageVip.setVisibility(View.GONE);
        }
    }

}
