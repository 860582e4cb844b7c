/*
 * Builds custom toasts from the qh_toast layout: text plus an icon chosen by a TOAST_MARK_* value,
 * centered and offset 10px down. show displays only when the given context's class is the top
 * activity of the most recent running task, checked through ActivityManager. The deprecated
 * showCutomImageView skips that check, always hides the icon and returns the Toast.
 */
package com.draritra.android.zbm.yzhh.base;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;

public class QHToast {
    /**
     * 短时显示
     */
	public static final int TOAST_SHORT = 2000;
    /**
     * 长时显示
     */
	public static final int TOAST_LONG = 3500;
	
	/**
	 * 没有确定的标志
	 */
	public static final int TOAST_MARK_NOTHING = 0;
	/**
	 * 错误标志
	 */
	public static final int TOAST_MARK_ERROR = 1;
	/**
	 * 正确标志
	 */
	public static final int TOAST_MARK_OK = 2;
	/**
	 * 警告标志
	 */
	public static final int TOAST_MARK_WARN = 3;
	
	/**
	 * 显示一个信息框
	 * @param content  上下文
	 * @param text     需要显示的文字
	 * @param mark     正确、错误标志， 见TOAST_MARK_*
	 * @param showTime 信息框显示的时长，TOAST_SHORT或TOAST_LONG
	 */
    public static void show(Context content, String text, int mark, int showTime) {
    	// A null context returns silently. The context must be the Activity itself, since an
    	// application context's class name never matches the top activity.
    	if(content == null)
    		return;
    	
    	//如果不是当前前台的Activity，就不要显示了
    	 ActivityManager am = (ActivityManager)QHApp.getQhApp().getSystemService(Context.ACTIVITY_SERVICE);  
         // The first in the list of RunningTasks is always the foreground task.  
         RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);  
         String runningActivity = foregroundTaskInfo.topActivity.getClassName(); 
         String caname = content.getClass().getName();
         // The match is by exact class name, so any instance of the top activity's class passes
         // and any other class returns without showing.
         if(!caname.equals(runningActivity)){
        	 return;
         }
    	
        Toast toast = new Toast(content);
        LayoutInflater inflater = (LayoutInflater) content.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.qh_toast, null);
        toast.setView(view);
        // Overridden by setDuration(showTime) below; the later call wins.
        toast.setDuration(Toast.LENGTH_LONG);
        TextView toastText = (TextView) view.findViewById(R.id.toastText);
        toastText.setText(text);
        ImageView toastImage = (ImageView)view.findViewById(R.id.toastImage);
        // Each mark picks a drawable. TOAST_MARK_NOTHING shrinks the icon to 0x0 instead of hiding
        // it, and any other value leaves the icon as inflated.
        if(mark == QHToast.TOAST_MARK_OK){
        	toastImage.setImageDrawable(content.getResources().getDrawable(R.drawable.toast_ok));
        }else if(mark == QHToast.TOAST_MARK_ERROR){
        	toastImage.setImageDrawable(content.getResources().getDrawable(R.drawable.toast_error));
        }else if(mark == QHToast.TOAST_MARK_WARN){
        	toastImage.setImageDrawable(content.getResources().getDrawable(R.drawable.toast_warn));
        }else if(mark == QHToast.TOAST_MARK_NOTHING){
        	ViewGroup.LayoutParams linearParams = toastImage.getLayoutParams();
        	linearParams.height = 0;
        	linearParams.width = 0;
        	toastImage.setLayoutParams(linearParams);
        }
        toast.setGravity(Gravity.CENTER, 0, 10); //后面的值调整显示的位置
        toast.setDuration(showTime);
        toast.show();
    }

    /**
     * 显示一个信息框，只包含文字
     * @param content   上下文
     * @param text      需要显示的文字
     * @param showTime  显示时长，TOAST_SHORT或TOAST_LONG
     */
    @Deprecated
    public static Toast showCutomImageView(Context content, String text, int showTime) {
        Toast toast = new Toast(content);
        LayoutInflater inflater = (LayoutInflater) content.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.qh_toast, null);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG); //先设置为长显示，然后由setDuration()来设置
        TextView toastText = (TextView) view.findViewById(R.id.toastText);
        toastText.setText(text);
        ImageView toastImage = (ImageView)view.findViewById(R.id.toastImage);
        // GONE removes the icon from layout, whereas show's NOTHING case keeps it at 0x0.
        toastImage.setVisibility(View.GONE);
        toast.setGravity(Gravity.CENTER, 0, 10); //后面的值调整显示的位置
        toast.setDuration(showTime);
        toast.show();
        // Returning the Toast lets the caller cancel it.
        return toast;
    }
}
