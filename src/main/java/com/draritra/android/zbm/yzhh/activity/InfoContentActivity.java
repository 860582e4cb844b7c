/*
 * Fills the detail views from the title, time and content intent extras. Only when the status
 * extra is "0" does it start a SetMessageStatusJob for the userinformationid extra. The job
 * reports back through statusHandler, which releases the job and shows feedback for failure codes.
 */
package com.draritra.android.zbm.yzhh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHActivity;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.SetMessageStatusJob;

/**
 * 消息详情：显示列表传来的标题、时间、内容，未读（status 为 "0"）时标记为已读。
 */
public class InfoContentActivity extends QHActivity {
	private SetMessageStatusJob setMessageStatusJob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_content);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.homeTitle)).setText("消息详情");
		((TextView) findViewById(R.id.tv_info_title)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.tv_info_time)).setText(intent.getStringExtra("time"));
		((TextView) findViewById(R.id.tv_info_content)).setText(intent.getStringExtra("content"));
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if ("0".equals(intent.getStringExtra("status"))) {
			// The field is assigned before startJob so that statusHandler, which dereferences it,
			// finds the job when the reply arrives.
			setMessageStatusJob = new SetMessageStatusJob(this, intent.getStringExtra("userinformationid"), statusHandler);
			setMessageStatusJob.startJob();
		}
	}

	private Handler statusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The job is closed and cleared before the code is inspected, so every reply releases
			// it, whether it signals success or failure.
			setMessageStatusJob.closeJob();
			setMessageStatusJob = null;
			// Code 0 carries a server ERRORMSG. Codes 504, 500 and 502 show the no-connection,
			// timeout and retry toasts. Any other code, including success, ends silently.
			if (msg.what == 0) {
				QHFragment.errorPick(InfoContentActivity.this, msg.getData().getString("ERRORMSG"));
			} else if (msg.what == 504) {
				QHToast.show(InfoContentActivity.this, "没有网络连接！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(InfoContentActivity.this, "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(InfoContentActivity.this, "请稍后重试！", 1, 2000);
			}
		}
	};
}
