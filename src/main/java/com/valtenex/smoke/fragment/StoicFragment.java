/*
 * Main screen of a streak toward a goal, with its state kept in StoicPref keys such as start,
 * current, goal, degree and nofap_start. On first use, a dialog leads to GoalDialog; otherwise
 * setView animates a ring to the current percentage. When the animation ends, the description and
 * degree text are updated, and a reached goal records history, tweets and opens a congratulations
 * dialog that asks for a new goal. The continue button stores the current time and redraws. The
 * stop button records the failure and clears the prefs on a worker thread, then asks for a new
 * goal once that thread has finished.
 */
package com.valtenex.smoke.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valtenex.smoke.R;
import com.valtenex.smoke.lib.DateUtil;
import com.valtenex.smoke.lib.IntentFactory;
import com.valtenex.smoke.lib.NetworkUtil;
import com.valtenex.smoke.lib.NotificationCenter;
import com.valtenex.smoke.lib.ProgressAnimator;
import com.valtenex.smoke.lib.StoicDegreeDetail;
import com.valtenex.smoke.lib.StoicPref;
import com.valtenex.smoke.lib.TwitterClient;
import com.valtenex.smoke.lib.rank.RankApi;
import com.valtenex.smoke.storage.HistoryDao;
import com.valtenex.smoke.storage.HistoryDto;
import com.valtenex.smoke.storage.HistoryMigration;
import com.valtenex.smoke.view.AdMobWide;
import com.valtenex.smoke.view.AnimatorFinishListener;
import com.valtenex.smoke.view.CircularProgressbar;
import com.valtenex.smoke.view.CongratsDialog;
import com.valtenex.smoke.view.FirstStoicDialog;
import com.valtenex.smoke.view.GoalDialog;
import com.valtenex.smoke.widget.WidgetReceiver;

import java.util.Date;

public class StoicFragment extends Fragment {
	/**
	 * Created on the first getInstance call and returned by every later one.
	 */
	private static StoicFragment stoicFragment = null;

	/**
	 * setView resets this ring to 0 and animates it to the pref percentage; the stop flow animates
	 * it back to 0.
	 */
	private CircularProgressbar mHoloCircularProgressBar;

	private StoicPref stoicPref;
	private HistoryDao historyDao;
	private ProgressAnimator animator;
	private NotificationCenter notificationCenter;
	private TwitterClient twitterClient;
	private AdMobWide admobWide;

	/**
	 * TwitterClient receives this handler in onViewCreated, so setHandler has to be called before
	 * the view is created for the client to get it.
	 */
	private Handler handler;
	private View view;
	
	public StoicFragment(){
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public static StoicFragment getInstance(){
		if(stoicFragment == null){
			stoicFragment = new StoicFragment();
		}
		return stoicFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_stoic, container,false);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.view = view;
		
		mHoloCircularProgressBar = (CircularProgressbar) view.findViewById(R.id.circle);
		mHoloCircularProgressBar.setMarkerProgress(0.0f);
		mHoloCircularProgressBar.setProgress(0.0f);
		
		this.animator = new ProgressAnimator();
		this.stoicPref = new StoicPref(getActivity());
		this.historyDao = HistoryDao.getInstance(getActivity(), new HistoryMigration());
		this.notificationCenter = new NotificationCenter(getActivity());
		this.twitterClient = new TwitterClient(getActivity(), handler);
		this.admobWide = new AdMobWide(getActivity());
		
		// With no goal, setView is not run here; it runs only after the first dialog's onSet leads
		// through GoalDialog. Listeners are wired in both branches.
		if(!stoicPref.hasGoal()){
			FirstStoicDialog dialog = new FirstStoicDialog(getActivity(),
					new FirstStoicDialog.OnFirstStoicListener() {
						@Override
						public void onSet() {
							setGoal(view);
						}
					});
			dialog.show();
		}else{
			if(!stoicPref.hasNofapStart()){
				// Fall back to the start time when nofap_start is missing
				stoicPref.put("nofap_start", 
						stoicPref.get("start", System.currentTimeMillis()));
			}
			setView(view);
		}
		setListeners(view);
	}
	
