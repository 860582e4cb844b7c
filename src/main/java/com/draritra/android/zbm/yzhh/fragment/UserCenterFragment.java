/*
 * Drives a user profile screen: it loads the account's profile from the server, shows it, and
 * saves each edit back one field at a time through background jobs that report to Handlers on the
 * UI thread. Each job is kept in a field, and its handler closes it and clears the field once a
 * reply arrives. Picking an avatar runs through the gallery or camera, then a clip screen, then a
 * compress-and-upload step, all joined by onActivityResult through a temp file fixed by initFile.
 * Binding WX or QQ takes an SDK round trip, a password prompt and a BindWXJob, and both bind paths
 * share bindWXJob, netProgress and bindWXHandler.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ChangePhoneActivity;
import com.draritra.android.zbm.yzhh.activity.ChooseAreaActivity;
import com.draritra.android.zbm.yzhh.activity.ClipHeadActivity;
import com.draritra.android.zbm.yzhh.activity.MyHomePagerActivity;
import com.draritra.android.zbm.yzhh.activity.ReceiptAddrActivity;
import com.draritra.android.zbm.yzhh.activity.SetUsernameActivity;
import com.draritra.android.zbm.yzhh.base.QHApp;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.job.BindWXJob;
import com.draritra.android.zbm.yzhh.job.GetInformationJob;
import com.draritra.android.zbm.yzhh.job.ImageDownLoadJob;
import com.draritra.android.zbm.yzhh.job.SaveInformationHeadJob;
import com.draritra.android.zbm.yzhh.job.SaveInformationJob;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.StringUtil;
import com.draritra.android.zbm.yzhh.util.UIUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile fragment; onCreateView must run before onStart, because the handlers and listeners write
 * to views it finds.
 */
public class UserCenterFragment extends QHFragment {

