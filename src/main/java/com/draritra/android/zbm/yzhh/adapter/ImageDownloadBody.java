/*
 * Downloads one product image into the cache under its media id and shows it in a given ImageView.
 * downloadImage fetches the file through HttpClientPart into a temp path and then the cache path.
 * It reports the outcome as a Message to productHandler. On success the handler decodes the cached
 * file at the view's layout size and makes the view visible; failure codes are sent but only code
 * 1 changes the view.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class ImageDownloadBody {

    Activity context = null;
    String url = "";
    String mediaId = "";
    int position = -1;
    ImageView imageView = null;

    public ImageDownloadBody(Activity context, String url, String mediaId, ImageView imageView) {
        this.context = context;
        this.url = url;
        this.mediaId = mediaId;
        this.imageView = imageView;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void downloadImage() {
        String url1 = context.getString(R.string.APP_PRODUCTIMAGE_LOC);
        // Overwrites the url field with the prefixed address, so each instance should be
        // downloaded once; a second call would prefix it again.
        url = url1 + url;
        Message message = new Message();
        Bundle dataBundle = new Bundle();
        HttpClientPart httpClientPart = new HttpClientPart();
        try {
            // Passing both paths lets the download land in the temp file before reaching the cache
            // path that the handler reads; 1 is the only return value treated as success.
            int ret = httpClientPart.download(url, DAO.getProjectTempDir() + File.separator + mediaId, DAO.getProjectCacheImageDir() + File.separator + mediaId, false);
            if (ret == 1) {
                message.what = 1;
                dataBundle.putString("mediaId", mediaId);
            } else {
                message.what = 0;
                dataBundle.putString("ERRORMSG", "");
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // 500 marks a socket timeout, 504 a failed connection and 502 any other exception; the
            // handler ignores all three.
            message.what = 500;
        } catch (ConnectException e) {
            e.printStackTrace();
            message.what = 504;
        } catch (Exception e) {
            e.printStackTrace();
            message.what = 502;
        }
        message.setData(dataBundle);
        // Delivers the result to productHandler's thread, so the ImageView is only touched there
        // rather than on the download thread.
        productHandler.sendMessage(message);
    }

    /**
     * A no-argument Handler uses the Looper of the thread that constructs this object, so an
     * instance must be created on a thread with a Looper, normally the UI thread.
     */
    private Handler productHandler = new Handler() {
        public void handleMessage(Message msg) {
            msg.getData();
            // 下载成功后显示缓存中的图片
            if (msg.what == 1) {
                try {
                    String content = DAO.getProjectCacheImageDir() + File.separator + mediaId;
                    // Decode errors are caught and printed, leaving the view unchanged.
                    Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(content, imageView.getLayoutParams().width, imageView.getLayoutParams().height);
                    imageView.setImageBitmap(bitimg);
                    imageView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


}
