/*
 * Shows a claim flow chart chosen by the boolean extra that Lplc_activity put on the launching
 * intent, setting both the image and the title to match.
 */
package com.weldevel.ycb.ycms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.ycb.R;

public class LplcResult_activity extends BaseActivity implements View.OnClickListener {

    private ImageView result;
    @Override
    public void onCreate(Bundle save){
        super.onCreate(save);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lplc_result);
        intalTop();
        inital();
    }

    private ImageView back;
    private ImageView toShare;

    private void inital(){
        TextView guide = (TextView) findViewById(R.id.tv_title);
        result = (ImageView) findViewById(R.id.img_guide);
        Intent intent =getIntent();

        // DFZRKey is tested first, so if both extras were true the dfzr chart wins; with neither,
        // the image and title keep the layout's defaults.
        if(intent.getBooleanExtra(Lplc_activity.DFZRKey, false)){
            result.setImageResource(R.drawable.dfzr);
            guide.setText("单方理赔流程图:");
        }else if(intent.getBooleanExtra(Lplc_activity.SFZRKey, false)){
            result.setImageResource(R.drawable.sfzr);
            guide.setText("双方方理赔流程图:");
        }
    }

    @Override
    public void onClick(View view){
        view.getId();
    }

}
