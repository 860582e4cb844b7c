/*
 * Holds the shared state of a report being built by CreateVetReporFragment. Ids and the report
 * type come from intent extras, each passed through StringUtil.notNull. The report source, report,
 * order, order goods and jxsMap live here, and the fragment reads and replaces them through the
 * getters and setters. The back key first returns the fragment to tab 0 and closes the screen only
 * from tab 0.
 */
package com.draritra.android.zbm.yzhh.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHActivity;
import com.draritra.android.zbm.yzhh.fragment.creport.CreateVetReporFragment;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateVetReportActivity extends QHActivity {
	private CreateVetReporFragment createVetReporFragment;
	public CreateVetReporFragment getCreateVetReporFragment() {
		return createVetReporFragment;
	}

	/**
	 * These request codes tell a gallery pick from a camera shot when a result comes back.
	 */
	public static final int REQUEST_PHOTO_CODE_LIB = 1;
	public static final int REQUEST_PHOTO_CODE_CAMERA = 2;

	public static final int QTNDGREPORTTYPE_QUESTION = 1;//QTNDGREPORTTYPE		0:通话结束后创建	1:提问记录页创建	2:拨打电话时创建(app主动创建)	3:拒接来电时创建(如果未被接听才创建)
	public static final int QTNDGREPORTTYPE_CALL = 2;
	/**
	 * QTNDGREPORTTYPE below is kept as the raw extra string, so comparing it with these int
	 * constants needs a parse first.
	 */
	public static final int QTNDGREPORTTYPE_DI = 3;
	String QTSDGREPORTID ;
	Map reportSrcMap = new HashMap();
	Map reportMap = new HashMap();
	Map orderMap = new HashMap();
	/**
	 * This has only a getter, so callers fill or clear this same list in place instead of
	 * replacing it.
	 */
	private List<Map> orderGoodsList = new ArrayList<Map>();
	/**
	 * Unlike the other maps this starts null, so readers must check it before use.
	 */
	Map jxsMap = null;
	String QTSVETID = "";//connectvetid
	String QTSFARMQUESTIONID = "";//questionid
	String QTNDGREPORTTYPE = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		// Extras are read again on every creation, recreation included, because these fields are
		// not saved in the bundle.
		QTSDGREPORTID = StringUtil.notNull(getIntent().getStringExtra("QTSDGREPORTID"));
		QTSVETID = StringUtil.notNull(getIntent().getStringExtra("QTSVETID"));
		QTSFARMQUESTIONID = StringUtil.notNull(getIntent().getStringExtra("QTSFARMQUESTIONID"));
		QTNDGREPORTTYPE = StringUtil.notNull(getIntent().getStringExtra("QTNDGREPORTTYPE"));

		// After the system recreates this screen, the restored fragment stays and reloads the report.
		if (savedInstanceState == null){
			createVetReporFragment = new CreateVetReporFragment();
			qhSelectFragment(createVetReporFragment);
		} else {
			createVetReporFragment = (CreateVetReporFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Any tab past the first goes back to tab 0 instead of closing the screen, so reaching
			// the exit from a later tab takes two presses.
			if(createVetReporFragment.gettPos() > 0){
				createVetReporFragment.setShowTab(0);
			}else{
				finish();
			}
		}
		return false;
	}

	public String getQTSDGREPORTID() {
		return QTSDGREPORTID;
	}

	public Map getReportSrcMap() {
		return reportSrcMap;
	}
	public void setReportSrcMap(Map reportSrcMap) {
		this.reportSrcMap = reportSrcMap;
	}
	public Map getReportMap() {
		return reportMap;
	}
	public void setReportMap(Map reportMap) {
		this.reportMap = reportMap;
	}
	public Map getOrderMap() {
		return orderMap;
	}
	public void setOrderMap(Map orderMap) {
		this.orderMap = orderMap;
	}
	public List<Map> getOrderGoodsList() {
		return orderGoodsList;
	}
	public Map getJxsMap() {
		return jxsMap;
	}
	public void setJxsMap(Map jxsMap) {
		this.jxsMap = jxsMap;
	}
	public String getQTSVETID() {
		return QTSVETID;
	}
	public void setQTSVETID(String qTSVETID) {
		QTSVETID = qTSVETID;
	}
	public String getQTSFARMQUESTIONID() {
		return QTSFARMQUESTIONID;
	}
	public String getQTNDGREPORTTYPE() {
		return QTNDGREPORTTYPE;
	}
}
