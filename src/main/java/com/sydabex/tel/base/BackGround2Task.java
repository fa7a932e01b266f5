/*
 * Runs a BackGroundInterface's doInBackground on an AsyncTask worker thread and can cover the work
 * with a progress dialog. The dialog is built only when the target is an Activity. With the
 * two-argument constructor, it is also built only when loading is requested. onPreExecute shows
 * the dialog and onPostExecute dismisses it, both on the UI thread.
 */
package com.sydabex.tel.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

public class BackGround2Task extends AsyncTask<Integer, Void, Void>{
	ProgressDialog dialog = null;// 加载遮罩
	/**
	 * Stays null with the no-argument constructor until setBaseActivity is called; until then
	 * doInBackground only logs an error.
	 */
	BackGroundInterface _act = null;
	
	public BackGround2Task(){
		
	}
	public BackGround2Task(BackGroundInterface act){
		_act = act;
		if ( act instanceof Activity ){
			Activity bact = (Activity) act;
			dialog = new ProgressDialog(bact);
		}	
	}
	/**
	 * Passing false leaves dialog null, so the task runs with no visible prompt.
	 */
	public BackGround2Task(BackGroundInterface act, boolean isLoding){
		_act = act;
		if ( isLoding ){
			if ( act instanceof Activity ){
				Activity bact = (Activity) act;
				dialog = new ProgressDialog(bact);
			}
		}
	}
	public void setBaseActivity( BackGroundInterface act){
		this._act = act;
		if ( act instanceof Activity ){
			Activity bact = (Activity) act;
			dialog = new ProgressDialog(bact);
		}	
	}
	@Override
	protected  Void doInBackground(Integer... position) {// 该方法运行在后台线程中
		Log.d("Task","act do in background");
        if ( _act != null ){
        	_act.doInBackground(position);
        } else {
        	Log.e("Task","act is null");
        }
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {// 该方法运行在UI线程中
		// 异步加载数据完毕后调用该方法更新UI
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onPreExecute() {// 该方法运行在UI线程中
		if (dialog != null && !dialog.isShowing()) {
			dialog.setTitle("提示");
			dialog.setMessage("正在为您提交数据，请稍后...");
			dialog.show();
		}
	}

	
}
