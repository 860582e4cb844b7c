/*
 * Loads one diagnosis report for the farm role and fills the report screen with it. When the
 * fragment has an activity and the job is still in state 0, startJob starts a thread that posts
 * dgReportService_readDgReport with the activity's report and question ids. That thread stores the
 * report source, report, order, order lines and distributor on CreateVetReportActivity, keeps the
 * vet map in QHTVET, sets jobState to 2 and sends the result code to jobHandler. jobHandler then
 * reads those values back from the activity and updates the fragment's views, or shows an error.
 * The activity and QHTVET are the state shared between the two steps, and the handler relies on
 * run having written them before the message is sent.
 */
package com.draritra.android.zbm.yzhh.job;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ChatActivity;
import com.draritra.android.zbm.yzhh.activity.CreateVetReportActivity;
import com.draritra.android.zbm.yzhh.activity.DrHomePagerActivity;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.fragment.creport.CreateVetReporIndexFragment;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.PixelUtils;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报告读取JOB
 */
public class ReportLoadJob extends QHJob {

	/**
	 * http操作对象
	 */
	HttpClientPart httpClientPart = null;
	
	/**
	 * Vet data from the last response; it is written on the worker thread before the message is
	 * sent and read by jobHandler for the avatar, the phone label and the doctor page link.
	 */
	Map QHTVET =null;
	

	/**
	 * Supplies the activity, views, progress dialog and host tabs; it must be attached to a
	 * CreateVetReportActivity when run starts.
	 */
	CreateVetReporIndexFragment createVetReporIndexFragment;

	public ReportLoadJob(CreateVetReporIndexFragment createVetReporIndexFragment) {
		this.createVetReporIndexFragment = createVetReporIndexFragment;
	}

	@Override
	public void run() {
		
		// This cast and the id lookups run outside the try, so if the fragment is detached or
		// hosted elsewhere the exception ends the thread with no message and jobState stays at 1.
		CreateVetReportActivity createVetReportActivity=(CreateVetReportActivity)createVetReporIndexFragment.getActivity();
		
		Map DATA = new HashMap();
		DATA.put("ROLE", "FARM");
		DATA.put("QTSDGREPORTID", createVetReportActivity.getQTSDGREPORTID());
		DATA.put("QTSFARMQUESTIONID", createVetReportActivity.getQTSFARMQUESTIONID());
		
		// 服务器地址
		String url = createVetReporIndexFragment.getActivity().getString(R.string.APP_SERVER_LOC);

		Message message = new Message();
		Bundle dataBundle = new Bundle();
		httpClientPart = new HttpClientPart();
		try {
			// 用法:服务名,数据报文
			String questData = StringUtil.buildRequest("dgReportService_readDgReport", DATA);

			// 提交请求
			Map response = httpClientPart.post(url, questData);

			Map aip = (Map) response.get("DATA");

			// REPORT_SRC is stored even when RESULT is not 1; a missing DATA map throws here and
			// is reported as 502.
			Map REPORT_SRC = (Map) aip.get("REPORT_SRC");
			
			createVetReportActivity.setReportSrcMap(REPORT_SRC);

			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			// The server's RESULT becomes the message code unchanged: 1 means loaded, 0 routes to
			// errorPick, and a missing RESULT gives -1, which jobHandler has no branch for.
			message.what = RESULT;
			// ERRORMSG is added for every outcome, not only for errors.
			dataBundle.putString("ERRORMSG", StringUtil.notNull(response.get("ERRORMSG")));
			
			if (RESULT == 1) {
				
				Map reportMap = (Map) aip.get("QHTDGREPORT");
				if (reportMap != null) {
					createVetReportActivity.setReportMap(reportMap);
				}
				
				Map orderMap = (Map) aip.get("QHTORDER");
				if (orderMap != null) {
					createVetReportActivity.setOrderMap(orderMap);
					List orderDetailList = (List) aip.get("QHTORDERDETAIL");
					// The list is cleared and refilled in place, so anything holding the same list
					// reference sees the new lines; a null QHTORDERDETAIL makes addAll throw after
					// the clear, and the job reports 502.
					createVetReportActivity.getOrderGoodsList().clear();
					createVetReportActivity.getOrderGoodsList().addAll(orderDetailList);
				}
				
				// Kept on the job rather than the activity; jobHandler reads it whenever a report
				// source is present.
				QHTVET = (Map) aip.get("QHTVET");
				
				Map jxsMap = (Map) aip.get("QHTDISTRIBUTOR");
				if (jxsMap != null) {
					createVetReportActivity.setJxsMap(jxsMap);
				}
				
			} 
			
		} catch (Exception e) {
			e.printStackTrace();
			// Only this catch produces 502, so timeouts and refused connections also arrive as
			// 502.
			message.what = 502;
		}

		// Because the job is marked ended here, a later startJob on this instance only logs, and a
		// reload needs a new ReportLoadJob.
		jobState = 2;
		// 消息传递
		message.setData(dataBundle);
		jobHandler.sendMessage(message);

	}

	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	/**
	 * Requires an attached fragment; in state 1 or 2 it only logs, so each instance loads at most
	 * once.
	 */
	public void startJob() {

		if (createVetReporIndexFragment.getActivity() != null) {
			if (jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");
			} else if (jobState == 1) {
				Log.e("LoginBI", "LoginBI is running!");
			} else {
				jobState = 1;
				Thread thread = new Thread(this);
				thread.start();
			}
		}
	}

