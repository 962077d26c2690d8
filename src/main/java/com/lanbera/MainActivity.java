/*
 * Runs the app's main screen: a tabbed ViewPager whose adapter shares this activity's list of
 * RemoteModel entries, plus a banner ad, a contact dialog and an in-app review prompt. When a
 * connection exists, onCreate starts three Retrofit requests for videos, shape logos and fonts.
 * Each response caches its raw JSON to a file and merges in the bundled asset JSON; on any failure
 * the callback falls back to the assets plus the last cached file, and offline startup does the
 * same through loadLocal. Video entries enter list through insertRemote, which skips repeated
 * videoName values and refreshes the adapter, while shapes and fonts go to the DataStore
 * singleton. The VIP state read from the base class decides whether billing setup or the banner ad
 * runs, and a back press may pass through the review flow before the activity finishes.
 */
package com.lanbera;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanbera.adapter.SectionsPagerAdapter;
import com.lanbera.apiclient.ApiClient;
import com.lanbera.comon.Utils;
import com.lanbera.core.DataStore;
import com.lanbera.dialog.ContactDialog;
import com.lanbera.models.FontModel;
import com.lanbera.models.RemoteModel;
import com.lanbera.models.ShapeLogoModel;
import com.lanbera.utils.FileAppUtils;
import com.lanbera.utils.PreferenceUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Built over list in onCreate, so appending to that same list and calling notifyDataSetChanged
     * is how new entries reach the tabs.
     */
    private SectionsPagerAdapter adapter;
    /**
     * The adapter holds this exact instance, so it must be changed in place and never reassigned,
     * or the adapter would keep showing the old list.
     */
    private List<RemoteModel> list = new ArrayList<>();

    private ApiClient apiClient;
    RelativeLayout adMobView;
    TextView cooperateIntro;

    ReviewManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Created up front because askRate uses it when the user presses back.
        manager = ReviewManagerFactory.create(this);

        // Request code 1 matches the @AfterPermissionGranted(1) annotation, so the library can
        // call this method again once both permissions are granted.
        methodRequiresTwoPermission();
        // Must exist before loadLocal runs below, because insertRemote calls
        // adapter.notifyDataSetChanged synchronously on that path.
        adapter = new SectionsPagerAdapter(this, getSupportFragmentManager(), list);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        // Needs at least two tabs; the second one is shown first.
        tabs.getTabAt(1).select();
        apiClient = new ApiClient();
        Log.d("MainActivity",  "start check internet ");
        // When online, each request's callback does its own fallback to assets and cache, so
        // loadLocal is only needed when there is no connection; results arrive after onCreate
        // returns.
        if(Utils.isConnect(getApplicationContext())){
            Log.d("MainActivity",  "internet online");
            getFonts();
            getShapeLogos();
            getVideoRemote();
        } else {
            loadLocal();
        }
        // onBackPressed compares against this to see how long the screen has been open.
        openTime = new Date().getTime();

        adMobView =findViewById(R.id.adMobView);
        cooperateIntro =  findViewById(R.id.cooperate_intro);
        cooperateIntro.setOnClickListener(this);
        //check VipState
        Integer vipState = checkVipState(this);
        Log.e("MainActivity", "vipState " + vipState );
        // Only the unknown state starts the billing setup and only the normal state starts the
        // banner; a null or any other value does neither.
        if(vipState != null && vipState.equals(PreferenceUtil.STATE_UNKNOW)){
            initDataSku();
            initIapHelper();
        }

        if(vipState != null && vipState.equals(PreferenceUtil.STATE_NORMAL)){
            initAdsSmartBanner(adMobView);
        }

        Boolean notShow_askAgain= PreferenceUtil.getBooleanPreference(mContext, "CONTACT_NOT_SHOW_AGAIN", false);
        if(!notShow_askAgain){
           Long now =new Date().getTime();
           Long time_lastShow =  PreferenceUtil.getLongPreference(mContext, "ASK_NOT_SHOW_AGAIN", 0L);
           // show the contact dialog at most once every 5 days
           if(now - time_lastShow >= 432000000L){
               ContactDialog dialog = new ContactDialog(this);
               dialog.show();
               PreferenceUtil.setLongPreference(mContext, "ASK_NOT_SHOW_AGAIN", new Date().getTime());
           }
        }
    }


    /**
     * Assets go in before cache. Because insertRemote keeps the first entry for each videoName, an
     * asset video wins over a cached one with the same name.
     */
    void loadLocal(){
        loadVideoConfig();
        loadShapeLogosConfig();
        loadFontConfig();

        loadRemoteCache();
        loadShapeCache();
        loadFontCache();
    }

    /**
     * Reads the font JSON last saved by getFonts; nothing happens when no file exists or when it
     * parses to an empty list.
     */
    void loadFontCache(){
        String fontString = FileAppUtils.getFont(getApplicationContext());
        if(fontString != null){
            List<FontModel> fontModelList = new FontModel().fromString(fontString);
            if(!fontModelList.isEmpty()){
                setFontToLocal(fontModelList);
            }
        }
    }

    /**
     * Every bundled font is flagged asset = true and stored one at a time through setFont.
     */
    void loadFontConfig(){
        JSONArray _jsonArray =  Utils.loadJSONFromAsset(getApplicationContext(), "jsonfont");
        List<FontModel> fontModelList = new FontModel().fromJsonArray(_jsonArray);
        for( int i = 0; i < fontModelList.size(); i++)
        {
            FontModel _fontModel = fontModelList.get(i);
            _fontModel.asset = true;
            DataStore.getInstance().setFont(_fontModel);
        }
    }

    void loadVideoConfig(){
        JSONArray _jsonArray =  Utils.loadJSONFromAsset(getApplicationContext(), "jsonclient");
        // The second argument is true for asset JSON here and false for the network and cache JSON
        // elsewhere in this class.
        List<RemoteModel> remoteModellist = new RemoteModel().fromJsonArray(_jsonArray, true);
        insertRemote(remoteModellist);
    }

    void loadShapeLogosConfig(){
        JSONArray _jsonArray =  Utils.loadJSONFromAsset(getApplicationContext(), "jsonlogo");
        List<ShapeLogoModel> shapeLogoModelList = new ShapeLogoModel().fromJsonArray(_jsonArray);
        DataStore.getInstance().addShapeLogos(shapeLogoModelList);

    }
    //REMOTE
    private void getVideoRemote(){
        // On success, server entries are inserted before asset entries, so a server video wins
        // over an asset one with the same videoName. On every failure path, assets are loaded
        // before the cache instead.
        apiClient.getRemote().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response!=null && response.isSuccessful()){
                    try {
                        if(response.body() != null){
                            // string() reads the whole body once and can throw IOException, which
                            // lands in the catch below and takes the same fallback as a failed
                            // request.
                            String json = response.body().string();
                            // The raw server JSON is cached before parsing so that loadRemoteCache
                            // can parse it later.
                            saveRemoteJson(json);
                            List<RemoteModel> remoteModellist = new RemoteModel().fromString(json, false );
                            Log.d("MainActivity GetRemote", "" + remoteModellist.size());
                            insertRemote(remoteModellist);
                            loadVideoConfig(); //load config
                        }
                        else {
                            loadVideoConfig(); //load config
                            loadRemoteCache();
                        }
                    } catch (IOException e) {
                        loadVideoConfig(); //load config
                        loadRemoteCache();
                    }
                } else {
                    loadVideoConfig(); //load config
                    loadRemoteCache();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("TAG", "onFailure: "+t.toString() );
                loadVideoConfig(); //load config
                loadRemoteCache();
            }
        });
    }

    void saveShapeLogoJson(String json){
        // The save result is only logged, so a failed write goes unnoticed until the next offline
        // start finds no cache.
        Log.d("Dudv", "" + FileAppUtils.saveLogoShape(json, getApplicationContext()));
    }

    void loadShapeCache(){
        String logo = FileAppUtils.getLogo(getApplicationContext());
        if(logo != null){
            List<ShapeLogoModel> shapeLogoModelList= new ShapeLogoModel().fromString(logo);
            DataStore.getInstance().addShapeLogos(shapeLogoModelList);
        }
    }

    void saveRemoteJson(String json){
        Log.d("Dudv", "" + FileAppUtils.saveRemote(json, getApplicationContext()));
    }

    /**
     * Parses the file written by saveRemoteJson with the same false flag that the live response
     * uses.
     */
    void loadRemoteCache(){
        String remote = FileAppUtils.getRemote(getApplicationContext());
        if(remote != null){
            List<RemoteModel> remoteModellist = new RemoteModel().fromString(remote, false);
            insertRemote(remoteModellist);
        }
    }


    /**
     * Worked example: list holds [A, B] and listAdd is [B, C], so only C is appended, changed
     * becomes true and the adapter is notified once. A null or empty listAdd returns without
     * touching the adapter. Every incoming entry needs a non-null videoName, because equals is
     * called on it.
     */
    void insertRemote(List<RemoteModel> listAdd){
        if(listAdd == null || listAdd.size() == 0) return;
        boolean changed = false;
        for(int i = 0; i < listAdd.size(); i++){
            RemoteModel remoteModel = listAdd.get(i);
            boolean exists = false;
            // The scan keeps going after a match, since only whether any match exists matters.
            // Because list grows inside the outer loop, a repeated name within listAdd itself is
            // also dropped after its first occurrence.
            for(int j = 0; j < list.size(); j++){
                RemoteModel remoteModel1 = list.get(j);
                if(remoteModel.videoName.equals(remoteModel1.videoName)){
                    exists = true;
                }
            }
            if(exists == false){
                changed = true;
                list.add(remoteModel);
            }
        }
        if(changed )
            adapter.notifyDataSetChanged();
    }

    private void getFonts(){
        apiClient.getFonts().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response != null && response.isSuccessful()){
                    try {
                        if(response.body() != null){
                            // Unlike the video and shape flows, the bundled fonts are stored
                            // before the server fonts here.
                            loadFontConfig();
                            String json = response.body().string();
                            // The response is cached before parsing so that loadFontCache can
                            // rebuild the same list while offline.
                            FileAppUtils.saveFont(json, getApplicationContext());
                            List<FontModel> fontModelList = new FontModel().fromString(json);
                            if(!fontModelList.isEmpty()){
                                setFontToLocal(fontModelList);
                            }
                        }
                        else {
                            loadFontConfig();
                            loadFontCache();
                        }
                    } catch (IOException e) {
                        loadFontConfig();
                        loadFontCache();
                    }
                } else {
                    loadFontConfig();
                    loadFontCache();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("TAG", "onFailure: "+t.toString() );
                loadFontConfig();
                loadFontCache();
            }
        });
    }

    private void getShapeLogos(){
        apiClient.getShapeLogos().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response!=null && response.isSuccessful()){
                    try {
                        if(response.body() != null){
                            String json = response.body().string();
                            saveShapeLogoJson(json);
                            List<ShapeLogoModel> shapeLogoModelList = new ShapeLogoModel().fromString(json);
                            DataStore.getInstance().addShapeLogos(shapeLogoModelList);
                            // Server shapes are added before the bundled ones, matching the video
                            // flow; the failure paths load the cache first and the assets second.
                            loadShapeLogosConfig();
                        }
                        else {
                            loadShapeCache();
                            loadShapeLogosConfig();
                        }
                    } catch (IOException e) {
                        loadShapeCache();
                        loadShapeLogosConfig();
                    }
                } else {
                    loadShapeCache();
                    loadShapeLogosConfig();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("TAG", "onFailure: "+t.toString() );
                loadShapeCache();
                loadShapeLogosConfig();
            }
        });
    }

    private void setFontToLocal(List<FontModel> fontModelList){
        List<FontModel> fonts = DataStore.getInstance().getFonts(getApplicationContext());

        // When DataStore has no fonts yet, the incoming list is stored as a whole. Otherwise each
        // incoming font is copied into a new FontModel before it is passed to setFont.
        if(fonts.isEmpty()){
            DataStore.getInstance().setFonts(fontModelList);
        }
        else {
            for(int i =0 ; i< fontModelList.size(); i++){
                FontModel font = fontModelList.get(i);
                FontModel font1 = new FontModel(font.date, font.link, font.name, font.text, font.preview, font.countryCode, font.language, font.serverLink);
                for( int j = 0; j < fonts.size(); j++){
                    FontModel fontModel = fonts.get(j);
                    if(!font1.name.equalsIgnoreCase(fontModel.name)){
                        DataStore.getInstance().setFont(font1);
                    }
                }
            }

        }
    }

    /**
     * Refreshes every tab from the current list without fetching anything new.
     */
    public void notifyDownloaded(){
        adapter.notifyDataSetChanged();
    }

    @AfterPermissionGranted(1)
    private void methodRequiresTwoPermission() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(getApplicationContext(), perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.photo_permision), 1, perms);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any open dialog is dismissed whatever the result. Only request 1003 paired with result
        // 1001 refreshes the pager.
        dismissDialog();
        if(requestCode == 1003 && resultCode == 1001){
            Log.d("MainActiviy", "Reload l\u1ea1i fragment");
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void finishMainActivity(){
        finish();
    }

    @Override
    public void onBackPressed( ) {
        Long time_close = new Date().getTime();
        Long asked_rated = PreferenceUtil.getLongPreference(mContext, "ASK_RATE_TIME", 0L);
        // Worked example: the screen must have been open for at least 45000 ms, and the last
        // stored ask must be at least 864000000 ms (10 days) old. This product fits in an int.
        // With the default of 0, only the 45-second rule applies. Every path through askRate ends
        // in finishMainActivity, so back always closes the screen.
        if (openTime!= null && time_close - openTime >= 45 * 1000 && time_close - asked_rated >= 10 * 24 * 60 * 60 * 1000 ){
            askRate();
        }
        else
            finishMainActivity();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the banner's visibility follows VIP changes made while the
        // screen was in the background.
        initAdsFullFirstPage();
        setUpView();
        super.onResume();
    }

    public void askRate(){
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(MainActivity.this, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // review flow finished
                    PreferenceUtil.setLongPreference(mContext, "ASK_RATE_TIME", new Date().getTime());
                    finishMainActivity();
                });
                flow.addOnFailureListener(e -> {
                    // error launching review flow, close normally
                    finishMainActivity();
                });
            } else {
                // error requesting review, close normally
                finishMainActivity();
            }
        });
    }

    @Override
    public void checkViewWhenPaid() {
        // After a purchase, the base class handles its part first, then the banner is hidden for
        // VIP users or loaded for everyone else.
        super.checkViewWhenPaid();
        setUpViewLoadAds();
    }

    /**
     * This only toggles visibility and loads no ad; setUpViewLoadAds is the variant that loads
     * one.
     */
    public void setUpView(){
        if(checkVip(MainActivity.this) ){
            adMobView.setVisibility(View.GONE);
        }
        else {
            adMobView.setVisibility(View.VISIBLE);
        }
    }

    public void setUpViewLoadAds(){
        if(checkVip(MainActivity.this)){
            adMobView.setVisibility(View.GONE);
        }
        else {
            initAdsSmartBanner(adMobView);
        }
    }

    @Override
    public void onClick(View view) {
        // Opens the same dialog as the timed prompt in onCreate, ignoring the 5-day gap and
        // leaving ASK_NOT_SHOW_AGAIN unchanged.
        if(view.getId() == R.id.cooperate_intro){
            ContactDialog dialog= new ContactDialog(this);
            dialog.show();
        }
    }
}
