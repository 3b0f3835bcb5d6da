/*
 * Helpers for the shared title bar in subclass screens. Each helper finds its view by resource
 * name through ResourceUtil when called, so the subclass layout must already contain views named
 * "title_back" and "title".
 */
package com.evmerel.payment;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmerel.payment.util.ResourceUtil;

public class BaseActivity extends Activity {
    
    /**
     * Only makes the back image visible; the resId argument is not read.
     */
    public void showTitleLeftButton(int resId) {
        ImageView buttonLeft = (ImageView) findViewById(ResourceUtil.getId(getApplication(),"title_back"));
        buttonLeft.setVisibility(View.VISIBLE);
    }

    public void onTitleLeftButtonPressed(OnClickListener listener) {
        ImageView buttonLeft = (ImageView) findViewById(ResourceUtil.getId(getApplication(),"title_back"));
        buttonLeft.setOnClickListener(listener);
    }
    
    /**
     * resId is a string resource id, which is set as the title text.
     */
    public void showTitleMessage(int resId) {
        TextView textTitle = (TextView) findViewById(ResourceUtil.getId(getApplication(),"title"));
        textTitle.setText(resId);
    }
    
    public void setLeftButtonGone() {
        ImageView buttonLeft = (ImageView) findViewById(ResourceUtil.getId(getApplication(),"title_back"));
        buttonLeft.setVisibility(View.GONE);
    }
    
    public void setLeftButtonVisible() {
        ImageView buttonLeft = (ImageView) findViewById(ResourceUtil.getId(getApplication(),"title_back"));
        buttonLeft.setVisibility(View.VISIBLE);
    }
}
