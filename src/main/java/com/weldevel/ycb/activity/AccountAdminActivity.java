/*
 * Shows the account screen once its layout is set. The top bar's back area finishes the activity,
 * and its label shows TabHostActivity.version. The logout entry starts Login, and the
 * change-password entry opens ChangPassword on top of this screen.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.ycb.Login;
import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;

public class AccountAdminActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.account_admin_activity);
        // initTop looks up views by ID, so it must run after setContentView; before that,
        // findViewById finds nothing and the casts or listener calls fail.
        initTop();
        //退出登陆
        View logout = this.findViewById(R.id.logOut);
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(AccountAdminActivity.this,
                        Login.class);
                // NEW_TASK together with CLEAR_TASK removes every activity of the current task
                // before Login starts, so Back from the login screen cannot return into the
                // signed-in screens.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
            }
        });

        //修改密码
        View changePwd = this.findViewById(R.id.changePwd);
        changePwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(AccountAdminActivity.this,
                        ChangPassword.class);
                startActivity(intent);
            }
        });

    }

    private void initTop() {
        LinearLayout linel = (LinearLayout) findViewById(R.id.linear_title_top_back);
        linel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AccountAdminActivity.this.finish();
            }
        });
        TextView tvVersion = (TextView) findViewById(R.id.tv_title_top_version);
        tvVersion.setText("版本号\n" + TabHostActivity.version + "\n");
    }
}
