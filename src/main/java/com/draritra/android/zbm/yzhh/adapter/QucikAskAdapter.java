/*
 * Renders a chat list of text, image and voice messages held in chatmessageList, choosing an
 * incoming or outgoing row layout from each message's sign. Binding first hides every optional
 * view, then shows the ones the message type needs. It also sets the user's avatar from a cached
 * file named by the login token and tags the voice icon with the chat id. Voice taps use
 * QuickAskFragment's current sound id, sound player and RecyclerView to reset the previous icon
 * and to start or stop playback. findPos and findChatMessage let callers locate messages by chat
 * id.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.draritra.android.zbm.yzhh.base.QHApp;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.QuickAskFragment;
import com.draritra.android.zbm.yzhh.refresh.ChatMessage;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.PixelUtils;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QucikAskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private QuickAskFragment quickAskFragment;
    /**
     * getChatmessageList returns this same list reference, so callers that add or remove messages
     * through it change the adapter's contents.
     */
    private List<ChatMessage> chatmessageList = new ArrayList<>();

    public List<ChatMessage> getChatmessageList() {
        return chatmessageList;
    }

    /**
     * Linear scan that returns the index of the first message whose chat id equals mid. It returns
     * -1 when nothing matches or the list is empty.
     */
    public int findPos(String mid) {
        int pos = -1;
        for (int cmli = 0; cmli < chatmessageList.size(); cmli++) {
            ChatMessage chatMessage = chatmessageList.get(cmli);
            if (chatMessage.getChatId().equals(mid)) {
                pos = cmli;
                return pos;
            }
        }
        return pos;
    }

    /**
     * Same scan as findPos, but it returns the message itself, or null when no chat id matches.
     */
    public ChatMessage findChatMessage(String mid) {
        ChatMessage resultChatMessage = null;
        for (int cmli = 0; cmli < chatmessageList.size(); cmli++) {
            ChatMessage chatMessage = chatmessageList.get(cmli);
            if (chatMessage.getChatId().equals(mid)) {
                resultChatMessage = chatMessage;
                return resultChatMessage;
            }
        }
        return resultChatMessage;
    }

    private LayoutInflater mLayoutInflater;

    /**
     * The inflater is taken from the fragment's context at construction, so the fragment must
     * already have a context.
     */
    public QucikAskAdapter(QuickAskFragment context) {
        quickAskFragment = context;
        mLayoutInflater = LayoutInflater.from(context.getContext());
    }

    @Override
    public int getItemCount() {
        return chatmessageList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ChatViewHolder chatViewHolder = (ChatViewHolder) holder;
        final ChatMessage chatmessage = chatmessageList.get(position);
        ProgressBar chatTextPB = (ProgressBar) chatViewHolder.itemView.findViewById(R.id.chatTextPB);
        RelativeLayout chatTextBody = (RelativeLayout) chatViewHolder.itemView.findViewById(R.id.chatTextBody);
        // Every optional view is hidden first, so each type branch below only has to turn on the
        // views it uses.
        chatViewHolder.tv_chat_from.setVisibility(View.GONE);
        chatViewHolder.chatTag.setVisibility(View.GONE);
        chatViewHolder.speakBtn.setVisibility(View.GONE);
        chatViewHolder.chatImgBtn.setVisibility(View.GONE);
        chatViewHolder.loadingPB.setVisibility(View.GONE);
        chatViewHolder.soundTime.setVisibility(View.GONE);
        // The avatar file is named by QHApp.getTOKEN() inside the image cache dir. It is decoded
        // and rounded only if it is a non-empty regular file; otherwise the layout's default image
        // stays.
        File dh = new File(DAO.getProjectCacheImageDir() + File.separator + QHApp.getTOKEN());
        if (dh.exists() && dh.length() > 0 && dh.isFile()) {
            Bitmap headIB = ImageTool.toRoundBitmap(BitmapFactory.decodeFile(dh.getPath()));
            chatViewHolder.img_userhead.setImageBitmap(headIB);
        }
        // The tag chatId + "_si" lets the voice click handler find this icon later with
        // findViewWithTag, using only the fragment's current sound id.
        chatViewHolder.speakImg.setTag(chatmessage.getChatId() + "_si");
        // The listener is set on every row, but chatImgBtn is visible only for type 2, where
        // getContent() holds a local image path. The full-screen dialog appears only when that
        // file exists and is non-empty, and tapping fsd dismisses it.
        chatViewHolder.chatImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(quickAskFragment.getActivity(), R.style.dialog_fullscreen);
                dialog.setContentView(R.layout.diaolog_image_viwer);
                ImageView imageView1 = (ImageView) dialog.findViewById(R.id.imageView1);
                File iff = new File(chatmessage.getContent());
                RelativeLayout fsd = (RelativeLayout) dialog.findViewById(R.id.fsd);
                fsd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }

                });

                if (iff.exists() && iff.length() > 0) {
                    Bitmap bm = BitmapFactory.decodeFile(iff.getPath());
                    imageView1.setImageBitmap(bm);
                    dialog.show();

                }
            }
        });
        // Type 1 is text: the content is shown in the bubble together with its tag, and chatTextPB
        // is hidden.
        if (chatmessage.getType() == 1) {
            Log.i("chattag", "聊天内容：" + chatmessageList.get(position).getContent());
            Log.i("chattag", "聊天内容的长度：" + chatmessageList.get(position).getContent().length());
            chatViewHolder.tv_chat_from.setText(StringUtil.notNullNoTrim(chatmessageList.get(position).getContent()));
            chatViewHolder.tv_chat_from.setVisibility(View.VISIBLE);
            chatViewHolder.chatTag.setVisibility(View.VISIBLE);
            chatTextPB.setVisibility(View.GONE);
        } else if (chatmessage.getType() == 2) {
            chatTextBody.setVisibility(View.GONE);
            chatViewHolder.chatImgBtn.setVisibility(View.VISIBLE);
            if (new File(chatmessage.getContent()).exists()) {
                chatViewHolder.chatImgBtn.setImageBitmap(BitmapFactory.decodeFile(chatmessage.getContent()));
                chatViewHolder.loadingPB.setVisibility(View.GONE);
            } else {
                chatViewHolder.loadingPB.setVisibility(View.VISIBLE);
            }
        } else if (chatmessage.getType() == 3) {

            // Type 3 is voice: the text body is hidden, and the voice button, duration label and
            // tag are shown.
            chatTextBody.setVisibility(View.GONE);
            chatViewHolder.chatTag.setVisibility(View.VISIBLE);
            chatViewHolder.soundTime.setVisibility(View.VISIBLE);
            chatViewHolder.speakBtn.setVisibility(View.VISIBLE);
            chatViewHolder.speakBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The icon of the message held as the fragment's sound id is first reset to
                    // its static frame: speak_from_3 for sign 0, speak_to_3 for sign 1. Playback
                    // then toggles. If the player is busy with this same message, it stops and the
                    // id is cleared. If it is busy with another message or idle, this message
                    // becomes the current id and its file plays. Nothing plays unless the path is
                    // a non-empty file.
                    String path = chatmessage.getContent();
                    ChatMessage chatMessage = quickAskFragment.getChatAdapter().findChatMessage(quickAskFragment.getAniAniSoundId());
                    ImageView si = (ImageView) quickAskFragment.getmRecyclerView().findViewWithTag(quickAskFragment.getAniAniSoundId() + "_si");
                    if (chatMessage != null && si != null) {
                        if (chatMessage.getSign() == 0) {
                            si.setImageResource(R.drawable.speak_from_3);
                        } else if (chatMessage.getSign() == 1) {
                            si.setImageResource(R.drawable.speak_to_3);
                        }
                    }
                    if (new File(path).isFile() && new File(path).length() > 0) {
                        if (quickAskFragment.getQuickAskSoundPlayer().isPlaying()) {
                            if (!quickAskFragment.getAniAniSoundId().equals(chatmessage.getChatId())) {
                                quickAskFragment.setAniAniSoundId(chatmessage.getChatId());
                                quickAskFragment.getQuickAskSoundPlayer().play(path);
                            } else {
                                quickAskFragment.setAniAniSoundId("");
                                quickAskFragment.getQuickAskSoundPlayer().stop();
                            }
                        } else {
                            quickAskFragment.setAniAniSoundId(chatmessage.getChatId());
                            quickAskFragment.getQuickAskSoundPlayer().play(path);
                        }
                    }
                }
            });
            // The spinner is shown while the voice file is not yet on disk.
            if (!new File(chatmessage.getContent()).exists()) {
                chatViewHolder.loadingPB.setVisibility(View.VISIBLE);
            }
            // Button width grows with duration: (screen width - 100dp) * seconds / 60, multiplied
            // before the integer division. With a 1080 px screen where 100dp is 300 px, a 15 s
            // clip gives 780 * 15 / 60 = 195 px. At 60 s or more, the label is fixed at 60'' and
            // the width is the full 780 px.
            int width = quickAskFragment.getActivity().getWindowManager().getDefaultDisplay().getWidth();
            int leftwidth = (width - PixelUtils.dip2px(quickAskFragment.getContext(), 100.0F)) * chatmessage.getSpeakTime() / 60;
            chatViewHolder.soundTime.setText(chatmessage.getSpeakTime() + "''");
            if (chatmessage.getSpeakTime() >= 60) {

                chatViewHolder.soundTime.setText("60''");
                leftwidth = width - PixelUtils.dip2px(quickAskFragment.getContext(), 100.0F);
            }
            // The computed width replaces the layout's own width only when it is larger, so short
            // clips keep the default button size.
            ViewGroup.LayoutParams pbLayoutParams = chatViewHolder.speakBtn.getLayoutParams();
            int preWidth = pbLayoutParams.width;
            if (leftwidth > preWidth) {
                pbLayoutParams.width = leftwidth;
            }
            chatViewHolder.speakBtn.setLayoutParams(pbLayoutParams);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Sign 0 selects the incoming layout; any other sign selects the outgoing one.
        if (chatmessageList.get(position).getSign() == 0) {
            return VIEW_TYPE_FROM;
        } else {
            return VIEW_TYPE_TO;
        }
    }

    private static final int VIEW_TYPE_FROM = 0;
    private static final int VIEW_TYPE_TO = 1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view;
        // viewType is the value from getItemViewType; VIEW_TYPE_TO and any other value inflate
        // chat_item_to.
        if (viewType == VIEW_TYPE_FROM) {
            view = mLayoutInflater.inflate(R.layout.chat_item_from, parent,
                    false);
        } else {
            view = mLayoutInflater.inflate(R.layout.chat_item_to, parent, false);
        }
        // The holder's chatMessage field is always null from here, so binding reads messages from
        // the list by position.
        return new ChatViewHolder(view, null);
    }

    /**
     * Looks up each child view once per inflated row. setIsRecyclable(false) keeps RecyclerView
     * from reusing the holder for other positions.
     */
    class ChatViewHolder extends RecyclerView.ViewHolder {
        TextView tv_chat_from;
        ImageView chatTag, chatImgBtn, speakImg, img_userhead;
        ChatMessage chatMessage = null;
        LinearLayout speakBtn;
        ProgressBar loadingPB;
        TextView soundTime;

        public ChatViewHolder(View itemView, ChatMessage chatMessage) {
            super(itemView);
            this.chatMessage = chatMessage;
            tv_chat_from = (TextView) itemView.findViewById(R.id.chatEditText);
            chatTag = (ImageView) itemView.findViewById(R.id.chatTag);
            chatImgBtn = (ImageView) itemView.findViewById(R.id.chatImgBtn);
            speakBtn = (LinearLayout) itemView.findViewById(R.id.speakBtn);
            speakImg = (ImageView) itemView.findViewById(R.id.speakImg);
            loadingPB = (ProgressBar) itemView.findViewById(R.id.loadingPB);
            soundTime = (TextView) itemView.findViewById(R.id.soundTime);
            img_userhead = (ImageView) itemView.findViewById(R.id.userHead);
            setIsRecyclable(false);
        }

    }

}
