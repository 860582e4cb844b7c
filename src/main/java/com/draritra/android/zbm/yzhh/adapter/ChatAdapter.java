/*
 * Binds a list of ChatMessage entries to a RecyclerView, picking one of two row layouts by each
 * message's sign and then showing text, image, audio or status content by its type and by whether
 * its send request is still pending. Rounded avatar bitmaps are built once in the constructor and
 * reused on every bind. resetToPersonHead can later swap the avatar on the attached rows of the
 * other party. The adapter relies on the owning ChatFragment for context, the RecyclerView, the
 * shared sound player with its current and past playing ids, the question map, and queuing media
 * downloads. Callers change the list from getChatmessageList directly and locate entries by chat
 * id with findPos or findChatMessage.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.CreateVetReportActivity;
import com.draritra.android.zbm.yzhh.activity.DrHomePagerActivity;
import com.draritra.android.zbm.yzhh.activity.MyHomePagerActivity;
import com.draritra.android.zbm.yzhh.base.QHApp;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.ChatFragment;
import com.draritra.android.zbm.yzhh.job.MeidaDownloadJob;
import com.draritra.android.zbm.yzhh.refresh.ChatMessage;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.PixelUtils;
import com.draritra.android.zbm.yzhh.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息列表适配器
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owning fragment; every bind and click listener reads its context, activity, player state and
     * question map through it.
     */
    private ChatFragment chatFragment;
    /**
     * Rounded avatar for sign 0 rows; it stays null when the cached head file is missing or empty,
     * and bind then leaves the layout's own image in place.
     */
    private Bitmap farmhead = null;
    /**
     * Rounded avatar for sign 1 rows, built from the fragment's bitmap at construction time.
     */
    private Bitmap vethead = null;
    /**
     * Backing list that getItemCount, getItemViewType and onBindViewHolder all index into, so
     * after changing it the RecyclerView has to be notified before the next layout pass.
     */
    private List<ChatMessage> chatmessageList = new ArrayList<ChatMessage>();
    private LayoutInflater mLayoutInflater;

    /**
     * Needs a fragment that already has a context, because the inflater and both avatars are taken
     * from it here and never refreshed.
     */
    public ChatAdapter(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
        mLayoutInflater  = LayoutInflater.from(chatFragment.getContext());
        // 获取用户原始头像，圆角头像
        File headFile = new File(DAO.getProjectCacheImageDir() + File.separator + QHApp.getTOKEN());
        // The length check skips a zero-byte cache file, which BitmapFactory cannot decode into a
        // bitmap; the file is named after the current token.
        if (headFile.exists() && headFile.length() > 0 ) {
            Bitmap personHead = BitmapFactory.decodeFile(headFile.getPath());
            farmhead = ImageTool.toRoundBitmap(personHead);
        }
        // The fragment's bitmap is rounded on every construction, with no check of whether it is
        // present.
        vethead = ImageTool.toRoundBitmap(chatFragment.getVethead());
    }

    public Bitmap getVethead() {
        return vethead;
    }

    /**
     * Stores the bitmap as given, without rounding it; only rows bound after this call use it, and
     * rows already on screen keep their old image.
     */
    public void setVethead(Bitmap vethead) {
        this.vethead = vethead;
    }

    /**
     * Returns the field itself rather than a copy, so callers add or remove messages through this
     * reference.
     */
    public List<ChatMessage> getChatmessageList() {
        return chatmessageList;
    }

    /**
     * 根据mid寻找项索引，找不到时返回-1
     */
    public int findPos(String mid) {
        // Linear scan that stops at the first match, so with duplicate chat ids the lowest index
        // wins. Every listed message needs a non-null chat id, because equals is called on it.
        int resultPos = -1;
        for (int i = 0; i < chatmessageList.size(); i++) {
            ChatMessage chatMessage = chatmessageList.get(i);
            if (chatMessage.getChatId().equals(mid)) {
                resultPos = i;
                break;
            }
        }
        return resultPos;
    }

    /**
     * Loads the avatar file named by the fragment's HEADID, rounds it, and puts it on the userHead
     * view of each attached row whose sign is not 0. The stored avatar fields are not changed, so
     * rows bound later still use farmhead or vethead.
     */
    public void resetToPersonHead() {
        String QTSHEAD = chatFragment.getHEADID();
        File headFile = new File(DAO.getProjectCacheImageDir() + File.separator + QTSHEAD);
        Bitmap personHead = null;
        // isFile additionally rules out a directory that happens to carry the head id's name.
        if (headFile.exists() && headFile.length() > 0 && headFile.isFile()) {
            personHead = BitmapFactory.decodeFile(headFile.getPath());
            personHead = ImageTool.toRoundBitmap(personHead);
        }
        Log.i("ChatAdapter","dh="+headFile);
        Log.i("ChatAdapter","chatmessageList.size()="+ chatmessageList.size());
        // 修改对方消息的头像
        if (personHead == null) {
            // Without a decodable file no row is touched, so the old avatars stay visible.
            return;
        }
        for (int i = 0; i < chatmessageList.size(); i++) {
            ChatMessage chatmessage = chatmessageList.get(i);
            // Rows of the user's own messages are left alone; only the other party's rows get the
            // new head.
            if (chatmessage.getSign() == 0) {
                continue;
            }
            // findViewHolderForPosition gives null for positions with no attached holder, such as
            // rows scrolled off screen, so those are simply skipped.
            final RecyclerView.ViewHolder holder = chatFragment.getmRecyclerView().findViewHolderForPosition(i);
            if (holder != null) {
                ImageView userHead = (ImageView) holder.itemView.findViewById(R.id.userHead);
                userHead.setImageBitmap(personHead);
            }

        }
    }

    /**
     * 根据mid寻找chatmessage，找不到时返回null
     */
    public ChatMessage findChatMessage(String mid) {
        // Same first-match scan as findPos, returning the message itself instead of its index.
        ChatMessage resultChatMessage = null;
        for (int i = 0; i < chatmessageList.size(); i++) {
            ChatMessage chatMessage = chatmessageList.get(i);
            if (chatMessage.getChatId().equals(mid)) {
                resultChatMessage = chatMessage;
                break;
            }
        }
        return resultChatMessage;
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return chatmessageList.size();
    }


    /**
     * Starts by hiding every optional widget and then makes visible only what the message's
     * pending state and type need. It also tags the widgets, sets the avatar and its click, and
     * gives the image a full-screen viewer.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever creates ChatViewHolder instances.
        final ChatViewHolder chatViewHolder = (ChatViewHolder) holder;
        final ChatMessage chatmessage = chatmessageList.get(position);

        // 先设置为都不显示
        chatViewHolder.chatTextBody.setVisibility(View.GONE);
        chatViewHolder.chatTextPB.setVisibility(View.GONE);
        chatViewHolder.chatTag.setVisibility(View.GONE);

        // Audio and image widgets are hidden as well, so a text row never shows the speak button
        // or the loading bar.
        chatViewHolder.speakBtn.setVisibility(View.GONE);
        chatViewHolder.chatImgBtn.setVisibility(View.GONE);
        chatViewHolder.loadingPB.setVisibility(View.GONE);
        chatViewHolder.soundTime.setVisibility(View.GONE);

        // 记录每个控件的标签
        chatViewHolder.chatImgBtn.setTag(chatmessage.getChatId() + "_ci");
        chatViewHolder.chatTextPB.setTag(chatmessage.getChatId() + "_ctpb");
        chatViewHolder.loadingPB.setTag(chatmessage.getChatId() + "_pb");
        chatViewHolder.speakImg.setTag(chatmessage.getChatId() + "_si");

        // userHead is looked up on each bind instead of being held in the view holder.
        ImageView userHead = (ImageView) (chatViewHolder.itemView.findViewById(R.id.userHead));
        // Sign 0 shows farmhead and opens the user's own home page; sign 1 shows vethead and opens
        // the doctor page. Any other sign value keeps the layout's image and gets no click
        // listener here.
        if (chatmessage.getSign() == 0) {
            if (farmhead != null) {
                userHead.setImageBitmap(farmhead);
            }
            userHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatFragment.getActivity().startActivity(new Intent(chatFragment.getActivity(), MyHomePagerActivity.class));
                }
            });
        } else if (chatmessage.getSign() == 1) {
            if (vethead != null) {
                userHead.setImageBitmap(vethead);
            }
            userHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Concatenating with "" turns a missing QTSVETID entry into the text "null"
                    // instead of failing.
                    intent.putExtra("drid", chatFragment.getQuestionMap().get("QTSVETID") + "");
                    intent.setClass(chatFragment.getActivity(), DrHomePagerActivity.class);
                    chatFragment.getActivity().startActivity(intent);
                }
            });
        }

        // 给图片补全1个查看大图的事件监听
        chatViewHolder.chatImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new full-screen dialog is built on each tap; chatmessage.getContent() holds
                // the local image path.
                final Dialog dialog = new Dialog(chatFragment.getActivity(), R.style.dialog_fullscreen);
                dialog.setContentView(R.layout.diaolog_image_viwer);

                ImageView imageView1 = (ImageView) dialog.findViewById(R.id.imageView1);
                // 获取原始图像路径
                File iff = new File(chatmessage.getContent());

                // A tap anywhere on the dialog's root layout closes it.
                RelativeLayout fsd = (RelativeLayout) dialog.findViewById(R.id.fsd);
                fsd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // 原图存在时才显示
                if (iff.exists() && iff.length() > 0) {
                    // The viewer decodes the file at full size, unlike the row, which shows a
                    // compressImageMini thumbnail.
                    Bitmap bm = BitmapFactory.decodeFile(iff.getPath());
                    imageView1.setImageBitmap(bm);
                    dialog.show();
                }
            }
        });

        // A true flag means the message is still being sent, so each type also shows its progress
        // bar.
        if (chatmessage.isNetRequested()) { // 已发送请求，loading中，文字ProgressBar，图片ProgessBar，语音，ProgressBar
            // Type 1 text: the only type whose pending state shows the chatTextPB spinner next to
            // the bubble.
            if (chatmessage.getType() == 1) { // 本地文字消息
                chatViewHolder.chatTextPB.setVisibility(View.VISIBLE);
                chatViewHolder.chatEditText.setText(chatmessageList.get(position).getContent());
                chatViewHolder.chatTextBody.setVisibility(View.VISIBLE);
                chatViewHolder.chatTag.setVisibility(View.VISIBLE);
            } else if (chatmessage.getType() == 2) { // 本地图片消息
                chatViewHolder.chatImgBtn.setVisibility(View.VISIBLE);
                chatViewHolder.loadingPB.setVisibility(View.VISIBLE);
                // For a pending image, content is the local file the user picked, so a thumbnail
                // can be shown before the upload ends.
                Bitmap vtempimg = ImageTool.compressImageMini(chatmessage.getContent());
                chatViewHolder.chatImgBtn.setImageBitmap(vtempimg);
            } else if (chatmessage.getType() == 3) { // 本地音频消息
                chatViewHolder.chatTag.setVisibility(View.VISIBLE);

                chatViewHolder.soundTime.setVisibility(View.VISIBLE);
                chatViewHolder.speakBtn.setVisibility(View.VISIBLE);

                chatViewHolder.loadingPB.setVisibility(View.VISIBLE);

                // Tapping toggles playback. If the player is busy with this message's id, playback
                // stops and the current id is cleared. Otherwise this file starts, becomes the
                // current id and is appended to the fragment's history list.
                chatViewHolder.speakBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String path = chatmessage.getContent();
                        // 如果未发现音频，直接返回
                        if (!(new File(path).isFile() && new File(path).length() > 0)) {
                            // A missing or empty file, for example audio that is not downloaded
                            // yet, makes the tap do nothing.
                            return;
                        }
                        // 如果有，则进行播放
                        if (chatFragment.getQhSoundPlayer().isPlaying()) {
                            if (chatFragment.getAniAniSoundId().equals(chatmessage.getChatId())) {
                                // 关闭播放
                                chatFragment.setAniAniSoundId("");
                                chatFragment.getQhSoundPlayer().stop();
                            } else {
                                chatFragment.setAniAniSoundId(chatmessage.getChatId());
                                chatFragment.getQhSoundPlayer().play(path);
                                chatFragment.getHistoryAniAniSoundIdList().add(chatmessage.getChatId());
                            }
                        } else {
                            chatFragment.setAniAniSoundId(chatmessage.getChatId());
                            chatFragment.getQhSoundPlayer().play(path);
                            chatFragment.getHistoryAniAniSoundIdList().add(chatmessage.getChatId());
                        }
                    }
                });

                // 设置音频体
                chatFragment.getActivity().getWindowManager().getDefaultDisplay().getWidth();
                // The bar grows in proportion to the recording length over a 60-second scale. If
                // dip2px gives 300 on a 1080-pixel screen, a 15-second clip gets (780 * 15) / 60 =
                // 195 pixels. Multiplying before dividing keeps the integer result from collapsing
                // to 0.
                int screenWidth = ScreenUtils.getScreenWidth(chatFragment.getContext());
                int leftwidth = ((screenWidth - PixelUtils.dip2px(chatFragment.getContext(), 100.0F)) * chatmessage.getSpeakTime()) / 60;
                // Recordings of 60 seconds or more are capped at the full usable width, 780 in the
                // example.
                if (chatmessage.getSpeakTime() >= 60) {
                    leftwidth = screenWidth - PixelUtils.dip2px(chatFragment.getContext(), 100.0F);
                }
                ViewGroup.LayoutParams pbLayoutParams = chatViewHolder.speakBtn.getLayoutParams();
                int preWidth = pbLayoutParams.width;
                // The width only ever grows. A smaller computed value keeps the layout's own
                // width, and since holders are not recycled, that is the width the layout was
                // inflated with.
                if (leftwidth > preWidth) {
                    pbLayoutParams.width = leftwidth;
                }
                chatViewHolder.speakBtn.setLayoutParams(pbLayoutParams);
                // 刷新音频时间
                chatViewHolder.soundTime.setText("" + chatmessage.getSpeakTime() + "''");
            }
        } else { // 已发送完成的消息
            // Delivered messages: text and media without send spinners, plus the report and status
            // notices of types 4 and up.
            if (chatmessage.getType() == 1) { // 本地文字消息
                chatViewHolder.chatEditText.setText(chatmessageList.get(position).getContent());
                chatViewHolder.chatTextBody.setVisibility(View.VISIBLE);
                chatViewHolder.chatTag.setVisibility(View.VISIBLE);
            } else if (chatmessage.getType() == 2) { // 本地图片消息
                chatViewHolder.chatImgBtn.setVisibility(View.VISIBLE);
                File imagePath = new File(chatmessage.getContent());
                // An image already on disk is shown as a thumbnail. Otherwise the spinner shows
                // and a download job is queued, and every bind that still finds the file missing
                // queues another one.
                if (imagePath.exists() && imagePath.length() != 0) {
                    chatViewHolder.loadingPB.setVisibility(View.GONE);
                    Bitmap vtempimg = ImageTool.compressImageMini(chatmessage.getContent());
                    chatViewHolder.chatImgBtn.setImageBitmap(vtempimg);
                } else {
                    chatViewHolder.loadingPB.setVisibility(View.VISIBLE);
                    // The last argument selects the media kind: 1 here for images, 2 in the audio
                    // branch below.
                    chatFragment.addMediaDownloadJob(new MeidaDownloadJob(chatFragment, chatmessage.getChatId(), "FARM", QHApp.getTOKEN(), 1));
                }

            } else if (chatmessage.getType() == 3) { // 本地音频消息

                chatViewHolder.chatTag.setVisibility(View.VISIBLE);

                chatViewHolder.soundTime.setVisibility(View.VISIBLE);
                chatViewHolder.speakBtn.setVisibility(View.VISIBLE);

                File imagePath = new File(chatmessage.getContent());

                if (!(imagePath.exists() && imagePath.length() != 0)) {// 不存在，说明音频还未下载
                    // The speak button still shows while the audio downloads; its listener ignores
                    // taps until the file exists and is non-empty.
                    chatFragment.addMediaDownloadJob(new MeidaDownloadJob(chatFragment, chatmessage.getChatId(), "FARM", QHApp.getTOKEN(), 2));
                }

                // Same play and stop toggle as the pending audio branch, sharing the fragment's
                // current id and history list.
                chatViewHolder.speakBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String path = chatmessage.getContent();
                        // 如果未发现音频，直接返回
                        if (!(new File(path).isFile() && new File(path).length() > 0)) {
                            return;
                        }
                        // 如果有，则进行播放
                        if (chatFragment.getQhSoundPlayer().isPlaying()) {
                            if (chatFragment.getAniAniSoundId().equals(chatmessage.getChatId())) {
                                // 关闭播放
                                chatFragment.setAniAniSoundId("");
                                chatFragment.getQhSoundPlayer().stop();
                            } else {
                                chatFragment.setAniAniSoundId(chatmessage.getChatId());
                                chatFragment.getQhSoundPlayer().play(path);
                                chatFragment.getHistoryAniAniSoundIdList().add(chatmessage.getChatId());
                            }
                        } else {
                            chatFragment.setAniAniSoundId(chatmessage.getChatId());
                            chatFragment.getQhSoundPlayer().play(path);
                            chatFragment.getHistoryAniAniSoundIdList().add(chatmessage.getChatId());
                        }
                    }
                });

                // 设置音频体
                chatFragment.getActivity().getWindowManager().getDefaultDisplay().getWidth();
                // Same width rule as the pending branch: proportional to speakTime over 60
                // seconds, capped at screen width minus 100dp.
                int screenWidth = ScreenUtils.getScreenWidth(chatFragment.getContext());
                int leftwidth = ((screenWidth - PixelUtils.dip2px(chatFragment.getContext(), 100.0F)) * chatmessage.getSpeakTime()) / 60;
                if (chatmessage.getSpeakTime() >= 60) {
                    leftwidth = screenWidth - PixelUtils.dip2px(chatFragment.getContext(), 100.0F);
                }
                ViewGroup.LayoutParams pbLayoutParams = chatViewHolder.speakBtn.getLayoutParams();
                int preWidth = pbLayoutParams.width;
                if (leftwidth > preWidth) {
                    pbLayoutParams.width = leftwidth;
                }
                chatViewHolder.speakBtn.setLayoutParams(pbLayoutParams);
                // 刷新音频时间
                chatViewHolder.soundTime.setText("" + chatmessage.getSpeakTime() + "''");
            } else if (chatmessage.getType() == 4) {
                //发起开诊治报告
                chatViewHolder.chatTextPB.setVisibility(View.GONE);
                // Type 4 is a fixed-text notice in the orange bubble with white text; it takes no
                // click.
                chatViewHolder.chatEditText.setBackgroundResource(R.drawable.shap_circle_textview_from_orange);
                chatViewHolder.chatEditText.setTextColor(Color.WHITE);
                chatViewHolder.chatEditText.setText("\u8bf7\u6c42\u5f00\u8bca\u6cbb\u62a5\u544a");
                chatViewHolder.chatEditText.getPaint().setAntiAlias(true);
                chatViewHolder.chatTextBody.setVisibility(View.VISIBLE);
                chatViewHolder.chatTag.setVisibility(View.VISIBLE);
                // The tag drawable follows the sender side, and any other sign keeps the layout's
                // default tag.
                if (chatmessage.getSign() == 0) { // 自己发的
                    chatViewHolder.chatTag.setImageResource(R.drawable.chat_tag_from_org);
                } else if (chatmessage.getSign() == 1) { // 对方发的
                    chatViewHolder.chatTag.setImageResource(R.drawable.chat_tag_to_org);
                }
            } else if (chatmessage.getType() == 5) {
                //开诊治报告
                chatViewHolder.chatTextPB.setVisibility(View.GONE);
                chatViewHolder.chatEditText.setBackgroundResource(R.drawable.shap_circle_textview_from_orange);
                if (chatmessage.getSign() == 0) { // 自己发的
                    chatViewHolder.chatTag.setImageResource(R.drawable.chat_tag_from_org);
                } else if (chatmessage.getSign() == 1) { // 对方发的
                    chatViewHolder.chatTag.setImageResource(R.drawable.chat_tag_to_org);
                }
                chatViewHolder.chatEditText.setTextColor(Color.WHITE);
                chatViewHolder.chatEditText.setText(chatmessage.getContent());
                // setFlags replaces all paint flags with the underline flag, so anti-aliasing is
                // turned back on right after it.
                chatViewHolder.chatEditText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                chatViewHolder.chatEditText.getPaint().setAntiAlias(true);
                chatViewHolder.chatTextBody.setVisibility(View.VISIBLE);
                chatViewHolder.chatTag.setVisibility(View.VISIBLE);
                // The whole row is clickable and opens CreateVetReportActivity. The report id
                // comes from the message memo, and an empty memo shows a toast instead of
                // navigating.
                chatViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(chatFragment.getActivity(), CreateVetReportActivity.class);
                        if (chatmessage.getQTSCHATMEMO().length() == 0) {
                            QHToast.show(chatFragment.getActivity(), "\u8bca\u6cbb\u62a5\u544a\u51fa\u9519\u4e86\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\uff01",
                                    1, 3500);
                        } else {
                            intent.putExtra("QTSDGREPORTID", chatmessage.getQTSCHATMEMO());
                            // Question ids are passed as strings; as with drid, a missing map
                            // entry arrives as the text "null".
                            intent.putExtra("QTSFARMQUESTIONID", chatFragment.getQuestionMap().get("QTSFARMQUESTIONID") + "");
                            intent.putExtra("QTSVETID", chatFragment.getQuestionMap().get("QTSVETID") + "");
                            // If QTNQUESTIONTYPE is missing it becomes "null", and that, like any
                            // non-numeric value, makes parseInt throw NumberFormatException inside
                            // the click.
                            int QTNQUESTIONTYPE = Integer.parseInt("" + chatFragment.getQuestionMap().get("QTNQUESTIONTYPE"));
                            int QTNDGREPORTTYPE = -1;
                            if (QTNQUESTIONTYPE == 1 || QTNQUESTIONTYPE == 2) {
                                QTNDGREPORTTYPE = 1;
                            } else if (QTNQUESTIONTYPE == 3) {
                                QTNDGREPORTTYPE = 2;
                            }
                            // 问诊->辩证 1-> 1     2->1    3->2  其他->-1
                            intent.putExtra("QTNDGREPORTTYPE", "" + QTNDGREPORTTYPE);
                            chatFragment.getActivity().startActivity(intent);
                        }
                    }
                });
            } else if (chatmessage.getType() == 10) {
                //问题已解决
                chatViewHolder.chatTextPB.setVisibility(View.GONE);
                // Type 10 notice: orange bubble, white fixed text and a side-dependent tag, the
                // same shape as type 12 below.
                chatViewHolder.chatEditText.setBackgroundResource(R.drawable.shap_circle_textview_from_orange);
                if (chatmessage.getSign() == 0) { // 自己发的
                    chatViewHolder.chatTag.setImageResource(R.drawable.chat_tag_from_org);
                } else if (chatmessage.getSign() == 1) { // 对方发的
                    chatViewHolder.chatTag.setImageResource(R.drawable.chat_tag_to_org);
                }
                chatViewHolder.chatEditText.setTextColor(Color.WHITE);
                chatViewHolder.chatEditText.setText("\u95ee\u9898\u5df2\u89e3\u51b3");
                chatViewHolder.chatTextBody.setVisibility(View.VISIBLE);
                chatViewHolder.chatTag.setVisibility(View.VISIBLE);
                //点击事件待建
                chatViewHolder.chatEditText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatmessage.getContent();
                    }
                });

            } else if (chatmessage.getType() == 12) {
                //问题未解决
                chatViewHolder.chatTextPB.setVisibility(View.GONE);
                // Type 12 notice: the same layout as type 10 with a different fixed text.
                chatViewHolder.chatEditText.setBackgroundResource(R.drawable.shap_circle_textview_from_orange);
                if (chatmessage.getSign() == 0) { // 自己发的
                    chatViewHolder.chatTag.setImageResource(R.drawable.chat_tag_from_org);
                } else if (chatmessage.getSign() == 1) { // 对方发的
                    chatViewHolder.chatTag.setImageResource(R.drawable.chat_tag_to_org);
                }
                chatViewHolder.chatEditText.setTextColor(Color.WHITE);
                chatViewHolder.chatEditText.setText("\u95ee\u9898\u672a\u89e3\u51b3");
                chatViewHolder.chatTextBody.setVisibility(View.VISIBLE);
                chatViewHolder.chatTag.setVisibility(View.VISIBLE);
                //点击事件待建
                chatViewHolder.chatEditText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatmessage.getContent();
                    }
                });
            } else if (chatmessage.getType() == 5) {
                //诊治报告已生成
                chatViewHolder.chatTextPB.setVisibility(View.GONE);
                chatViewHolder.chatEditText.setBackgroundResource(R.drawable.shap_circle_textview_from_orange);
                if (chatmessage.getSign() == 0) { // 自己发的
                    chatViewHolder.chatTag.setImageResource(R.drawable.chat_tag_from_org);
                } else if (chatmessage.getSign() == 1) { // 对方发的
                    chatViewHolder.chatTag.setImageResource(R.drawable.chat_tag_to_org);
                }
                chatViewHolder.chatEditText.setTextColor(Color.WHITE);
                chatViewHolder.chatEditText.setText("\u8bca\u6cbb\u62a5\u544a\u5df2\u751f\u6210");
                chatViewHolder.chatTextBody.setVisibility(View.VISIBLE);
                chatViewHolder.chatTag.setVisibility(View.VISIBLE);
                //点击事件待建
                chatViewHolder.chatEditText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatmessage.getContent();
                    }
                });
            } else if (chatmessage.getType() == 6) {
                //已作废
                chatViewHolder.chatTextPB.setVisibility(View.GONE);
                // Type 6 sets gray text but no orange background, so the bubble keeps the layout's
                // own background.
                chatViewHolder.chatEditText.setTextColor(Color.GRAY);
                chatViewHolder.chatEditText.setText("\u8bca\u6cbb\u62a5\u544a\u5df2\u4f5c\u5e9f");
                chatViewHolder.chatTextBody.setVisibility(View.VISIBLE);
                chatViewHolder.chatTag.setVisibility(View.VISIBLE);
                //点击事件待建
                chatViewHolder.chatEditText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatmessage.getContent();
                    }
                });
            }
        }

    }

    /**
     * Return the view type of the item at <code>position</code> for the purposes
     * of view recycling.
     *
     * @param position position to query
     * @return 0 for messages with sign 0, otherwise 1
     */
    @Override
    public int getItemViewType(int position) {
        // 设置chatViewHolder类型，两种显示方向
        int signid = 0;
        // Every sign except 0, including values other than 1, maps to type 1. For example, sign 2
        // gives 1 and inflates chat_item_to.
        if (chatmessageList.get(position).getSign() == 0) {
            signid = 0;
        } else {
            signid = 1;
        }
        return signid;
    }


    /**
     * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type to represent
     * an item.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(RecyclerView.ViewHolder, int)
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params are resolved.
        if (viewType == 0) {
            view = mLayoutInflater.inflate(R.layout.chat_item_from, parent, false);
        } else {
            view = mLayoutInflater.inflate(R.layout.chat_item_to, parent, false);
        }
        return new ChatViewHolder(view);
    }

    /**
     * Caches the row's child views once per holder. Both row layouts must contain every one of
     * these ids, because bind calls setVisibility on them without null checks.
     */
    class ChatViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout chatTextBody;
        TextView chatEditText;
        ImageView chatImgBtn;
        ImageView chatTag;
        ProgressBar chatTextPB;

        ImageView speakImg;
        TextView soundTime;
        ProgressBar loadingPB;
        LinearLayout speakBtn;

        /**
         * Marking the holder as not recyclable means each bound row gets a freshly inflated view.
         * Per-bind changes such as tags, widened speak bars, text colours, backgrounds and click
         * listeners therefore never carry over to another message.
         */
        public ChatViewHolder(View itemView) {
            super(itemView);
            //设置不循环利用
            this.setIsRecyclable(false);

            chatTextBody = (RelativeLayout) itemView.findViewById(R.id.chatTextBody);
            chatEditText = (TextView) itemView.findViewById(R.id.chatEditText);
            chatTag = (ImageView) itemView.findViewById(R.id.chatTag);
            chatImgBtn = (ImageView) itemView.findViewById(R.id.chatImgBtn);

            speakBtn = (LinearLayout) itemView.findViewById(R.id.speakBtn);
            speakImg = (ImageView) itemView.findViewById(R.id.speakImg);

            loadingPB = (ProgressBar) itemView.findViewById(R.id.loadingPB);
            chatTextPB = (ProgressBar) itemView.findViewById(R.id.chatTextPB);
            soundTime = (TextView) itemView.findViewById(R.id.soundTime);
        }
    }
}
