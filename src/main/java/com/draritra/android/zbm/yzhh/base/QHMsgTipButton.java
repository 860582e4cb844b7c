/*
 * Button used as a count badge. Every setText call tries to parse the text as an integer, then
 * hides the button while that count is 0 and shows it otherwise.
 */
package com.draritra.android.zbm.yzhh.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class QHMsgTipButton extends Button {
    private int tipNo;
    
    /** 构造器 */
    public QHMsgTipButton(Context context, AttributeSet attrs){
        super(context, attrs);
        tipNo = 0;                
    }

    /** 重写方法，在显示前做一些处理 */
    @Override
    public void setText(CharSequence text, BufferType type){            
        super.setText(text, type);
        
        try{
        	// Non-numeric text such as "abc" throws and leaves tipNo at its last parsed value.
        	// Visibility then follows that earlier count, not the new text.
        	tipNo = Integer.parseInt(text.toString());
        }catch(NumberFormatException nfe){
            // 非数字文本时保留原有数量
        }
        
        if(tipNo == 0){
        	this.setVisibility(View.INVISIBLE);
        }else{
        	this.setVisibility(View.VISIBLE);
        }
    }
    
}
