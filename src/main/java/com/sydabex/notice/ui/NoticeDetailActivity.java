/*
 * Shows the title and content of one notice. onCreate reads the "id" extra and starts GetDataTask;
 * in the background, getData calls getNoticeDetail and keeps the NoticeInfo in notice on success.
 * The task then sends an empty message whose handler runs showResult on the main thread to fill
 * the two TextViews.
 */
package com.sydabex.notice.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.sydabex.R;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.notice.service.NoticeInfo;
import com.sydabex.notice.service.NoticeService;
import com.sydabex.util.UIHelper;

/**   
* @Description: 通知详情
*/

public class NoticeDetailActivity extends Activity {
	private final static String TAG = "NoticeDetailActivity";
	private NoticeInfo notice = null;
	private String noticeId;
	private TextView title_Tv;
	private TextView content_Tv;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_noticedetail);
		// getExtras() must not be null; NoticeListActivity starts this activity with the notice id
		// under "id".
		noticeId = this.getIntent().getExtras().getString("id");
		
		title_Tv = (TextView) findViewById(R.id.NoticeDetail_title_TextView);
		content_Tv = (TextView) findViewById(R.id.NoticeDetail_content_TextView);
		new GetDataTask().execute(new String[] { String.valueOf(0) });
	}

	private void getData() {
		GateWayCallResult cr = null;
		NoticeService service = new NoticeService(this);
		try {
			cr = service.getNoticeDetail(noticeId);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		}
		// cr is null only when getNoticeDetail threw; otherwise a failed call returns a
		// non-success result and notice stays null.
		if(cr == null){
			UIHelper.showToast(this, "联网失败");
		}
		else{
			if (cr.isSuccess()) {
				// The cast relies on getNoticeDetail storing a single NoticeInfo as data.
				notice = (NoticeInfo) cr.getData();
			}
		}
			
	}

	/**
	 * Runs on the main thread, so the TextViews are updated there after getData has finished.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message Msg) {
			showResult();
			super.handleMessage(Msg);
		}

	};

	private void showResult() {
		// When the fetch failed, the views keep their layout text.
		if (notice != null) {
			this.title_Tv.setText(notice.getTitle());
			this.content_Tv.setText(notice.getContent());
		}
	}

	private class GetDataTask extends AsyncTask<String, Void, Void> {
		ProgressDialog dialog = new ProgressDialog(NoticeDetailActivity.this);

		@Override
		protected Void doInBackground(String... params) {
			getData();
			handler.sendEmptyMessage(0);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(NoticeDetailActivity.this.getResources().getText(
					R.string.dialog_loading));
			dialog.show();
		}

	}

}
