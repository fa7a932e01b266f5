/*
 * Lists the notices that NoticeActivity passes in the "list" extra. GetDataTask reads the extra in
 * the background and sends an empty message; the handler runs showResult on the main thread, which
 * shows a toast when the list is empty or null and otherwise sets a NoticeAdapter on it. Tapping a
 * row opens NoticeDetailActivity with that notice's id.
 */
package com.sydabex.notice.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.sydabex.R;
import com.sydabex.notice.service.NoticeAdapter;
import com.sydabex.notice.service.NoticeInfo;
import com.sydabex.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class NoticeListActivity extends ListActivity {

	private final static String TAG = "NoticeListActivity";
	private NoticeAdapter adapter;
	private List<NoticeInfo> noticeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_list);
		// getData replaces this placeholder; a missing extra makes noticeList null, which
		// showResult treats like an empty list.
		noticeList = new ArrayList<NoticeInfo>();
		new GetDataTask().execute(new String[] { String.valueOf(0) });
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message Msg) {
			showResult();
			super.handleMessage(Msg);
		}
	};

	private void showResult() {
		if (noticeList == null || noticeList.size() == 0) {
			UIHelper.showToast(this, "暂无记录");
		} else {
			createList();
		}
	}

	private void createList() {

		try {
			adapter = new NoticeAdapter(this, noticeList);
			setListAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "NoticeListActivity notice list create error!"
					+ e.getMessage());
		}
	}

	private void getData() {
		// Deserializes the list put in by NoticeActivity; the cast assumes it holds NoticeInfo
		// elements.
		this.noticeList = (List<NoticeInfo>) this.getIntent()
				.getSerializableExtra("list");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, NoticeDetailActivity.class);
		// The adapter was built on this same list, so a row's position indexes it directly.
		NoticeInfo notice = noticeList.get(position);
		if (notice != null) {
			intent.putExtra("id", notice.getId());
			startActivity(intent);
			// The base handler is called only when a detail screen was started.
			super.onListItemClick(l, v, position, id);
		}
	}

	private class GetDataTask extends AsyncTask<String, Void, Void> {
		ProgressDialog dialog = new ProgressDialog(NoticeListActivity.this);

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
			dialog.setMessage(NoticeListActivity.this.getResources().getText(
					R.string.dialog_loading));
			dialog.show();
		}
	}

}
