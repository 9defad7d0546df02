/*
 * Lets the user pick one of two claim cases and opens LplcResult_activity with the choice. The
 * choice travels as a true boolean extra under one of two public keys that the result screen reads
 * back.
 */
package com.weldevel.ycb.ycms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.weldevel.ycb.R;

public class Lplc_activity extends BaseActivity implements View.OnClickListener{

    private Button btn_dfzr;
    private Button btn_sfzr;
    /**
     * Both keys are public so LplcResult_activity reads the same names; they must stay in step
     * with the lookups there.
     */
    public final static String DFZRKey = "DFZRKey";
    public final static String SFZRKey = "SFZRKey";
    @Override
    public void onCreate(Bundle save){
        super.onCreate(save);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lplc);

        intalTop();
        inital();
    }

    private ImageView back;
    private ImageView toShare;

    private void inital(){
        btn_dfzr = (Button)findViewById(R.id.btn_dfzr);
        btn_dfzr.setOnClickListener(this);
        btn_sfzr = (Button)findViewById(R.id.btn_sfzr);
        btn_sfzr.setOnClickListener(this);
    }

    @Override
    public void onClick(View view){
        switch(view.getId()){
            case R.id.btn_dfzr:
                Intent  dfzr = new Intent(Lplc_activity.this,LplcResult_activity.class);
                // Only one key is set per launch, so the result screen sees exactly one true flag
                // and the other defaults to false.
                dfzr.putExtra(DFZRKey,true);
                startActivity(dfzr);
                break;
            case R.id.btn_sfzr:
                Intent  sfzr = new Intent(Lplc_activity.this,LplcResult_activity.class);
                sfzr.putExtra(SFZRKey,true);
                startActivity(sfzr);
                break;
        }
    }
}
