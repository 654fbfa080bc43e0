/*
 * Shows a user's profile: name, avatar, follower and following counts, rank, bio with clickable
 * links, a VIP badge and an achievements tab. The profile counts as the viewer's own when user_id
 * is "-1" or equals app.user_id; the own profile gets an edit entry and an avatar change button,
 * and any other profile gets a follow toggle sent through HttpZabanak. getProfile runs from
 * onCreate and on each pull-to-refresh, and its Volley response fills the views and hands the
 * achievements JSON to fragment_achievements. Changing the avatar runs pick image, then an
 * optional storage permission request, then a square crop, then setPick, which uploads the file as
 * multipart and shows the local image once progress reaches 100. The toolbar search button opens
 * or closes a bar whose results appear in a fragment_rank placed in a hidden frame.
 */
package com.tellatra.zabanak2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bachors.wordtospan.WordToSpan;
import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_profile extends AppCompatActivity{
    /**
     * Holds the picked image while storage permission is requested in onActivityResult;
     * onRequestPermissionsResult reads it to start cropping.
     */
    private Uri mCropImageUri;
    /**
     * Created only in searchBar when the bar opens, so the editor action and the searching branch
     * of searchBar depend on the bar having been opened first.
     */
    fragment_rank _fragment_search;
    ImageView btnSearch,btnImage,btnImageChange;
    /**
     * user_id comes from the intent, where "-1" means the viewer's own profile, and is compared as
     * text with app.user_id.
     */
    String user_id = "" , user = "" , image = "";
    EditText editText_search;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView txtUserName,txtFollower,txtFollowee,txtFollow,txtRank,txtVip,txtBio;
    ImageView imageProfile;
    /**
     * isNeworking is true while a getProfile request is pending; isFollow holds the server's
     * "followed" value and is replaced after a successful follow call.
     */
    boolean isNeworking=false,isFollow=false;
    /**
     * Created lazily by the first getProfile, reused by later refreshes, and stopped in onDestroy.
     */
    RequestQueue queue;
    ProgressBar progressBarUpload;
    ViewPager viewPager;
    private TabLayout tabLayout;
    ViewPagerAdapter adapter;
    fragment_achievements _fragment_achievements;

    @Override
    protected void onStart() {
        super.onStart();
        // On every return to the screen, the own profile rereads the name and bio from the
        // "setting" preferences, so values saved there appear without waiting for a network
        // reload.
        if ((user_id.equals("-1") || app.user_id.equals(""+user_id)) && txtUserName!=null)
        {
            SharedPreferences sh =getSharedPreferences("setting", Context.MODE_PRIVATE);
            txtUserName.setText(""+sh.getString("user" , "").toLowerCase());
            linkBuilderBio(sh.getString("bio",""));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(app.getTheme(getApplicationContext()));
        // getExtras() is dereferenced directly, so the launching intent must carry extras; the
        // defaults apply only to missing keys.
        user_id = getIntent().getExtras().getString("user_id" , "-1");
        // The name is lowercased here and again after loading; "-" is shown when the intent passes
        // no name.
        user = getIntent().getExtras().getString("user" , "-").toLowerCase();
        image = getIntent().getExtras().getString("image" , "");
        setContentView(R.layout.activity_profile);
        editText_search = findViewById(R.id.tool_bar_editText_search);
        btnSearch =findViewById(R.id.tool_bar_btnSearch);
        swipeRefreshLayout = findViewById(R.id.activity_profile_swipeRefreshLayout);
        RelativeLayout btnFriends = findViewById(R.id.activity_profile_btnFriends);
        txtFollow = (TextView) findViewById(R.id.activity_profile_txtFollow);
        txtUserName = (TextView) findViewById(R.id.activity_profile_txtUserName);
        btnImage = (ImageView) findViewById(R.id.activity_profile_btnFriendsImage);
        txtFollower =  (TextView) findViewById(R.id.activity_profile_txtFollower);
        txtFollowee = (TextView) findViewById(R.id.activity_profile_txtFolloweing);
        txtRank = (TextView) findViewById(R.id.activity_profile_txtRank);
        txtVip = (TextView) findViewById(R.id.activity_profile_txtVip);
        txtBio = (TextView) findViewById(R.id.activity_profile_txtBio);
        imageProfile = (ImageView) findViewById(R.id.activity_profile_imageProfile);
        btnImageChange = (ImageView)findViewById(R.id.activity_profile_btnImageChange);
        progressBarUpload =  findViewById(R.id.activity_profile_progressUpload);
        LinearLayout btnRank = findViewById(R.id.activity_profile_btnRank);
        LinearLayout btnFollow = findViewById(R.id.activity_profile_btnFolower);
        LinearLayout btnFollowing = findViewById(R.id.activity_profile_btnFollowing);

        // The upload bar, VIP badge, search bar and result frame stay hidden until an upload, a
        // long expiry or a search needs them.
        progressBarUpload.setVisibility(View.GONE);
        txtVip.setVisibility(View.GONE);
        editText_search.setVisibility(View.GONE);
        findViewById(R.id.activity_profile_frmSearch).setVisibility(View.GONE);

        viewPager = (ViewPager)findViewById(R.id.viewPager);
        tabLayout = (TabLayout)findViewById(R.id.tabs);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The name and image passed in the intent are shown at once, so the header is not empty
        // while getProfile runs.
        txtUserName.setText(""+user);
        Glide.with(getApplicationContext())
                .load(image)
                .transform(new CircleTransform(getApplicationContext()))
                .placeholder(R.drawable.ic_account_circle_profile_huge)
                .into(imageProfile);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {getProfile();}
        });
        btnImageChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {CropImage.startPickImageActivity(activity_profile.this);}
        });
        btnFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the own profile this button opens the edit screen; on anyone else's it
                // toggles following.
                if (user_id.equals("-1") || app.user_id.equals("" + user_id))
                {
                    startActivity(new Intent(activity_profile.this , activity_profile_change.class));
                }
                else
                {
                    // A loading icon stands in until a callback calls setFollowUi and replaces it.
                    btnImage.setImageResource(R.drawable.ic_person_load);
                    HttpZabanak httpZabanak = new HttpZabanak();
                    // The requested state is captured now, so the response applies exactly this
                    // value; with isFollow false the call asks for true, and success sets isFollow
                    // true and shows "Following".
                    final boolean targetFollow = !isFollow;
                    httpZabanak.follow(app.key , 0 , ""+user_id , targetFollow);
                    httpZabanak.setOnCallBack(new HttpZabanak.CallBack() {
                        @Override
                        public void onResponse(int status, int id, boolean followAndUnfollow) {
                            // Skips the update when the activity is closing, and runOnUiThread
                            // moves the view change to the main thread whatever thread the
                            // callback runs on.
                            if (!isFinishing())
                            {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isFollow = targetFollow;
                                        setFollowUi(isFollow);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(int id) {
                            if (!isFinishing())
                            {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {setFollowUi(isFollow);}
                                });
                            }
                        }
                    });
                }
            }
        });
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity_profile.this , activity_followeAndFollowing.class);
                intent.putExtra("user_id", user_id);
                // The follower button sends mode 1 and the following button sends mode 2, both for
                // the profile shown here.
                intent.putExtra("mode" , 1);
                startActivity(intent);
            }
        });
        btnFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity_profile.this , activity_followeAndFollowing.class);
                intent.putExtra("user_id", user_id);
                intent.putExtra("mode" , 2);
                startActivity(intent);
            }
        });

        // Only the own profile gets the edit label, the settings icon and the avatar change
        // button.
        if (user_id.equals("-1") || app.user_id.equals(""+user_id))
        {
            txtFollow.setText("Edit your profile");
            btnImage.setImageResource(R.drawable.ic_action_settings);
            btnImageChange.setVisibility(View.VISIBLE);
        }
        else
            btnImageChange.setVisibility(View.GONE);
        editText_search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The forward arrow means the button will search and the clear icon means it will
                // close the bar, matching the branches in searchBar.
                if (editText_search.getText().toString().length()>0)
                    btnSearch.setImageResource(R.drawable.ic_arrow_forward);
                else
                    btnSearch.setImageResource(R.drawable.ic_content_clear);
            }
            @Override public void afterTextChanged(Editable editable) { }
        });
        editText_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean res =false;
                // Only the keyboard's search action is handled; returning true consumes it, and
                // any other action falls through to default handling.
                if (i== EditorInfo.IME_ACTION_SEARCH)
                {
                    res = true;
                    findViewById(R.id.activity_profile_frmSearch).setVisibility(View.VISIBLE);
                    _fragment_search.search(editText_search.getText().toString());
                }
                return res;
            }
        });
        // The achievements tab is the single page; its userId is set before the page is added, and
        // getProfile later supplies the JSON and calls refresh.
        _fragment_achievements = new fragment_achievements();
        _fragment_achievements.userId = user_id;
        adapter.addFragment( _fragment_achievements, getString(R.string.achievement));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        getProfile();
    }
    @Override public void onBackPressed() {
        // With the search bar open, back clears the text so searchBar takes its empty-text branch
        // and closes the bar instead of leaving the screen.
        if (editText_search.getVisibility()==View.GONE)
        {
            super.onBackPressed();
            finish();
        }
        else
        {
            editText_search.setText("");
            searchBar();
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));}
    /**
     * Loads the profile with a GET and fills the header, follow state, VIP badge and achievements.
     * Any request still queued on the queue under this tag is cancelled first, so
     * repeated pull-to-refresh does not apply an older response.
     */
    public void getProfile()
    {
        // Starts the refresh spinner for both the automatic load and a manual refresh; the
        // response or error listener stops it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {swipeRefreshLayout.setRefreshing(true);}
        });
        isNeworking = true;
        if (queue != null) queue.cancelAll(activity_profile.class.getName());
        Map<String , String> params=new HashMap<>();
        params.put("key" , ""+app.key);
        params.put("user_id" , ""+user_id);
        // Sent with its own name as value, as a flag alongside the key and user_id.
        params.put("profile_user", "profile_user");
        getParms g = new getParms();
        // getParms turns the map into a query text that is appended directly to app.serverMain.
        String url = app.serverMain+g.getValue(params);
        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The busy flag and spinner are cleared before parsing, so they are reset
                        // even if the JSON turns out malformed.
                        isNeworking = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {swipeRefreshLayout.setRefreshing(false);}
                        });
                        // Any missing key or wrong type throws JSONException, which is only
                        // printed, so the views keep what they showed before.
                        try {
                            JSONObject json = new JSONObject(response);
                            int followerCount = json.getInt("followerCount");
                            int followingCount = json.getInt("followingCount");
                            isFollow = json.getBoolean("followed");
                            int rank =json.getJSONObject("rank").getInt("rank");
                            int point = json.getJSONObject("rank").getInt("point");
                            JSONObject jsonProfile = json.getJSONObject("Profile");
                            String user = jsonProfile.getString("user");
                            String name = jsonProfile.getString("name");
                            String bio = jsonProfile.getString("bio");
                            int expaired = jsonProfile.getInt("expaired");
                            String image = jsonProfile.getString("image_profile");
                            String jsonAchievement = jsonProfile.getString("achievement");

                            Glide.with(getApplicationContext())
                                    .load(image)
                                    .placeholder(R.drawable.ic_account_circle_profile_huge)
                                    .transform(new CircleTransform(getApplicationContext()))
                                    .into(imageProfile);
                            txtUserName.setText(""+user.toLowerCase());
                            txtRank.setText(""+rank);
                            txtFollowee.setText(""+followingCount);
                            txtFollower.setText(""+followerCount);
                            linkBuilderBio(bio);
                            // Called after isFollow has been reassigned from the server's value,
                            // so the button shows the server's state.
                            setFollowUi(isFollow);
                            _fragment_achievements.jsonAchievement = jsonAchievement;
                            _fragment_achievements.refresh();
                            // show the VIP badge when the expiry is more than five years away
                            int yars = (int) (((expaired*1000L) - System.currentTimeMillis()) / 31536000000L);
                            if (yars>5)
                                txtVip.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {e.printStackTrace();}
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                isNeworking = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity_profile.this, getString(R.string.problemNetPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
        // The tag must match the one passed to cancelAll here and in onDestroy, or those calls
        // would not reach this request.
        getRequest.setRetryPolicy(app.retry);
        getRequest.setTag(activity_profile.class.getName());
        if (queue == null) queue = Volley.newRequestQueue(getApplicationContext());
        queue.add(getRequest);
    }
    public void setFollowUi(boolean isFollow)
    {
        // Only another user's profile gets the follow label and icon; the own profile keeps "Edit
        // your profile" and the settings icon.
        if (!user_id.equals("-1") && !app.user_id.equals(""+user_id)) {
            if (isFollow)
            {
                txtFollow.setText("Following");
                btnImage.setImageResource(R.drawable.ic_person_green);
            }
            else
            {
                btnImage.setImageResource(R.drawable.ic_person_blue);
                txtFollow.setText("Follow");
            }
        }
    }
    public void searchBar()
    {
        // Three cases: a closed bar opens and attaches a new fragment_rank with modePage 4 and
        // user_id "-1"; an open bar with text searches; an open bar with empty text closes and
        // removes that fragment.
        if (editText_search.getVisibility()==View.GONE)
        {
            editText_search.setVisibility(View.VISIBLE);
            editText_search.requestFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText_search , InputMethodManager.SHOW_IMPLICIT);
            btnSearch.setImageResource(R.drawable.ic_content_clear);
            // Each opening makes a fresh fragment, and the closing branch removes it again, so
            // only one is attached at a time.
            _fragment_search = new fragment_rank();
            _fragment_search.modePage = 4;
            _fragment_search.user_id = "-1";
            getSupportFragmentManager().beginTransaction().add(R.id.activity_profile_frmSearch , _fragment_search).commit();
        }
        else
        {
            if (editText_search.getText().toString().length()>0)
            {
                findViewById(R.id.activity_profile_frmSearch).setVisibility(View.VISIBLE);
                _fragment_search.search(editText_search.getText().toString());
            }
            else
            {
                editText_search.setVisibility(View.GONE);
                btnSearch.setImageResource(R.drawable.ic_action_search);
                findViewById(R.id.activity_profile_frmSearch).setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction().remove(_fragment_search).commit();
            }
        }
    }
    public void setPick(final Uri imageUri)
    {
        progressBarUpload.setVisibility(View.VISIBLE);
        // The URI's path is used as a local file path for the upload body.
        File file = new File(imageUri.getPath());

        // Form fields: a constant "imageUploadProfile" flag, the app key, and the file under
        // "file" with its own file name.
        MultipartBody _multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("imageUploadProfile" , "imageUploadProfile")
                .addFormDataPart("key" , ""+app.key)
                .addFormDataPart("file" , file.getName(), RequestBody.create(MediaType.parse("multipart/form-data") , file))
                .build();
        upluad_file _Upluad_file = new upluad_file(app.serverMain);
        _Upluad_file.setMultipartBody(_multipartBody);
        _Upluad_file.upload();
        _Upluad_file.setOnProgress(new upluad_file.OnProgress() {
            @Override
            public void Progress(float progress) {
                // Progress is cut to an int, so only a value that reaches exactly 100 hides the
                // bar and shows the uploaded image.
                int i = (int) progress;
                if (i==100){
                    if (!isFinishing())
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBarUpload.setVisibility(View.GONE);
                                // The avatar is reloaded from the local cropped image rather than
                                // from the server.
                                Glide.with(getApplicationContext())
                                        .load(imageUri)
                                        .transform(new CircleTransform(getApplicationContext()))
                                        .into(imageProfile);
                            }
                        });
                    }
                }
            }
        });
        _Upluad_file.setOnFail(new upluad_file.OnFail() {
            @Override
            public void Fail() {
                // On failure only the progress bar is hidden; the avatar keeps its earlier image.
                if (!isFinishing())
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBarUpload.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the crop screen's result; a success uploads the cropped image, and an error
        // shows its message.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK)
            {
                Uri resultUri = result.getUri();
                setPick(resultUri);
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
            {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri))
            {
                // The URI is kept so cropping can resume from onRequestPermissionsResult once
                // permission is granted; below API 23 no request is made.
                mCropImageUri = imageUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},201);
            }
            else
                startCropImageActivity(imageUri);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode==2011)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                CropImage.startPickImageActivity(this);
            else
            {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
        // Runs for every permission result: when a picked image is waiting and the first
        // permission was granted it starts cropping, otherwise it shows the cancel message.
        if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startCropImageActivity(mCropImageUri);
        else
        {
            Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
        }
    }
    private void startCropImageActivity(Uri imageUri)
    {
        // Crops to a fixed 1:1 square of at least 250 by 250 pixels, and the result comes back
        // through onActivityResult.
        CropImage.activity(imageUri).setMinCropResultSize(250, 250).setFixAspectRatio(true).setAspectRatio(1, 1).start(this);
    }
    public void linkBuilderBio(String txt)
    {
        WordToSpan WTS = new WordToSpan();
        // Tags, links, phone numbers, mail addresses and mentions are all drawn in blue.
        WTS.setColorTAG(Color.BLUE);
        WTS.setColorURL(Color.BLUE);
        WTS.setColorPHONE(Color.BLUE);
        WTS.setColorMAIL(Color.BLUE);
        WTS.setColorMENTION(Color.BLUE);
        // Skips the work when the bio view is absent, since onStart can call this as well as the
        // profile response.
        if (txtBio!=null)
        {
            WTS.setUnderlineURL(true);
            WTS.setLink(txt , txtBio);

            WTS.setClickListener(new WordToSpan.ClickListener() {
                @Override
                public void onClick(String s, String s1) {
                    if (s.equals("url") || s.equals("mail"))
                    {
                        String link = s.equals("mail") ? (s1.startsWith("mailto:") ? s1 : "mailto:" + s1)
                                : (Uri.parse(s1).getScheme() == null ? "http://" + s1 : s1);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(""+link));
                        startActivity(browserIntent);
                    }
                }
            });
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending profile request so its callbacks do not touch views after destroy, and stops the queue.
        if (queue != null) { queue.cancelAll(activity_profile.class.getName()); queue.stop(); }
    }

    /**
     * Keeps pages and titles in two parallel lists that addFragment grows together, so one
     * position indexes both.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }
        @Override
        public int getCount() {
            return mFragmentList.size();
        }
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
