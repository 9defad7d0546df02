/*
 * Shows a screen whose wired button returns to TabHostActivity, reusing the extras of the intent
 * held by TabHostActivity.tabHost.
 */
package com.weldevel.ycb.ycms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;

public class Sspz_activity extends BaseActivity implements View.OnClickListener{

    @Override
    public void onCreate(Bundle save){
        super.onCreate(save);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sspz);
        intalTop();
        inital();
    }

    private ImageView back;
    private ImageView toShare;

    private void inital(){
        btn_tomycar = (Button)findViewById(R.id.btn_backtomycar);

        // The button has its own anonymous listener, so the activity's onClick below never
        // receives its clicks.
        btn_tomycar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(Sspz_activity.this,TabHostActivity.class);
                // Copying the tab host's extras makes the launched TabHostActivity carry the same
                // input; FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                // TabHostActivity in the task.
                intent.putExtras(TabHostActivity.tabHost.getIntent()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view){
        view.getId();
    }

    private Button btn_tomycar;
    private ImageView imageView;
    private float mx;
    private float my;
}
