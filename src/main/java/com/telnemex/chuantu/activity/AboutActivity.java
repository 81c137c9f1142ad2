/*
 * Shows the about screen from about_layout and closes it when the back bar is tapped. onCreate
 * must inflate the layout before FindView looks up the bar and ViewSet attaches the click
 * listener.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.telnemex.chuantu.R;

/**
 * > : 关于
 */
public class AboutActivity extends Activity implements View.OnClickListener {
    /* > : 返回 */
    private LinearLayout about_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        FindView();
        ViewSet();
    }

    private void ViewSet() {
        about_back.setOnClickListener(this);
    }

    private void FindView() {
        about_back = (LinearLayout) findViewById(R.id.about_back);
    }

    @Override
    public void onClick(View v) {
        // Only the back bar registers this listener, so any other id falls through without effect.
        switch (v.getId()){
            case R.id.about_back:
                this.finish();
                break;
        }
    }
}