	private String lastReceiveTime = "";

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the job and handleMessage runs there; the view updates below need that to be the
	 * main thread.
	 */
	private Handler jobHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle dataBundle = msg.getData();

			// The progress dialog is dismissed for every result code, including codes that have no
			// branch below.
			createVetReporIndexFragment.getProgress().dismiss();

			if (msg.what == 1) { // 加载成功
				
				createVetReporIndexFragment.getProgress().dismiss();

				CreateVetReportActivity createVetReportActivity = (CreateVetReportActivity) createVetReporIndexFragment.getActivity();
				
				Map orderMap = createVetReportActivity.getOrderMap();
								
				//处理订单的状态
				try {
					// A missing status becomes the text "null", which throws NumberFormatException
					// and is ignored, leaving the tab unchanged; status 10 switches the host to
					// tab 2.
					int orderstatus = Integer.parseInt(""+ orderMap.get("QTNORDERSTATUS"));
					if (orderstatus == 10) {
						createVetReporIndexFragment.getCvrHost().setShowTab(2);
					}
				} catch (NumberFormatException ex) {
				}

				//诊断报告状态，1：新建
				int QTNDGREPORTSTATUS = StringUtil.parseInt(""+ createVetReportActivity.getReportMap().get("QTNDGREPORTSTATUS"), 1);

				LinearLayout actionBar = (LinearLayout) createVetReporIndexFragment.getView().findViewById(R.id.actionBar);

				TextView selectGoodsBtn = (TextView) createVetReporIndexFragment.getView().findViewById(R.id.selectGoodsBtn);
				
				// A report status that is missing or not a number defaults to 1 and keeps the
				// report editable. Any other value, for example 3, hides the goods bar, the edit
				// button and the action bar and relabels the goods button for viewing only.
				if (QTNDGREPORTSTATUS == 1) { //报告状态新建
					actionBar.setVisibility(View.VISIBLE);
				} else {//报告状态非新建，只可查看
					LinearLayout goodMyBar=(LinearLayout)createVetReporIndexFragment.getCvrHost().getReportMyGoodsFragment().getView().findViewById(R.id.goodMyBar);
					goodMyBar.setVisibility(View.GONE);
					TextView editGoodsBtn=(TextView)createVetReporIndexFragment.getCvrHost().getReportMyGoodsFragment().getView().findViewById(R.id.editGoodsBtn);
					editGoodsBtn.setVisibility(View.GONE);
					actionBar.setVisibility(View.GONE);
					selectGoodsBtn.setText("查看商品");
				}

				// 报告单内容
				Map reportMap = createVetReportActivity.getReportMap();

				TextView reportTitle = (TextView) createVetReporIndexFragment.getView().findViewById(R.id.reportTitle);
				reportTitle.setText(StringUtil.notNull(reportMap.get("QTSDGREPORTINFO")));

				TextView reportDesc = (TextView) createVetReporIndexFragment.getView().findViewById(R.id.reportDesc);
				reportDesc.setText(StringUtil.notNull(reportMap.get("QTSDGREPORTMEMO")));

				TextView reportTell = (TextView) createVetReporIndexFragment.getView().findViewById(R.id.reportTell);
				reportTell.setText(StringUtil.notNull(reportMap.get("QTSDGREPORTORDER")));

				// 对应的咨询
				final Map reportSrcMap = createVetReportActivity.getReportSrcMap();
				if (reportSrcMap != null) {
					
					ImageView reportSrcIV = (ImageView) createVetReporIndexFragment.getView().findViewById(R.id.reportSrcIV);
					LinearLayout reportSrcPanel = (LinearLayout) createVetReporIndexFragment.getView().findViewById(R.id.reportSrcPanel);
					TextView reportSrcTV = (TextView) createVetReporIndexFragment.getView().findViewById(R.id.reportSrcTV);
					
					// The avatar id comes from QHTVET; the literal text "null" or an empty id
					// counts as no avatar and shows the default head drawable.
					String headid = StringUtil.notNullNoTrim(QHTVET.get("QTSHEAD"));
					if(!headid.equals("null") && !"".equals(headid)){
						// Looks in the project image cache for a file named by the avatar id. A
						// present, non-empty file is decoded at 40dp by 40dp and rounded;
						// otherwise ImageDownLoadJob is started for a VET image with the stored
						// TOKEN and is handed reportSrcIV.
						String headcontent =new StringBuilder(String.valueOf(DAO.getProjectCacheImageDir())).append(File.separator).append(headid).toString();
						File headimagePath=new File(headcontent);
						if (headimagePath.exists() && headimagePath.length()!=0) {
							Bitmap bitimg = ImageTool.toRoundBitmap(ClipHeadFragment.decodeSampledBitmapFromFile(headcontent, 
											PixelUtils.dip2px(createVetReporIndexFragment.getContext(), 40f),
											PixelUtils.dip2px(createVetReporIndexFragment.getContext(), 40f)
									));
							
							reportSrcIV.setImageBitmap(bitimg);
						}else {
							new ImageDownLoadJob(createVetReporIndexFragment.getActivity(),headid, "VET", 
								DAO.readSP(createVetReporIndexFragment.getActivity(), "TOKEN"), 
								reportSrcIV, true).startJob();
						}
					}else {
						Bitmap bitmap =BitmapFactory.decodeResource(createVetReporIndexFragment.getContext().getResources(), R.drawable.head);
						reportSrcIV.setImageBitmap(bitmap);
					}
					
					
					// Report type "1" means the report came from a question: the panel shows the
					// question title and opens ChatActivity for that question with the vet as chat
					// target. Any other type shows the vet's name and phone and opens
					// DrHomePagerActivity.
					if (createVetReportActivity.getQTNDGREPORTTYPE().equals("1")) { 
						// 来源咨询
						reportSrcTV.setText("咨询:"+ reportSrcMap.get("QTSQUESTIONTITILE"));
						reportSrcPanel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(createVetReporIndexFragment.getContext(), ChatActivity.class);

								intent.putExtra("QTSFARMQUESTIONID", ""+ reportSrcMap.get("QTSFARMQUESTIONID"));
								intent.putExtra("QTSCHATTO", "" + reportSrcMap.get("QTSVETID"));
								createVetReporIndexFragment.getActivity().startActivity(intent);
							}
						});
					} else {
						// 来源电话
						reportSrcTV.setText(QHTVET.get("QTSVETNAME") + " " + QHTVET.get("QTSPHONE"));
						reportSrcPanel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								// The vet id is passed with a trailing space appended.
								intent.putExtra("drid", ""+QHTVET.get("QTSVETID")+" ");
								intent.setClass(createVetReporIndexFragment.getActivity(), DrHomePagerActivity.class);
								createVetReporIndexFragment.getActivity().startActivity(intent);
							}
						});
					}

				}

				TextView reportPrescription = (TextView) createVetReporIndexFragment.getView().findViewById(R.id.reportPrescription);
				List<Map> orderGoodsList = createVetReportActivity
						.getOrderGoodsList();
				// Each product name is appended, with a comma, to the text the view already has;
				// products A and B on an empty view give "A,B,".
				for (int ogli = 0; ogli < orderGoodsList.size(); ogli++) {
					Map ag = orderGoodsList.get(ogli);
					reportPrescription.setText(reportPrescription.getText().toString()+ ag.get("QTSPRODUCTCNAME") + ",");

				}
				//设置经销商信息
				createVetReporIndexFragment.getCvrHost().getReportMyGoodsFragment().changeJXSInfo(createVetReportActivity.getJxsMap());

			} else if (msg.what == 0) {
				String ERRORMSG = dataBundle.getString("ERRORMSG");
				// On a server-side failure the message text goes to the fragment's errorPick.
				createVetReporIndexFragment.errorPick(ERRORMSG);
			} else if (msg.what == 504) {
				// run sends only the server's RESULT or 502, so this branch and the 500 branch run
				// only when the server itself returns that code.
				QHToast.show(createVetReporIndexFragment.getActivity(), "没有网络连接！",
						Toast.LENGTH_LONG, 2000);
			} else if (msg.what == 500) {
				QHToast.show(createVetReporIndexFragment.getActivity(),
						"网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);
			} else if (msg.what == 502) {
				QHToast.show(createVetReporIndexFragment.getActivity(),
						"请稍后重试！", Toast.LENGTH_LONG, 2000);
			}
		}
	};
}
