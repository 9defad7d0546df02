/*
 * Shows three buttons that all lead to the same place: each click opens Sscd_activity, so the
 * choice made here is not passed on.
 */
package com.weldevel.ycb.ycms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.weldevel.ycb.R;

public class Zrlx_activity extends BaseActivity implements View.OnClickListener{

    private Button one;
    private Button two;
    private Button three;

    @Override
    public void onCreate(Bundle save){
        super.onCreate(save);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zrlx);
        intalTop();
        inital();
    }

    private ImageView back;
    private ImageView toShare;

    private void inital(){
        one = (Button)findViewById(R.id.btn_wfzr);
        one.setOnClickListener(this);
        two = (Button)findViewById(R.id.btn_tfzr);
        two.setOnClickListener(this);
        // The fields one, two and three map to btn_wfzr, btn_tfzr and btn_dfzr in that order.
        three = (Button)findViewById(R.id.btn_dfzr);
        three.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            // The three cases fall through to a single branch; any other id does nothing.
            case R.id.btn_wfzr:
            case R.id.btn_tfzr:
            case R.id.btn_dfzr:
                Intent sscd = new Intent(Zrlx_activity.this,Sscd_activity.class);
                startActivity(sscd);
                break;
        }
    }
}
