/*
 * Loads the game catalogue in the background, shows it as a list and opens GameChargeActivity for
 * the tapped game. GetGameTask runs requestDataFromServer off the main thread, which fills either
 * gameList or the tips message. The task then posts message 0 to handler, so showResult runs on
 * the main thread and either installs the adapter or shows tips in a dialog. The progress dialog
 * is dismissed in onPostExecute.
 */
package com.sydabex.games.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sydabex.R;
import com.sydabex.common.CConstants;
import com.sydabex.games.service.GameInfo;
import com.sydabex.games.service.GamesService;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.util.ActivityManager;
import com.sydabex.util.UIHelper;

import java.util.ArrayList;

public class GamesListActivity extends ListActivity implements AbsListView.OnScrollListener {
	
	private ActivityManager manager;
	private GamesListViewAdapter adapter = null;
	private ArrayList<GameInfo> gameList = null;
	private String tips = "";
	
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				showResult();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list_view);
		manager = ActivityManager.getInstance();
		manager.pushActivity(this);
		
		// The argument 0 is forwarded as the message code that the handler maps to showResult.
		new GetGameTask().execute(0);
		getListView().setOnScrollListener(this);
	}



	@Override
	protected void onDestroy() {
		manager.popActivity(this);
		super.onDestroy();
	}
	
	private void requestDataFromServer(){
		GamesService service = new GamesService();
		GateWayCallResult callResult = service.getGames(this);
		// A null result means GamesService caught an unexpected exception; network failures
		// instead come back as a result carrying the network error code.
		if(callResult == null){
			tips = "获取游戏列表发生错误，请联系系统管理员";
		}else if(callResult.isSuccess()){
			// On success GamesService has already set the data to an ArrayList of GameInfo, so
			// this cast holds.
			gameList = (ArrayList<GameInfo>) callResult.getData();
		}else{
			if(CConstants.NETWORK_ERROR.equals(callResult.getRescode())){
				tips = "由于网络原因，获取游戏列表失败，请稍后重试...";
			}else{
				tips = "获取游戏列表失败：\n"+
					   "错误码："+callResult.getRescode()+
					   "\n"+
					   "错误信息："+CConstants.tranResCode(callResult.getRescode());
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter's getItem returns the GameInfo at that position, and GameChargeActivity
		// expects it under "game_info".
		GameInfo info = (GameInfo) l.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("game_info", info);
		Intent intent = new Intent(this,GameChargeActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void showResult(){
		if(gameList != null){
			adapter = new GamesListViewAdapter(this,gameList);
			setListAdapter(adapter);
		}else{
			UIHelper.AlertDialog(this, tips);
			tips = "";
		}
	}
	
	private class GetGameTask extends AsyncTask<Integer, Void, Void>{
		ProgressDialog dialog = new ProgressDialog(GamesListActivity.this);

		@Override
		protected Void doInBackground(Integer... params) {
			requestDataFromServer();
			handler.sendEmptyMessage(params[0]);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(getResources().getText(R.string.game_requestGames_tips));
			dialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}
}
