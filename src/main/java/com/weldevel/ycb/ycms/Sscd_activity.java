/*
 * A two-button menu screen: one button opens Sspz_activity and the other opens Call_activity, both
 * dispatched through this activity's own onClick.
 */
package com.weldevel.ycb.ycms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.weldevel.ycb.R;

public class Sscd_activity extends BaseActivity implements View.OnClickListener{

    private Button btn_qwss;
    private Button btn_yzss;

   @Override
    public void onCreate(Bundle save){
        super.onCreate(save);
        // Called before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sscd);
        intalTop();
        // Must follow setContentView, since inital finds the buttons in that layout.
        inital();
    }

    private void inital(){
        btn_qwss = (Button)findViewById(R.id.btn_qwss);
        btn_yzss = (Button)findViewById(R.id.btn_yzss);

        btn_qwss.setOnClickListener(this);
        btn_yzss.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids other than the two buttons fall through the switch and do nothing.
        switch(view.getId()){
            case R.id.btn_qwss:
                Intent sspz = new Intent(Sscd_activity.this,Sspz_activity.class);
                startActivity(sspz);
                break;
            case R.id.btn_yzss:
                Intent call = new Intent(Sscd_activity.this,Call_activity.class);
                startActivity(call);
                break;
        }
    }

}
