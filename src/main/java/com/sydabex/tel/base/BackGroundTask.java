/*
 * Follows the same flow as BackGround2Task but is bound to BaseActivity: the activity's work runs
 * on the worker thread, with a progress dialog shown before it and dismissed after it.
 */
package com.sydabex.tel.base;

import android.app.ProgressDialog;
import android.os.AsyncTask;

public class BackGroundTask extends AsyncTask<Integer, Void, Void>{
	ProgressDialog dialog;
	BaseActivity _act = null;
	
	/**
	 * The no-argument form leaves dialog null. setBaseActivity must run before execute, because
	 * onPreExecute and onPostExecute read dialog without a null check.
	 */
	public BackGroundTask(){
		
	}
	public BackGroundTask(BaseActivity act){
		_act = act;
		dialog = new ProgressDialog(_act);
	}
	public void setBaseActivity( BaseActivity act ){
		this._act = act;
		dialog = new ProgressDialog(_act);
	}
	@Override
	protected  Void doInBackground(Integer... position) {// 该方法运行在后台线程中
        if ( _act != null ){
        	_act.doInBackground(position);
        } 
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {// 该方法运行在UI线程中
		// 异步加载数据完毕后调用该方法更新UI
		if (dialog.isShowing()) 
			dialog.dismiss();
	}

	@Override
	protected void onPreExecute() {// 该方法运行在UI线程中
		if (!dialog.isShowing()) {
			dialog.setTitle("提示");
			dialog.setMessage("正在为您提交数据，请稍后...");
			dialog.show();
		}
	}

	
}
