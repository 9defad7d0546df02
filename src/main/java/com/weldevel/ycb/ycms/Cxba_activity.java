/*
 * Offers three buttons that branch into other screens: two of them open Sscd_activity and the
 * third opens Zrlx_activity, with this activity handling every click through its own onClick.
 */
package com.weldevel.ycb.ycms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.weldevel.ycb.R;

public class Cxba_activity extends BaseActivity implements View.OnClickListener{

    private Button dfsg;
    private Button sfsg;
    private Button ddfsg;

    @Override
    public void onCreate(Bundle save){
        super.onCreate(save);
        // The title bar has to be turned off before setContentView, because Android rejects window
        // feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cxba);
        intalTop();
        // inital looks up buttons in the layout set above, so it has to run after setContentView
        // or findViewById would find nothing.
        inital();
    }

    private ImageView back;
    private ImageView toShare;

    private void inital(){
        dfsg = (Button)findViewById(R.id.btn_dfsg);
        sfsg = (Button)findViewById(R.id.btn_sfsg);
        ddfsg = (Button)findViewById(R.id.btn_ddfsg);

        dfsg.setOnClickListener(this);
        sfsg.setOnClickListener(this);
        ddfsg.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.btn_dfsg:
            case R.id.btn_ddfsg:
                Intent sscd = new Intent(Cxba_activity.this,Sscd_activity.class);
                startActivity(sscd);
                break;
            case R.id.btn_sfsg:
                Intent zrlx = new Intent(Cxba_activity.this,Zrlx_activity.class);
                startActivity(zrlx);
                break;
        }
    }
}
