/*
 * Form for adding a shipping address. The user picks a region in ChooseAreaActivity, and its
 * result fills areaid and the visible area text. Save asks for confirmation in a pop-up, then
 * reads and checks the fields and, if all of them pass, starts an AddReceiptJob whose reply
 * arrives at receiptHandler. The handler closes the job, shows a toast chosen by the message code,
 * and finishes the activity on success. The delete button in the layout is hidden.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ChooseAreaActivity;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHPopWindow;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.AddReceiptJob;
import com.draritra.android.zbm.yzhh.util.StringUtil;
import com.draritra.android.zbm.yzhh.util.ValidateUtil;

import java.util.Map;

public class AddAddrFragment extends QHFragment {
    private LinearLayout ll_area;
    private TextView tv_area;
    private String name,phone,code,addr;
    private EditText et_name, et_phone, et_postcode, et_addr;
    /**
     * areaid is sent to the job and area is only displayed; both stay null until a region result
     * arrives.
     */
    private String areaid,area;
    private CheckBox cb_default;
    private AddReceiptJob addJob;
    private Button btn_delet;
    private RelativeLayout imgbtn_back;
    private TextView tv_homeTitle;
    private TextView tvbtn_submit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_receiptaddr, null);
        // tvbtn_submit:提交按钮
        tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
        tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
        imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
        btn_delet = (Button) rootView.findViewById(R.id.btn_delet_addr);
        tv_area = (TextView) rootView.findViewById(R.id.tv_receipt_area);
        et_name = (EditText) rootView.findViewById(R.id.et_name);
        et_phone = (EditText) rootView.findViewById(R.id.et_phone);
        et_postcode = (EditText) rootView.findViewById(R.id.et_postcode);
        et_addr = (EditText) rootView.findViewById(R.id.et_detailaddr);
        ll_area = (LinearLayout) rootView.findViewById(R.id.ll_getreceiptarea);
        cb_default = (CheckBox) rootView.findViewById(R.id.cb_default);
        // The fields are switched on explicitly, so they can be typed into whatever enabled state
        // the layout declares.
        et_name.setEnabled(true);
        et_addr.setEnabled(true);
        et_phone.setEnabled(true);
        et_postcode.setEnabled(true);
        fitHeader(rootView);
        initView();
        return rootView;
    }

    private void initView() {
        tvbtn_submit.setText("保存");
        tv_homeTitle.setText("我的收货地址");
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        tvbtn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is read or sent until the user confirms the pop-up.
                QHPopWindow.initPopuptWindow("确定保存收货信息？", getActivity(), new QHPopWindow.EnterOnclickListener() {
                    @Override
                    public void enteronclick() {
                        name=et_name.getText().toString();
                        phone = et_phone.getText().toString();
                        code = et_postcode.getText().toString();
                        addr = et_addr.getText().toString();
                        String areatv=tv_area.getText().toString();
                        // The checks run in this order and only the first failure is shown; for
                        // example, a valid name and phone with postcode "10001" (5 characters)
                        // stops at the postcode toast even if the address is also empty.
                        if (name.length() <= 0) {
                            QHToast.show(getActivity(), "请输入收货人姓名", 1, 2000);
                        } else if (!ValidateUtil.IsPhone(phone)) {
                            QHToast.show(getActivity(), "手机号输入不正确", 1, 2000);
                        } else if (code.length() != 6) {
                            QHToast.show(getActivity(), "邮编输入不正确", 1, 2000);
                        } else if (addr.length() <= 0) {
                            QHToast.show(getActivity(), "请输入收货人详细地址", 1, 2000);
                        } else if (areatv.length()<=0) {
                            QHToast.show(getActivity(), "请选择所在地区", 1, 2000);
                        } else {
                            // The default flag is sent as the string "1" when the box is checked
                            // and "0" otherwise.
                            String isdefault = "";
                            if (cb_default.isChecked()) {
                                isdefault = "1";
                            } else {
                                isdefault = "0";
                            }
                            // addJob is kept in a field so the handler can close it and drop the
                            // reference once a reply comes.
                            addJob = new AddReceiptJob(getActivity(), name, phone, code, areaid, addr, isdefault, receiptHandler);
                            addJob.startJob();
                        }
                    }
                });

            }
        });

        //删除按钮隐藏
        btn_delet.setVisibility(View.GONE);

        //选择省市区
        ll_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChooseAreaActivity.class);
                // Request code 100 must match the check in onActivityResult.
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // When data is null, the earlier region text and areaid stay unchanged.
            if (data != null) {
                areaid = data.getStringExtra("AREACODE");
                area = data.getStringExtra("ALLAREA");
                tv_area.setText(area);
            }
        }
    }

    private Handler receiptHandler = new Handler() {
        @SuppressWarnings({"unused", "unchecked", "rawtypes"})
        @Override
        public void handleMessage(Message msg) {
            // The job is closed before anything else, so it is released even when the fragment is
            // no longer attached.
            if (addJob != null) {
                addJob.closeJob();
                addJob = null;
            }
            // getActivity() is null once the fragment is detached, and the toasts and finish below
            // need it.
            if (getActivity() == null) return;
            Bundle dataBundle = msg.getData();
            // Codes: 1 is success, 0 carries a message in ERRORMSG, 504 means no connection, 500 a
            // timeout and 502 a generic retry; any other code shows nothing.
            if (msg.what == 1) {
                Map drMap = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                String s = drMap.get("QTSADDRESSID") + "";
                // On success the toast is shown and the activity finishes, returning to the screen
                // that launched it.
                QHToast.show(getActivity(), "保存地址成功！", 2, 2000);
                getActivity().finish();
            } else if (msg.what == 0) {
                QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
            } else if (msg.what == 504) {
                QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
            } else if (msg.what == 500) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
            } else if (msg.what == 502) {
                QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
            }
        }
    };
}