    /**
     * The receiver is built here rather than where the field is declared. Java runs field
     * initializers, including wxbr = null at the end of the class, before the constructor body, so
     * wxbr is never null once the fragment exists.
     */
    public UserCenterFragment() {
        wxbr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast carries RESULT, ERRORMSG and CODE as strings; RESULT "1" means
                // authorisation succeeded and "0" means it failed.
                String RESULT = StringUtil.notNull(intent.getStringExtra("RESULT"));
                String ERRORMSG = StringUtil.notNull(intent.getStringExtra("ERRORMSG"));
                // Final so the dialog's click listener below can capture it; it is sent to the
                // server with the password.
                final String CODE = StringUtil.notNull(intent.getStringExtra("CODE"));
                if (RESULT.equals("1")) {
                    // The account password must be entered before the bind job is started.
                    final EditText pwet = new EditText(getContext());
                    pwet.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwet.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    new AlertDialog.Builder(getContext())
                            .setTitle("绑定微信需验证猪保姆密码")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setView(pwet)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String pwstr = StringUtil.notNull(pwet.getText().toString());
                                    // An empty password starts nothing; the dialog just closes.
                                    if (pwstr.length() > 0) {
                                        // Closes any bind job still running, so only one job at a
                                        // time can reply to bindWXHandler.
                                        resetBindWXJob();
                                        bindWXJob = new BindWXJob(getActivity(), pwstr, CODE, bindWXHandler);
                                        bindWXJob.startJob();
                                        // This progress dialog is dismissed and cleared in
                                        // bindWXHandler, whatever the outcome.
                                        netProgress = ProgressDialog.show(getActivity(), "提示", "正在绑定,请稍候...");
                                        UIUtil.optimuzeZBMPD(netProgress, UserCenterFragment.this);
                                    }
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                } else if (RESULT.equals("0")) {
                    // Any RESULT other than "1" or "0" falls through with no message shown.
                    Toast.makeText(getActivity(), ERRORMSG, Toast.LENGTH_LONG).show();
                }
                // The receiver unregisters itself after its first broadcast, so each press of the
                // bind row handles exactly one reply.
                getActivity().unregisterReceiver(wxbr);
            }
        };
    }

    /**
     * Shared by the WX and QQ bind paths and by bindWXHandler; calling it when no job exists does
     * nothing.
     */
    public void resetBindWXJob() {
        if (bindWXJob != null) {
            bindWXJob.closeJob();
            bindWXJob = null;
        }
    }

    private RelativeLayout btn_myhp;
    private RelativeLayout rebtn_sethead, rebtn_setphone, rebtn_setaddr, rebtn_setusername, rebtn_setarea;
    /**
     * Holds whichever bind job is running, WX or QQ; package-private rather than private.
     */
    BindWXJob bindWXJob;
    private ImageView img_head;
    private TextView tv_homeTitle, tv_name, tv_phone, tv_area, tv_weixin, tv_qq, tip_area, tip_name, tip_weixin,
            tip_qq;
    private TextView tvbtn_submit;
    private RadioGroup rg_sex;
    private RadioButton rb_man, rb_woman;
    private RelativeLayout imgbtn_back, bindWXBtn, bindQQBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout's own layout parameters are not applied
        // from a container.
        View rootView = inflater.inflate(R.layout.fragment_mycenter, null);

        // 得到关联页面控件
        tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
        tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
        imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
        img_head = (ImageView) rootView.findViewById(R.id.img_userhead);
        rebtn_sethead = (RelativeLayout) rootView.findViewById(R.id.relay_sethead);
        rebtn_setphone = (RelativeLayout) rootView.findViewById(R.id.relay_setphone);
        rebtn_setaddr = (RelativeLayout) rootView.findViewById(R.id.relay_setgoods_addr);
        rebtn_setusername = (RelativeLayout) rootView.findViewById(R.id.relay_setusername);
        rebtn_setarea = (RelativeLayout) rootView.findViewById(R.id.relay_setaddr);
        btn_myhp = (RelativeLayout) rootView.findViewById(R.id.relay_myhp);
        tv_name = (TextView) rootView.findViewById(R.id.tv_username);
        tv_phone = (TextView) rootView.findViewById(R.id.tv_setphone);
        tv_area = (TextView) rootView.findViewById(R.id.tv_setarea);
        tv_weixin = (TextView) rootView.findViewById(R.id.tv_weixin);
        tv_qq = (TextView) rootView.findViewById(R.id.tv_qq);
        tip_area = (TextView) rootView.findViewById(R.id.tip_no_area);
        tip_name = (TextView) rootView.findViewById(R.id.tip_no_setusername);
        tip_weixin = (TextView) rootView.findViewById(R.id.tip_no_weixin);
        tip_qq = (TextView) rootView.findViewById(R.id.tip_no_qq);
        rg_sex = (RadioGroup) rootView.findViewById(R.id.rg_sex);
        rb_man = (RadioButton) rootView.findViewById(R.id.rb_man);
        rb_woman = (RadioButton) rootView.findViewById(R.id.rb_woman);

        // Enabled or disabled by getInforHandler, depending on whether the profile already has a
        // WX id.
        bindWXBtn = (RelativeLayout) rootView.findViewById(R.id.relay_jxs_profiles);
        bindWXBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 注册微信广播消息监听器
                IntentFilter intentFilter = new IntentFilter("WX_BIND_BC_YZHH_ACTION");
                // Registered before the request is sent, so the reply broadcast on this action
                // cannot arrive while nothing is listening.
                getActivity().registerReceiver(wxbr, intentFilter);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The state string and the app-wide bind-or-login flag are set before sendReq, so
                // they are already in place when the authorisation reply comes back.
                req.state = "WX1_BIND";
                QHApp.getQhApp().setBindOrLogin(true);
                QHApp.getQhApp().getWxApi().sendReq(req);
            }
        });
        bindQQBtn = (RelativeLayout) rootView.findViewById(R.id.bindQQBtn);
        bindQQBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step one of QQ binding: login with scope "all" reports to BaseUiListener, which
                // then asks for the openid and hands it on to BaseUiListener2.
                QHApp.getQhApp().getmTencent().login(UserCenterFragment.this, "all", new BaseUiListener());
            }
        });
        // 进入我的主页
        btn_myhp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(getActivity(), MyHomePagerActivity.class));

            }
        });

        // Order matters: initView and setsex use views found above, and initFile must set headfile
        // before the avatar row can be tapped.
        fitHeader(rootView);
        initView();
        initFile();
        // The sex listener is already in place when getInforHandler later calls rg_sex.check, so
        // loading a profile whose sex differs from the current selection also starts a save of
        // that loaded value.
        setsex();
        return rootView;
    }

    @Override
    public void onStart() {
        // Fetched on every start, not just once, so returning from the phone, address or other
        // edit screens reloads the profile.
        super.onStart();
        startGetInforJob();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Shared by the WX and QQ bind dialogs; only bindWXHandler dismisses it.
     */
    ProgressDialog netProgress = null;

    /********** 获取用户信息 **********/
    private GetInformationJob getJob;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment.
     */
    private Handler getInforHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The job is closed first on every outcome, so a later startGetInforJob begins with a
            // fresh job.
            resetGetinforJob();
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                String strdata = dataBundle.getString("DATA");
                // Every value below is built as "" + value, so a missing key or a null value
                // becomes the four-letter text "null"; that is why the checks below compare
                // against "null".
                Map infordata = StringUtil.jsonToMapService(strdata);
                farmid = "" + infordata.get("QTSFARMID");
                headid = "" + infordata.get("QTSHEAD");
                username = "" + infordata.get("QTSFARMNAME");
                String area = "" + infordata.get("QTSAREA");
                String weixinString = "" + infordata.get("QTSWECHATID");
                String qqString = "" + infordata.get("QTSQQID");
                String s = "" + infordata.get("QTSAREAID");
                phone = "" + infordata.get("QTSPHONE");
                String strsex = "" + infordata.get("QTNSEX");
                Log.i("tianzhen", strsex);
                // No WX id means the bind row is enabled and the "not bound" tip is shown; any id
                // disables the row so it cannot be bound twice.
                if (weixinString.equals("null") || weixinString.equals("")) {
                    bindWXBtn.setEnabled(true);
                    tip_weixin.setVisibility(View.VISIBLE);
                    tv_weixin.setVisibility(View.GONE);
                } else {
                    bindWXBtn.setEnabled(false);
                    tip_weixin.setVisibility(View.GONE);
                    tv_weixin.setVisibility(View.VISIBLE);
                }
                if (qqString.equals("null") || qqString.equals("")) {
                    bindQQBtn.setEnabled(true);
                    tip_qq.setVisibility(View.VISIBLE);
                    tv_qq.setVisibility(View.GONE);
                } else {
                    bindQQBtn.setEnabled(false);
                    tip_qq.setVisibility(View.GONE);
                    tv_qq.setVisibility(View.VISIBLE);
                }
                // When the name is "null", the name view and its tip are left as the layout or an
                // earlier load set them.
                if (!username.equals("null")) {
                    tv_name.setText(username);
                    tip_name.setVisibility(View.GONE);
                }
                if (!area.equals("null")) {
                    tv_area.setText(area);
                    tv_area.setVisibility(View.VISIBLE);
                    tip_area.setVisibility(View.GONE);
                } else {
                    tv_area.setVisibility(View.GONE);
                    tip_area.setVisibility(View.VISIBLE);
                }
                // Only "2" selects the second button; "1", "null" or any other value selects the
                // first.
                if (strsex.equals("2")) {
                    rg_sex.check(R.id.rb_woman);
                } else {
                    rg_sex.check(R.id.rb_man);
                }
                tv_phone.setText(phone);
            } else if (msg.what == 0) {
                String error = dataBundle.getString("ERRORMSG");
                QHToast.show(getActivity(), error, Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 504) {
                QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 500) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 502) {
                QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
            }
        }

        // Lives inside the anonymous handler, so only this handler can clear getJob this way.
        private void resetGetinforJob() {
            if (getJob != null) {
                getJob.closeJob();
                getJob = null;
            }
        }
    };

    private void startGetInforJob() {
        // Each call replaces the getJob reference with a new job reporting to getInforHandler.
        getJob = new GetInformationJob(getActivity(), getInforHandler);
        getJob.startJob();
    }

    /****************** 修改图片请求 *******************/
    private ImageDownLoadJob imgdownloadJob;
    private SaveInformationHeadJob saveheadJob;
    /**
     * Shared temp image: the camera writes into it, the clip screen is given its path, and the
     * upload step reads it.
     */
    private File headfile;
    private String picSaved = "headSaved.jpg";
    private File fpSaved;

    /**
     * Must run before addImage or onActivityResult use headfile; both files sit in the project
     * cache image directory.
     */
    private void initFile() {
        String headtempName = "headtemp.jpg";
        headfile = new File(DAO.getProjectCacheImageDir(), headtempName);
        fpSaved = new File(headfile.getAbsolutePath() + File.separator + picSaved);
    }

    private void setsex() {
        // Each change of selection sends one save request with key QTNSEX: "1" for the rb_man
        // button, "2" for anything else.
        rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            private String sex;

            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                if (arg1 == rb_man.getId()) {
                    sex = "1";
                } else {
                    sex = "2";
                }
                // Uses the saveJob field that the area save also uses; saveSexHandler closes and
                // clears it.
                saveJob = new SaveInformationJob(getActivity(), "QTNSEX", sex, saveSexHandler);
                saveJob.startJob();
            }
        });
    }

    /**
     * Request codes for the gallery pick, camera capture and clip screen; HEAD_CLIP is also
     * compared against the clip screen's result code.
     */
    public static final int LIB_PHOTO = 6221;
    public static final int CAMERA_PHOTO = 6222;
    public static final int HEAD_CLIP = 6223;

    private static final String IMAGE_UNSPECIFIED = "image/*";
    private Bitmap headimg;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String[] qa_stand = getResources().getStringArray(R.array.IMAGE_QA_STAND);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_PHOTO:
                    // 相机
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ClipHeadActivity.class);
                    intent.putExtra("imagePath", headfile.getAbsolutePath());
                    startActivityForResult(intent, HEAD_CLIP);
                    break;
                case LIB_PHOTO:
                    // 相册
                    Intent libintent = new Intent();
                    libintent.setClass(getContext(), ClipHeadActivity.class);
                    libintent.putExtra("imagePath", headfile.getAbsolutePath());
                    libintent.putExtra("realPath", ImageTool.uriToImagPath(getContext(), data.getData()));
                    startActivityForResult(libintent, HEAD_CLIP);

                    break;
            }
        } else if (resultCode == HEAD_CLIP) {
            // 剪切
            headimg = ClipHeadFragment.decodeSampledBitmapFromFile(headfile.getAbsolutePath(),
                    img_head.getLayoutParams().width, img_head.getLayoutParams().height);

            // 原文件和临时文件
            String miniLogo = StringUtil.getGUID32() + "";
            String token = DAO.readSP(getContext(), "TOKEN");
            File miniLogoFile = new File(DAO.getProjectCacheImageDir(), miniLogo);
            File logoFile = new File(DAO.getProjectCacheImageDir(), token);

            // Clears the cached avatar before a new one is written under the same name.
            if (logoFile.exists()) {
                logoFile.delete();
            }

            File garSrcFile = new File(headfile.getAbsolutePath());
            // 如果大于50kb则压缩再保存
            if (garSrcFile.length() > 1024 * 50) {
                // Quality comes from the temp file's size and is used for both saved copies.
                int ca1 = ImageTool.getCompressQuality(headfile.length());

                // The same compressed image is saved twice: once under the token name for later
                // screens, once under the GUID name for upload.
                ImageTool.saveImageToGallery(logoFile, ImageTool.compressImageMini(headfile.getAbsolutePath()), ca1);// 保存头像
                ImageTool.saveImageToGallery(miniLogoFile, ImageTool.compressImageMini(headfile.getAbsolutePath()),
                        ca1);// 保存压缩头像

                // 上传压缩图片
                saveheadJob = new SaveInformationHeadJob(getActivity(), miniLogoFile.getPath(), miniLogo,
                        saveImageHandler);
            } else {
                // 直接上传图片
                saveheadJob = new SaveInformationHeadJob(getActivity(), headfile.getPath(), miniLogo, saveImageHandler);
            }
            // Started on both branches; saveImageHandler closes it when the server replies.
            saveheadJob.startJob();
        } else if (resultCode == 100) {
            // The area text is held in getarea and shown only after saveAreaHandler reports
            // success.
            getArea = true;
            if (data != null) {
                // ALLAREA is the display text and AREACODE the id saved as QTSAREAID. A null
                // intent saves nothing, and a reply without ALLAREA throws here.
                getarea = data.getStringExtra("ALLAREA").toString();
                String getvilID = data.getStringExtra("AREACODE");
                saveJob = new SaveInformationJob(getActivity(), "QTSAREAID", getvilID, saveAreaHandler);
                saveJob.startJob();
            }
        } else if (resultCode == 5610) {
            // The new name is shown straight away from the returned extra, without fetching the
            // profile again.
            if (data != null) {
                String userName = data.getStringExtra("USERNAME");
                tv_name.setText(userName);
                tip_name.setVisibility(View.GONE);
            }
        } else {
            // Any other result, such as a cancelled pick, camera or clip, removes the temp file so
            // a stale image is not uploaded next time.
            if (headfile.exists()) {
                headfile.delete();
            }
        }
    }

    /**
     * Filled by getInforHandler and passed to the phone screen; it stays null until the first
     * profile load succeeds.
     */
    private String phone;
    private String headid;
    private String head;
    private String farmid;
    private String username;
    private String receiptaddr;
    private boolean getArea;
    private String getarea;
    private String area;
    private int sex;

    private void initView() {
        // Reads the avatar cached under the stored TOKEN name, the same file the clip branch of
        // onActivityResult writes.
        String headcontent = DAO.getProjectCacheImageDir() + File.separator + DAO.readSP(getContext(), "TOKEN");
        Bitmap bitimg = ImageTool.compressImageMini(headcontent);
        img_head.setImageBitmap(ImageTool.toRoundBitmap(bitimg));

        // Blanks the header's submit button text, since every edit is saved on its own.
        tvbtn_submit.setText("");
        tv_homeTitle.setText("个人中心");
        // 返回事件监听
        imgbtn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });
        // 选择头像
        rebtn_sethead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                addImage();

            }
        });
        // 修改手机号
        rebtn_setphone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChangePhoneActivity.class);
                // Passes the phone from the last profile load; if the row is tapped before any
                // load succeeds, the extra is null.
                intent.putExtra("PHONE", phone);
                startActivity(intent);

            }
        });
        // 修改收货地址
        rebtn_setaddr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                startActivity(new Intent(getActivity(), ReceiptAddrActivity.class));
            }
        });
        // 修改登录名
        rebtn_setusername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SetUsernameActivity.class);
                // The username screen must return 5610 as its result code for onActivityResult to
                // show the new name.
                startActivityForResult(intent, 5610);
            }
        });
        // 修改地区
        rebtn_setarea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChooseAreaActivity.class);
                // The area screen must return 100 as its result code, with ALLAREA and AREACODE
                // extras.
                startActivityForResult(intent, 100);
            }
        });

    }

    /**
     * Shared by the sex and area saves; whichever handler replies closes and clears the job the
     * field holds at that moment.
     */
    private SaveInformationJob saveJob;
    private Handler saveSexHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle dataBundle = msg.getData();
            if (saveJob != null) {
                saveJob.closeJob();
                saveJob = null;
            }
            // On success nothing changes, because the radio group already shows the chosen value.
            if (msg.what == 1) {
            } else if (msg.what == 0) {
                String error = dataBundle.getString("ERRORMSG");
                QHToast.show(getActivity(), error, Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 504) {
                QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 500) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 502) {
                QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
            }
        }
    };
    /******************** 保存区域id ********************/

    private Handler saveAreaHandler = new Handler() {
        // Updates the area only after the server confirms it, using the text kept in getarea when
        // the area screen returned.
        @Override
        public void handleMessage(Message msg) {
            Bundle dataBundle = msg.getData();
            if (saveJob != null) {
                saveJob.closeJob();
                saveJob = null;
            }
            if (msg.what == 1) {
                Toast.makeText(getContext(), "保存成功", 2000).show();
                Log.i("tianzhen", "getarea*****" + getarea);
                tv_area.setText(getarea);
                tv_area.setVisibility(View.VISIBLE);
                tip_area.setVisibility(View.GONE);
            } else if (msg.what == 0) {
                String error = dataBundle.getString("ERRORMSG");
                QHToast.show(getActivity(), error, Toast.LENGTH_LONG, 2000);

            } else if (msg.what == 504) {
                QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 500) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 502) {
                QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
            }
        }
    };
    /******************** 保存头像 ********************/

    private Handler saveImageHandler = new Handler() {
        // Shows the clipped bitmap only after the upload succeeds; on failure the old avatar stays
        // in view.
        @Override
        public void handleMessage(Message msg) {
            Bundle dataBundle = msg.getData();
            if (saveheadJob != null) {
                saveheadJob.closeJob();
                saveheadJob = null;
            }
            if (msg.what == 1) {
                img_head.setImageBitmap(ImageTool.toRoundBitmap(headimg));
                Toast.makeText(getContext(), "提交成功", 2000).show();
            } else if (msg.what == 0) {
                String error = dataBundle.getString("ERRORMSG");
                QHToast.show(getActivity(), error, Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 504) {
                QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 500) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 502) {
                QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
            }
        }
    };

    /**
     * Lets the user choose the gallery or camera; both results come back to onActivityResult under
     * LIB_PHOTO or CAMERA_PHOTO.
     */
    private void addImage() {
        // 图片来源选项
        String[] mItem = {"从相册选择", "拍照"};

        // 创建对话框
        AlertDialog.Builder mbuilder = new AlertDialog.Builder(getActivity());
        // 对话框标题
        mbuilder.setTitle("图片来源");
        // 设置内容
        mbuilder.setItems(mItem, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Makes sure the project directories exist before the camera is told to write into
                // headfile.
                DAO.makeProjectDir();
                if (which == 0) {
                    // 相册
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            IMAGE_UNSPECIFIED);
                    startActivityForResult(intent, LIB_PHOTO);
                } else {
                    // 相机
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // 把文件地址转换成Uri格式
                    Uri uri = Uri.fromFile(headfile);
                    // 设置系统相机拍摄的照片完整图片保存到Uri地址
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 100);
                    startActivityForResult(intent, CAMERA_PHOTO);
                }

            }
        });
        // 创建对话框对象
        AlertDialog mDialog = mbuilder.create();
        // 显示对话框
        mDialog.show();

    }

    // 获取openid返回结果
    private class BaseUiListener2 implements IUiListener {
        @Override
        public void onComplete(Object response) {
            Message msg = new Message();
            msg.obj = response;
            msg.what = 0;
            // The SDK reply is cast to JSONObject, so the response is expected to be one.
            JSONObject json = (JSONObject) response;
            try {
                final String openid = json.getString("openid") + "";
                final EditText pwet = new EditText(getContext());
                pwet.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pwet.setTransformationMethod(PasswordTransformationMethod.getInstance());
                new AlertDialog.Builder(getContext())
                        .setTitle("绑定QQ需验证猪保姆密码")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setView(pwet)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String pwstr = StringUtil.notNull(pwet.getText().toString());
                                // As with WX, an empty password ends the flow with no job started.
                                if (pwstr.length() > 0) {
                                    resetBindWXJob();
                                    resetBindWXJob();
                                    // The fifth argument "QQ" sends the openid in place of a WX
                                    // code; the reply goes to the same bindWXHandler.
                                    bindWXJob = new BindWXJob(getActivity(), pwstr, openid, bindWXHandler, "QQ");
                                    bindWXJob.startJob();
                                    netProgress = ProgressDialog.show(getActivity(), "提示", "正在绑定,请稍候...");
                                    UIUtil.optimuzeZBMPD(netProgress, UserCenterFragment.this);
                                }
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }

    // 开始登陆返回结果
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            doComplete(response);
        }

        // 请求openid
        protected void doComplete(Object values) {
            // The token comes from the app-wide Tencent instance, which the login call above has
            // just filled in.
            QHApp qhapp = (QHApp) getActivity().getApplication(); // 全局Application
            QQToken qqToken = qhapp.getmTencent().getQQToken(); // 获取全局Tencent控制器实例的token
            UserInfo info = new UserInfo(getActivity(), qqToken); // 用户信息请求对象
            // A fresh BaseUiListener2 handles this one reply.
            info.getOpenId(new BaseUiListener2());
        }

        @Override
        public void onError(UiError e) {
            System.out.println(e);
        }

        @Override
        public void onCancel() {
            System.out.println("onCancel");
        }
    }

    /**
     * Handles replies from both WX and QQ bind jobs. On success it fetches the profile again, so
     * the bound row is disabled and its tip hidden. It always dismisses netProgress at the end,
     * whatever msg.what is.
     */
    private Handler bindWXHandler = new Handler() {
        public void handleMessage(Message msg) {
            resetBindWXJob();
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                Toast.makeText(getActivity(), "绑定成功！", Toast.LENGTH_LONG).show();
                startGetInforJob();
            } else if (msg.what == 0) {
                String error = dataBundle.getString("ERRORMSG");
                QHToast.show(getActivity(), error, Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 504) {
                QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 500) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 502) {
                QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
            }
            if (netProgress != null) {
                netProgress.dismiss();
                netProgress = null;
            }
        }
    };
    BroadcastReceiver wxbr = null;
}