	/**
	 * Once a goal is set, this redraws, schedules the NOTIFY_LATERS alarm, auto-tweets the goal (0
	 * if missing) and shows a warning dialog.
	 */
	private void setGoal(final View v){
		GoalDialog goalDialog = new GoalDialog(getActivity(),
			new GoalDialog.OnGoalSetListener() {
				@Override
				public void onSet() {
					setView(v);
					notificationCenter.setAlarm(NotificationCenter.NOTIFY_LATERS);
					twitterClient.autoTweet(getString(R.string.twitter_start,
							stoicPref.get("goal", 0L)));
					
					final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			        builder.setMessage(getString(R.string.installed_soon_play_warn));
			        builder.setPositiveButton(getString(R.string.ok), null);
			        builder.show();
				}
			});
		goalDialog.show();
	}
	
	private void setView(final View v){
		// Resetting to 0 makes each call animate from an empty ring up to the new percentage.
		mHoloCircularProgressBar.setProgress(0f);
		
		final int currentDay = stoicPref.getCurrentDay();
		((TextView)v.findViewById(R.id.main_current))
			.setText(getActivity().getString(R.string.main_current, currentDay));

		// Read once before the animation starts, and the same value is tested when it ends.
		final float percentage = stoicPref.getCurrentPercentage();
		animator.animate(mHoloCircularProgressBar, 
				new AnimatorFinishListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The animation may end after the fragment is detached, when getString and
				// getActivity no longer work, so nothing is done then.
				if(isAdded()){
					setCurrentState(v);
					setCurrentDegree(currentDay, v);
					
					// A percentage of at least 1 means the goal is reached. The ad, history row
					// and tweet follow, and closing the congratulations dialog starts a new goal
					// through setGoal.
					if(percentage >= 1f){
						showAdMobWide();
						insertHistory();
						twitterClient.autoTweet(
								getString(R.string.twitter_achive, stoicPref.get("goal", 0L)));
						
						CongratsDialog congratsDialog = new CongratsDialog(getActivity(), new CongratsDialog.CongratsDialogClosed() {
							@Override
							public void onClosed() {
								setGoal(v);
							}
						});
						congratsDialog.show();
					}
				}
			}
		}, percentage, ProgressAnimator.DURATION);

	}
	
	private void setCurrentState(final View v){
		TextView descText = ((TextView)v.findViewById(R.id.main_description));
		
		// A missing start falls back to the current time, so the date shown is today.
		String startFormat = DateUtil.getFormattedDate(
				getActivity(),
				new Date(stoicPref.get("start", System.currentTimeMillis())));
		String goal = getString(R.string.main_ongo, stoicPref.get("goal", 0L));
		// Truncated, not rounded: 0.456 becomes 45.
		int percent = (int)(stoicPref.getCurrentPercentage() * 100);
		
		StringBuffer buff = new StringBuffer();
		// Produces the start date, a wave dash, a line break, then the goal text and "(45%)" for
		// the example above.
		buff.append(startFormat)
			.append("\u301c\n")
			.append(goal)
			.append("(").append(percent).append("%").append(")");
		
		descText.setText(buff.toString());
		descText.setVisibility(View.VISIBLE);
	}
	
	private void setCurrentDegree(int currentDay, View v){
		
		// The degree is stored as a long; the cast gives the level last saved, or 0 if none.
		int currentDegree = (int) stoicPref.get("degree", 0L);
		int nowLevel =  StoicDegreeDetail.getLevel(currentDay);
		String degree = StoicDegreeDetail.getDegree(getActivity(), currentDay);
		
		TextView degreeText = (TextView)v.findViewById(R.id.stoic_degree);
		degreeText.setText(degree);
		v.findViewById(R.id.share_area).setVisibility(View.VISIBLE);
		
		// Level changed: announce it and highlight the new degree
		if(currentDegree != nowLevel){
			// Level 0 is neither announced nor saved. For example, saved 2 and now 3 tweets the
			// new degree, saves 3 and fades the text from white to red over 1000 ms.
			if(nowLevel != 0){
				twitterClient.autoTweet(getString(R.string.twitter_levelup, degree));
				stoicPref.put("degree", nowLevel);
				
				ObjectAnimator anim = ObjectAnimator.ofInt(
						degreeText, "textColor", 
						Color.WHITE, Color.RED);
				anim.setDuration(1000);
				anim.start();
			}
		}
		
		// max_degree only ever increases, keeping the highest level reached.
		if(stoicPref.get("max_degree", 0L) < nowLevel){
			stoicPref.put("max_degree", nowLevel);
		}
	}

	/**
	 * Missing start and current default to now and goal to 0. Insert errors are caught and
	 * printed, so the win and stop flows carry on.
	 */
	private void insertHistory(){
		long start = stoicPref.get("start", System.currentTimeMillis());
		long current = stoicPref.get("current", System.currentTimeMillis());
		int goal = (int)stoicPref.get("goal", 0L); 
		
 		HistoryDto dto = new HistoryDto(start, current, goal);
 		try {
			historyDao.insert(dto);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setListeners(final View v){
		ImageButton continueBtn = (ImageButton) v.findViewById(R.id.btn_continue);
		// Stores now as current before the widget broadcast and the redraw, then posts the level
		// for the current day plus one to RankApi.
		continueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				notificationCenter.setAlarm(NotificationCenter.NOTIFY_LATERS);
				stoicPref.put("current", System.currentTimeMillis());
				updateWidget(getActivity());
				
				RankApi.post(StoicDegreeDetail.getLevel(stoicPref.getCurrentDay()) + 1);
				setView(v);
			}
		});
		
		ImageButton stopBtn = (ImageButton) v.findViewById(R.id.btn_stop);
		stopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		        builder.setMessage(getString(R.string.dialog_fail_confirm));
		        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showAdMobWide();
						
						
						// insertHistory, the reminder and the failure tweet read start, current,
						// goal and the day count from the prefs, so they have to run before
						// stoicPref.clear() wipes them. The activity is taken now, since the
						// user may leave before the thread is done.
						final Activity activity = getActivity();
						final Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								insertHistory();
								
								notificationCenter.setAlarm(NotificationCenter.REMIND_LATERS, 
										"remind_extra");
								twitterClient.autoTweet(
										activity.getString(
												R.string.twitter_failed, 
												stoicPref.getCurrentDay()));
								// Runs after each step that reads the prefs, as the existing note
								// requires.
								stoicPref.clear();
								// Uses the captured activity rather than getActivity, which may be
								// null by then.
								updateWidget(activity);
							}
						});
						thread.start();
						
						// While that thread runs, the ring animates back to 0. Only when the
						// animation ends is a new goal asked for, with nofap_start reset to the
						// moment of OK, once the thread has cleared the old prefs. Like setView,
						// nothing is shown once the fragment is detached.
						animator.animate(mHoloCircularProgressBar, 
								new AnimatorFinishListener() {
							@Override
							public void onAnimationEnd(Animator animation) {
								if(!isAdded()){
									return;
								}
								final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						        builder.setTitle(getActivity().getString(R.string.dialog_failed_title));
								builder.setMessage(getActivity().getString(R.string.dialog_failed_msg));
						        builder.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											// Waits for the worker thread, so stoicPref.clear()
											// has finished before nofap_start is written;
											// otherwise the clear could erase the new value.
											thread.join();
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										stoicPref.put("nofap_start", System.currentTimeMillis());
										setGoal(v);
									}
								});
								builder.show();
							}
						}, 0f, ProgressAnimator.DURATION);
					}
				});
				builder.setNegativeButton(getString(R.string.no), null);
		        // The dialog cannot be dismissed without answering yes or no.
		        builder.setCancelable(false);
		        builder.show(); 
			}
		});
		
		ImageButton settingBtn = (ImageButton) v.findViewById(R.id.btn_setting);
		settingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentFactory.launchSetting(getActivity());
			}
		});
		
		// Attached to share_area, which setCurrentDegree makes visible; the day and degree are
		// read fresh at each click.
		View.OnClickListener shareListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String degree = StoicDegreeDetail.getDegree(
						getActivity(), stoicPref.getCurrentDay());
				IntentFactory.launchShare(
						getString(
								R.string.share_current, 
								stoicPref.getCurrentDay(), degree),
						getActivity());
			}
		};
		v.findViewById(R.id.share_area).setOnClickListener(shareListener);
	}
	
	/**
	 * The wide ad is shown only when the pr flag is false and the device is online.
	 */
	private void showAdMobWide(){
		if(!stoicPref.getBool("pr", false) 
				&& NetworkUtil.isOnline(getActivity())){
			admobWide.setView();				
		}
	}
	
	/**
	 * Sends APPWIDGET_UPDATE to WidgetReceiver with the ids of all its placed widgets, so each one
	 * redraws. It takes the Activity as a parameter, so the stop flow's worker thread can pass the
	 * one it captured.
	 */
	private void updateWidget(Activity activity){
		Intent intent = new Intent(activity, WidgetReceiver.class);
		intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
		final AppWidgetManager manager = 
				AppWidgetManager.getInstance(activity.getApplication());
		final int[] ids = manager.getAppWidgetIds(new ComponentName(
				activity.getApplication(), WidgetReceiver.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		activity.sendBroadcast(intent);
	}
	
}
