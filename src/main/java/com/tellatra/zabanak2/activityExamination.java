/*
 * Runs a flashcard session over the static arrayFlashCard list, with one ViewPager page per card
 * and the fragment class chosen by each card's mode. In speed mode a 200 ms timer started in
 * onStart measures time since startTime, reveals an unanswered card's answer shortly before
 * maxTime ends, and when the slot wraps advances the pager or opens a result screen.
 * onPageSelected restarts the slot, moves the select flag, and starts or stops card sounds. The
 * mode intent extra (0 or 1) picks which result screen is opened from the timer, the finish button
 * and the exit dialog.
 */
package com.tellatra.zabanak2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activityExamination extends AppCompatActivity {
	AppCompatImageView btnShow;
	ProgressBar progressBar;
	Button btnFinish;
	public static ViewPager mPager;
	pAdapter viewpageradapter;	
	
	/**
	 * Updated on every onPageScrolled callback to the left-hand visible page, not only when a page
	 * is selected.
	 */
	public static int pageSelected;
	/**
	 * Reset to false in onCreate; setScore sets it once the score reaches 8 and never clears it.
	 */
	public static boolean award=false;
	/**
	 * Must be filled before this activity starts; when it is empty, onCreate and onStart both call
	 * onBackPressed and finish.
	 */
	public static List<FlashCard> arrayFlashCard=new ArrayList<FlashCard>();
	/**
	 * Recomputed from the whole list by setScore rather than adjusted step by step.
	 */
	public static int score;
	public static TextView txtScore;
	public static TextView txtCounter;
	/**
	 * Start of the current card's time slot; reset in onCreate and on each page selection.
	 */
	public static long startTime;
	/**
	 * Holds the previous sec % maxTime. A new value below it means the cycle wrapped, so a full
	 * maxTime has passed.
	 */
	public static Long beforTime=-100L;
	/**
	 * Pager index the speed timer acts on; onPageSelected keeps it equal to the current item.
	 */
	public static int posationFragmentTimer = 0;
	AppCompatImageView imagViewZ;
	SQLiteDatabase db;
	boolean speedMode;
	boolean autoSoundPlay;
	boolean helpSwipe;
	boolean verb;
	
	
		
	/**
	 * Group id read from the group preference (default 1) and used to load the User_Flash
	 * settings.
	 */
	public static int user=1;
	public static boolean FirstTutorialFlashcard;
	
	User_Flash user_flash;
	/**
	 * Read from the mode extra: 0 leads to activityResult, 1 to activity_result_learn.
	 */
	int mode;
	
	//time
	Timer timer;
	TimerTask t;
	/**
	 * Only a default; onCreate replaces it with the user's lenghSpeedMode seconds times 1000, so
	 * 10 gives 10000 ms.
	 */
	long maxTime = 10000;
	/**
	 * The answer is revealed once less than this many ms remain; with maxTime 10000 that is after
	 * 8000 ms.
	 */
	long TimeStop= 2000;
	/**
	 * Makes the reveal happen once per slot; cleared when the slot wraps.
	 */
	boolean beforTimeShow=false;
	long sec = 0;
    FirebaseAnalytics mFirebaseAnalytics;	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// An empty session cannot be shown, so the screen leaves at once.
		if(arrayFlashCard.size()<=0){
			MainActivity.modeFirst=true;
			onBackPressed();
			finish();
		}
		
		// getExtras() is dereferenced directly, so the launching intent must carry these extras.
		speedMode=getIntent().getExtras().getBoolean("speedMode");
		autoSoundPlay=getIntent().getExtras().getBoolean("autoSoundPlay");
		
		// app.expiration is scaled from seconds to milliseconds; once it has passed, speed mode
		// and auto sound are forced off.
		if(System.currentTimeMillis()>=app.expiration*1000L)
		{
			autoSoundPlay=false;
			speedMode=false;			
		}
		
		if(speedMode)
		{			
			// A cancelled Timer cannot be reused, so every onStart builds a new one; onStop
			// cancels it.
			timer = new Timer();
			t = new TimerTask() {
				@Override
				public void run() {				

					runOnUiThread(new Runnable() {
						public void run() {
							sec = (System.currentTimeMillis() - startTime);
							// sec % maxTime is the position inside the current card's slot; with
							// maxTime 10000 and TimeStop 2000, a tick at sec 18300 gives 8300,
							// which is over 8000, so the reveal runs once.
							if (sec % maxTime > maxTime - TimeStop && !beforTimeShow) {
								beforTimeShow=true;
								// Modes 0 and 1 are the cards paged as fragmentExamination, the
								// class the fragment is cast to below.
								if (arrayFlashCard.get(posationFragmentTimer).mode==0 || arrayFlashCard.get(posationFragmentTimer).mode==1)
								{
									FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) mPager.getAdapter();
									// instantiateItem returns the fragment the adapter already
									// holds for that position, creating it through getItem only if
									// none exists.
									Fragment viewPagerFragment = (Fragment) mPager.getAdapter().instantiateItem(mPager,posationFragmentTimer);
									if (viewPagerFragment != null && viewPagerFragment.isAdded() && viewPagerFragment instanceof fragmentExamination)
									{
										final fragmentExamination oneFragment = (fragmentExamination) viewPagerFragment;
										// Acts only on cards whose status is still 0, the value
										// that neither setScore nor the exit count counts.
										if (oneFragment != null && arrayFlashCard.get(posationFragmentTimer).status == 0) {
											oneFragment.showAnswer();
											oneFragment.forget();
										}																	
									}									
								}								
							}
							// For example, beforTime 9900 and now 100 means a wrap, so the card's
							// time is up. A beforTime of -1 never matches, because the remainder
							// is at least 0; nor do two ticks that run late together and read the
							// same value.
							if (beforTime > sec % maxTime) {
								beforTimeShow=false;
								// On the last card the end of the slot ends the session: mode 0
								// closes this screen and opens activityResult, while mode 1 opens
								// activity_result_learn and leaves this screen in place.
								if (mPager.getCurrentItem() >= arrayFlashCard.size() - 1)
								{									
									if(mode==0){										
										finish();
										startActivity(new Intent(getApplicationContext(), activityResult.class));										
									}									
									
									if(mode==1){				
										startActivity(new Intent(getApplicationContext(), activity_result_learn.class));
									}									
									
								} 
								else {
									// Moving the pager fires onPageSelected, which restarts the
									// slot for the next card.
									mPager.setCurrentItem(posationFragmentTimer + 1);
								}							
							}
							// Stored so the next tick can detect the wrap.
							beforTime =sec % maxTime;
							
							// The bar's max is maxTime minus TimeStop, so during the last TimeStop
							// ms the progress is above max and the bar shows full.
							if(progressBar != null) {
								progressBar.setProgress((int) (sec % maxTime));
							}							
								
						}
					});
				}
			};			
			// First tick after 200 ms, then every 200 ms; each tick posts its work to the UI
			// thread because it touches views and the pager.
			timer.scheduleAtFixedRate(t, 200, 200);
		}		
	}
	
	@Override
	protected void onCreate(final Bundle arg0) {
		super.onCreate(arg0);		
		// Same guard as onStart, which runs after this.
		if(arrayFlashCard.size()<=0){
			MainActivity.modeFirst=true;
			onBackPressed();
			finish();
		}		
		
		award=false;
		// Analytics is logged only when a Firebase app is initialised; the event carries the card
		// count as a string.
		if (!FirebaseApp.getApps(this).isEmpty()) {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
			Bundle bundle = new Bundle();			
			bundle.putString("activityEx_start", "" + arrayFlashCard.size());
			mFirebaseAnalytics.logEvent("activity_examination", bundle);
		}

		mode=getIntent().getExtras().getInt("mode");		
		speedMode=getIntent().getExtras().getBoolean("speedMode");
		
		// These statics persist across sessions, so the timer state is reset for card 0 here.
		posationFragmentTimer=0;
		beforTime = -1L;
				
		setTheme(app.getTheme(getApplicationContext()));
		startTime = System.currentTimeMillis();		
		setContentView(R.layout.activity_examination);		
		
		PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
	    // Acquiring and releasing at once turns the screen on bright; ON_AFTER_RELEASE keeps it on
	    // briefly after the release.
	    PowerManager.WakeLock wakeLock = powerManager.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), "");
	    wakeLock.acquire();
	    wakeLock.release();
		
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);		
		
		Drawable icon = ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_editor_mode_edit);
		toolbar.setOverflowIcon(icon);
							
		txtCounter=(TextView)toolbar.findViewById(R.id.activity_examination_txtCounter);
		btnShow=(AppCompatImageView)toolbar.findViewById(R.id.activity_examination_btnShow);
		imagViewZ=(AppCompatImageView)toolbar.findViewById(R.id.activity_examination_image);		
		TextView txtLevel=(TextView)toolbar.findViewById(R.id.activity_examination_txtLevel);
		txtScore=(TextView)toolbar.findViewById(R.id.activity_examination_txtScore);
		txtLevel.setText(getString(R.string.level)+" "+MainActivity.level);

		txtCounter.setText("1 / "+arrayFlashCard.size());		
		progressBar=(ProgressBar)findViewById(R.id.activity_examination_progressBar);
		btnFinish=(Button)findViewById(R.id.activity_examination_btnFinish);
		final CardView cardview=(CardView)findViewById(R.id.activity_examination_cardView);
		
		if(speedMode)
		{
			progressBar.setVisibility(ProgressBar.VISIBLE);			
		}
		else
		{
			progressBar.setVisibility(ProgressBar.GONE);
		}
		

		if(mode==0)
		{
			btnFinish.setVisibility(Button.GONE);
		}
		// In mode 1 the finish button appears only on the last card, and a one-card session starts
		// on its last card.
		if (mode == 1) {
			if (arrayFlashCard.size() == 1) {
				btnFinish.setVisibility(Button.VISIBLE);
			} 
			else 
			{
				btnFinish.setVisibility(Button.GONE);
			}
		}		
				
		db=((AnalyticsApplication) getApplication()).sq;
		
		// The setting preferences hold the tutorial flags and the user group read below.
		final SharedPreferences sh = getSharedPreferences("setting", 0);
		FirstTutorialFlashcard=sh.getBoolean("FirstTutorialFlashcard", true);
		// While true, reaching the second card shows the gesture dialog once.
		helpSwipe=sh.getBoolean("helpSwipe", true);
		user=sh.getInt("group", 1);
		
		user_flash=dbMain.getUser(user,getApplicationContext());		
		// lenghSpeedMode is in seconds; 10 becomes 10000 ms.
		maxTime=user_flash.lenghSpeedMode*1000;		
		
		if (arrayFlashCard!=null && arrayFlashCard.size()>0)
		{
			// The first card starts selected; onPageSelected moves the flag afterwards.
			arrayFlashCard.get(0).select=true;
		}		
		
		mPager = (ViewPager) findViewById(R.id.pager);
		FragmentManager fm=getSupportFragmentManager();
		viewpageradapter=new pAdapter(fm);		
				
		// Opens the mode's result screen without finishing this one.
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {				
				if(mode==0)
				{
					startActivity(new Intent(getApplicationContext(),activityResult.class));					
				}
				if(mode==1)
				{
					startActivity(new Intent(getApplicationContext(),activity_result_learn.class));
				}	
			}			
		});
		
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
			{	
				if(!isFinishing()){
					pageSelected=position;					
					// The counter is 1-based, so position 0 shows "1 / n".
					txtCounter.setText(((position)+1)+" / "+arrayFlashCard.size());
				}								
			}
			@Override
			public void onPageSelected(int position) 
			{	
				if(!isFinishing()){					
					// Reaching the second card while helpSwipe is true shows the gesture dialog
					// after 500 ms and saves the flag as false, so later sessions skip it.
					if(position==1 && helpSwipe)
					{
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {						
							@Override
							public void run() {
								SharedPreferences.Editor shE=sh.edit();
								shE.putBoolean("helpSwipe", false);
								shE.commit();
								helpSwipe=false;
								new dialog_gesture(activityExamination.this).show();
							}
						}, 500);
					}
					
					if(mode==1)
					{
						if((position+1)==arrayFlashCard.size())
						{
							btnFinish.setVisibility(Button.VISIBLE);
						}
						else
						{
							btnFinish.setVisibility(Button.GONE);
						}
					}
					
					// Remembered so the sound of the card being left can be stopped below.
					int previousPosition=posationFragmentTimer;
					posationFragmentTimer=mPager.getCurrentItem();
					// A new card gets a fresh slot: elapsed time restarts at zero, and beforTime
					// -1 keeps the next tick from counting as a wrap.
					startTime = System.currentTimeMillis();	
					beforTime=-1L;
					sec=0;	
					
					// Exactly one card, the selected one, keeps select set to true.
					for(int i=0;i<arrayFlashCard.size();i++)
					{						
						if(position==i)
						{
							arrayFlashCard.get(i).select=true;
						}
						else
						{
							arrayFlashCard.get(i).select=false;
						}
					}
													
					// Sound control is skipped entirely once app.expiration has passed.
					if(System.currentTimeMillis()<app.expiration*1000L)
					{
						if(autoSoundPlay){
							autoPlaye(posationFragmentTimer);
						}
						// This stops the previous card's sound.
						stopSound(previousPosition);
					}
								
				}			
			}			
			@Override
			public void onPageScrollStateChanged(int state) 
			{					
			}
		});

		 // One listener shared by the image and the show button toggles the card view, with the
		 // slide field holding which way the next click goes.
		 View.OnClickListener click=new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(slide)
				{
					YoYo.with(Techniques.SlideOutRight).duration(500L).playOn(cardview);		
				}
				else
				{
					cardview.setVisibility(View.VISIBLE);
					YoYo.with(Techniques.SlideInRight).duration(300L).playOn(cardview);	
				}
				
				slide=!slide?true:false;				
			}
		};
		
		imagViewZ.setOnClickListener(click);	
		
		btnShow.setOnClickListener(click);
		
		mPager.setAdapter(viewpageradapter);
		
		// With maxTime 10000 and TimeStop 2000 the bar fills at 8000 ms, when the answer is
		// revealed.
		progressBar.setMax((int)maxTime-(int)TimeStop);

		if(!isFinishing()){

			Handler handler = new Handler();
			// The delay lets the first page's fragment be attached, since autoPlaye skips a
			// fragment that is not yet added.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (autoSoundPlay) {
						autoPlaye(0);
					}
				}
			}, 700);
		}
		
		
	}
		
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The timer exists only when speedMode was true in onStart, and the same flag guards the
		// cancel here.
		if(speedMode)
		{
			timer.cancel();
			timer.purge();
		}			
	}
	
	/**
	 * Plays the query sound of the card at pos after 350 ms, only for an added fragmentExamination
	 * whose card status is 0; the finishing check is repeated when the delay ends.
	 */
	public void autoPlaye(final int pos)
	{				
		runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				Fragment viewPagerFragment = (Fragment) mPager.getAdapter().instantiateItem(mPager,pos);
				if (viewPagerFragment != null && viewPagerFragment.isAdded() && viewPagerFragment instanceof fragmentExamination)
				{
					final fragmentExamination oneFragment = ( fragmentExamination)viewPagerFragment;
					if (!isFinishing() && oneFragment!=null && arrayFlashCard.get(pos).status == 0 ) {						
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {						
							@Override
							public void run() {
								if(!isFinishing() && oneFragment!=null)
								oneFragment.playSoundQuery();
							}
						},350);						
					}					
				}											
			}
		});		
	}
	
	/**
	 * Stops playback on the card at pos 50 ms later under the same checks as autoPlaye; negative
	 * positions are ignored.
	 */
	public void stopSound(final int pos)
	{
		if(pos>=0){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					Log.e("loooooooooooooog", pos+"");
					
					Fragment viewPagerFragment = (Fragment) mPager.getAdapter().instantiateItem(mPager,pos);
					if (viewPagerFragment != null && viewPagerFragment.isAdded() && viewPagerFragment instanceof fragmentExamination)
					{
						final fragmentExamination oneFragment = ( fragmentExamination)viewPagerFragment;
						if (!isFinishing() && oneFragment!=null && arrayFlashCard.get(pos).status == 0 ) {						
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {						
								@Override
								public void run() {
									if(!isFinishing() && oneFragment!=null)
									oneFragment.stopPlaying();
								}
							},50);						
						}					
					}		
									
				}
			});
		}		
		
	}	
	
	/**
	 * Scores every card: status 1 adds 3, status 2 subtracts 1, others add nothing, so statuses 1,
	 * 2 and 0 give 2 XP. txtScore must already be set, which onCreate does.
	 */
	public static void setScore(boolean add,Activity act){		
		int _score=0;		
		for (int i = 0; i < arrayFlashCard.size(); i++) {			
			if (arrayFlashCard.get(i).status == 1) {
				_score += 3;
			}else if (arrayFlashCard.get(i).status == 2) {
				_score -= 1;
			}			
		}
		
		score = _score;
		
		// 8 XP or more sets award.
		if(score>=8)
		{
			if (!award)
			{	
				award=true;
			}
		}
		
		txtScore.setText(score+" XP");			
	}
	
	@Override
	public void onBackPressed() {		
		new AlertDialog.Builder(this).
				setTitle(getString(R.string.exits)).setMessage(getString(R.string.wantToReturnMain))
				.setPositiveButton(getString(R.string.NoContinue), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}					
				}).setNegativeButton(getString(R.string.saveAndExit), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
					{						
						// Counts cards with status 1, 2 or 3; if any exists the mode's result
						// screen opens, otherwise MainActivity does.
						int count=0;
						for (int i = 0; i < arrayFlashCard.size(); i++) {
							switch (arrayFlashCard.get(i).status){
							case 1:
								count++;
								break;
							case 2:
								count++;
								break;
							case 3:
								count++;
								break;
							}
						}
						
						if(count!=0)
						{
							if(mode==0){
								startActivity(new Intent(getApplicationContext(),activityResult.class));
								finish();
							}
							
							if(mode==1){
								startActivity(new Intent(getApplicationContext(),activity_result_learn.class));
								finish();
							}							
						}
						else
						{
							startActivity(new Intent(getApplicationContext(),MainActivity.class));
							finish();
						}
						
					}
				}).show();
	}
	
	/**
	 * False means the next click slides the card view in; true means it slides out.
	 */
	boolean slide=false;
	
	/**
	 * Builds pages on demand from arrayFlashCard: modes 2 and 3 use fragmentExamination2, 0 and 1
	 * use fragmentExamination, 4 uses fragmentExaminationVerb, and any other mode yields null.
	 * Each fragment gets the session mode and its own index.
	 */
	public class pAdapter extends FragmentStatePagerAdapter
			 {
		public pAdapter(FragmentManager fm) 
		{
			super(fm);		
		}
		@Override
		public Fragment getItem(int arg0)			 
		{		
			Log.e("eeee", arg0+"");
			if (arrayFlashCard != null && arrayFlashCard.size()>0) {
				Fragment fragment;
				
				if(arrayFlashCard.get(arg0).mode==2 || arrayFlashCard.get(arg0).mode==3)				
				{
					fragment=new fragmentExamination2();
					((fragmentExamination2)fragment).mode=mode;					
					((fragmentExamination2)fragment).index=arg0;
				}
				else if(arrayFlashCard.get(arg0).mode==0 || arrayFlashCard.get(arg0).mode==1)
				{
					fragment=new fragmentExamination();
					((fragmentExamination)fragment).mode=mode;					
					((fragmentExamination)fragment).index=arg0;					
				}				
				else if(arrayFlashCard.get(arg0).mode==4)
				{
					fragment=new fragmentExaminationVerb();
					((fragmentExaminationVerb)fragment).mode=mode;					
					((fragmentExaminationVerb)fragment).index=arg0;					
				}
				else fragment=null;
				
				return fragment;				
			}			
			return null;
		}
		
		@Override
		public int getCount() {
			// The page count follows the list's current size.
			return arrayFlashCard.size();
		}						
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	

	/**
	 * Wrapping the base context lets the Calligraphy library apply its fonts to views this
	 * activity inflates.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

}
