/*
 * Tracks open activities in the order they were added, through one process-wide instance, so
 * callers can finish every activity from a given screen onward, or all of them.
 */
package com.valralin.textat;

import android.app.Activity;

import java.util.ArrayList;

public class TextAtActivityManager {
	private static final String LOG = "MANAGER_ACTIVITY";
	private static TextAtActivityManager inst = null;
	private final ArrayList<Activity> listActivity = new ArrayList<Activity>();

	private TextAtActivityManager() {
		
	}
	
	/**
	 * Creates the single instance on first use, taking the lock only while it is still null.
	 */
	public static TextAtActivityManager getInstance() {
		if (inst == null) {
			synchronized(TextAtActivityManager.class) {
				if(inst == null) {
					inst = new TextAtActivityManager();
				}
			}
		}

		return inst;
	}
	
	/**
	 * Compares by identity, so the same activity object is never listed twice.
	 */
	public void addActivity(Activity mActivity) { 	
		if(!isActivity(mActivity))	{
			listActivity.add(mActivity);
		}
	}
	
	public void deleteActivity(Activity mActivity) { 
		if(isActivity(mActivity)) {			
			mActivity.finish();		
			listActivity.remove(mActivity);
		}		
	}
	
	public boolean isActivity(Activity mActivity) { 
		boolean res = false;
		
		for(Activity activity : listActivity) {	
			if(activity == mActivity) { 
				res = true;
				break;
			}
		}
		
		return res;	
	}
	
	/**
	 * Finishes and removes the first activity whose simple class name matches, plus every activity
	 * added after it; earlier ones stay. With no match, nothing is finished.
	 */
	public void toAllFinishActivity(String lastActivityName){
		boolean isChecked = false;
		
		// iterate over a copy since deleteActivity removes from the list
		for(Activity activity : new ArrayList<Activity>(listActivity)) {	
			if(!isChecked && activity.getClass().getSimpleName().equals(lastActivityName)) {
				isChecked = true;
			}
			if(isChecked){
				deleteActivity(activity);
			}					
		}
	}
	
	/**
	 * Finishes every listed activity but keeps them in the list, so getListCount and
	 * getLastActivity still see them.
	 */
	public void allFinishActivity(){		
		for(Activity activity : listActivity) {	
			activity.finish();
		}
	}
	
	public int getListCount() {
		return listActivity.size();
	}
	
	/**
	 * Returns the most recently added activity, or null when the list is empty.
	 */
	public Activity getLastActivity() {
		Activity activity = null;
		if(listActivity.size() > 0) {
			activity = listActivity.get(listActivity.size() - 1);
		}
		return activity;
	}
}
