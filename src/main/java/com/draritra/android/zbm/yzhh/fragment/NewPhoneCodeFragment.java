/*
 * Changes the user's phone number in two steps. The user types an 11-digit number and taps the
 * get-code button, which starts GetCodeJob; when it succeeds, a 60-second TimeCount shows the
 * remaining seconds on the button and blocks it. The next button checks that the phone, code and
 * terms checkbox are filled in and starts CheckNewPhoneJob, and success opens MainActivity. Each
 * job's Handler closes the job and turns result codes into toasts.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.MainActivity;
import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.FactoryWebActivity;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.CheckNewPhoneJob;
import com.draritra.android.zbm.yzhh.job.GetCodeJob;

public class NewPhoneCodeFragment extends QHFragment {

    private TextView tvbtn_submit;
    private TextView tv_homeTitle;
    private RelativeLayout imgbtn_back;

    private EditText et_newphone;
    private EditText et_code;
    private CheckBox cb_service;
    private TextView tv_service;

    private Button btn_getcode;//获取验证码
    private Button btn_next;// 下一步
    /**
     * Created once per view; the same timer is restarted after each successful code request.
     */
    private TimeCount time;//计时器


    private GetCodeJob getCodeJob;

    private CheckNewPhoneJob newPhoneJob;

    public NewPhoneCodeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_phonecode, null);
        tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
        tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
        tv_service = (TextView) rootView.findViewById(R.id.tv_service);//服务声明

        et_newphone = (EditText) rootView.findViewById(R.id.et_newphone);
        et_code = (EditText) rootView.findViewById(R.id.et_regist_code);

        cb_service = (CheckBox) rootView.findViewById(R.id.cb_service);

        imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
        btn_getcode = (Button) rootView.findViewById(R.id.btn_get_code);
        btn_next = (Button) rootView.findViewById(R.id.btn_next);
        // 60000 ms in total with a tick each 1000 ms, so the button counts down about 60 seconds.
        time = new TimeCount(60000, 1000);// 构造CountDownTimer对象

        fitHeader(rootView);
        initView();
        return rootView;
    }

    private void initView() {
        // Blanks the header's submit button, which this screen doesn't use.
        tvbtn_submit.setText("");
        tv_homeTitle.setText("更换手机号码");


        tv_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opening the terms page also ticks the agreement box, which the next button
                // requires.
                cb_service.setChecked(true);
                Intent intent = new Intent();
                intent.putExtra("factoryurl", "/pig/web/main/sf.htm");
                intent.putExtra("factoryname", "服务条款");
                intent.setClass(getActivity(), FactoryWebActivity.class);
                startActivity(intent);
            }
        });


        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });

        btn_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Empty input and any length other than 11 get different toasts; for example a
                // 10-digit entry is rejected before any request is sent.
                if (et_newphone.getText().length() == 0) {
                    QHToast.show(getActivity(), "输入不能为空！", 1, 2000);
                } else {
                    if (et_newphone.getText().length() != 11) {
                        QHToast.show(getActivity(), "请输入正确的手机号码！", 1, 2000);
                    } else {
                        getCodeJob = new GetCodeJob(getActivity(), et_newphone.getText().toString(), getCodeHandler);
                        getCodeJob.startJob();
                    }
                }
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only checks that the fields are non-empty, in this order; the first failing
                // check decides the toast.
                if (et_newphone.getText().length() <= 0) {
                    QHToast.show(getActivity(), "请输入手机号！", 1, 2000);
                } else if (et_code.getText().length() <= 0) {
                    QHToast.show(getActivity(), "请输入验证码！", 1, 2000);
                } else if (false == cb_service.isChecked()) {
                    QHToast.show(getActivity(), "您还没有同意服务声明！", 1, 2000);
                } else {
                    newPhoneJob = new CheckNewPhoneJob(getActivity(), et_code.getText().toString(), et_newphone.getText().toString(), newPhoneHandler);
                    newPhoneJob.startJob();
                }
            }
        });
    }

    // 定义一个倒计时的内部类
    class TimeCount extends CountDownTimer {
        /**
         * Ticks and finish run on the main thread, so they can change the button directly.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            btn_getcode.setText("获取验证码");
            btn_getcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            btn_getcode.setClickable(false);
            // Remaining seconds are rounded down by integer division, e.g. 45300 ms left shows 45.
            btn_getcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }
    }


    private Handler getCodeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Closes the job before reading the result, so a later tap starts a fresh job.
            if (getCodeJob != null) {
                getCodeJob.closeJob();
                getCodeJob = null;
            }
            Bundle data = msg.getData();
            if (msg.what == 1) {
                // The countdown starts only after the server confirms the code was sent.
                time.start();
            } else if (msg.what == 0) {
                QHToast.show(getActivity(), data.getString("ERRORMSG"), 1, 2000);
            } else if (msg.what == 504) {
                QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
            } else if (msg.what == 500) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
            } else if (msg.what == 502) {
                QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
            }
            // Runs for every result; on success the timer's later ticks disable the button and
            // replace this text again.
            btn_getcode.setText("获取验证码");
            btn_getcode.setClickable(true);
        }
    };


    private Handler newPhoneHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Same pattern as the code handler: the job is closed and dropped on any result.
            if (newPhoneJob != null) {
                newPhoneJob.closeJob();
                newPhoneJob = null;
            }
            Bundle data = msg.getData();
            if (msg.what == 1) {
                QHToast.show(getActivity(), "您已成功更换手机号！", 2, 2000);
                Intent intent = new Intent();
                // After a successful change the user is sent to MainActivity.
                intent.setClass(getActivity(), MainActivity.class);
                startActivity(intent);
            } else if (msg.what == 0) {
                QHToast.show(getActivity(), data.getString("ERRORMSG"), 1, 2000);
            } else if (msg.what == 504) {
                QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
            } else if (msg.what == 500) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
            } else if (msg.what == 502) {
                QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
            }
            // Resets the get-code button after each result.
            btn_getcode.setText("获取验证码");
            btn_getcode.setClickable(true);
        }
    };
}
