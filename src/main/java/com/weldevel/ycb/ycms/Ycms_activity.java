/*
 * Main menu of this section. Two rows open Cxba_activity and Lplc_activity, one row opens a fixed
 * web page in an external viewer, and two images open SimpleWebView with URLs built from the
 * current user and car. Those URLs draw on static state in TabHostActivity (user, car, cars,
 * carsetting), which must be filled before they are clicked. Regular expressions split the car
 * number into a leading ideograph and a six-character tail, and cut the VIN and engine number to
 * their last six characters.
 */
package com.weldevel.ycb.ycms;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.activity.SimpleWebView;
import com.weldevel.ycb.entity.CarSettingEntity;
import com.weldevel.ycb.ycms.util.SaveConfigInfo;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Ycms_activity extends BaseActivity implements View.OnClickListener{

    private final static String TAG = "Ycms_activity";
    private static final String LLCZ_URL = "http://item.taobao.com/item.htm?spm=a1z10.1-c.w4004-9756497974.7.N87zcL&id=45456552189";

    @Override
    public void onCreate(Bundle state){
        super.onCreate(state);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ycms);
        inital();

        // The user name stored under LoginUserName picks which SaveConfigInfo is opened, with ""
        // when none is stored; tid is read from it after inital has already wired the views.
        SharedPreferences preference = getSharedPreferences("GlobalConficFileName", MODE_PRIVATE);
        save = new SaveConfigInfo(this,preference.getString("LoginUserName",""));
        tid=save.getTid();
    }

    private ImageView back;
    private ImageView toShare;
    private View wzcx;
    private View cxba;
    private View lplc;
    private ImageView img_jtfk;
    private ImageView img_jykcz;
    private View llcz;
    private SaveConfigInfo save;

    private String tid;

    private void inital(){
        cxba = findViewById(R.id.ll_cxba);
        lplc = findViewById(R.id.ll_lplc);

        lplc.setOnClickListener(this);
        cxba.setOnClickListener(this);

        img_jtfk=(ImageView)findViewById(R.id.img_jtfk);
        img_jykcz=(ImageView)findViewById(R.id.img_jykcz);
        img_jtfk.setOnClickListener(this);
        img_jykcz.setOnClickListener(this);

        llcz= findViewById(R.id.ll_llcz);
        llcz.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.ll_cxba:
                Intent cxba = new Intent(Ycms_activity.this,Cxba_activity.class);
                startActivity(cxba);
                break;
            case R.id.ll_lplc:
                Intent lplc = new Intent(Ycms_activity.this,Lplc_activity.class);
                startActivity(lplc);
                break;
            case R.id.img_jykcz:
                Intent jykIntent=new Intent(Ycms_activity.this, SimpleWebView.class);
                // The authKey is the user name of the static TabHostActivity.user, which must be
                // non-null before this click.
                String jykUrl="http://wap.t3pay.cn/business?type=5&appKey=YOUR_APP_KEY" +
                        "&authKey="+ TabHostActivity.user.getUserName()+"&deviceId=T2005001";
                jykIntent.putExtra("URLKey",jykUrl);
                startActivity(jykIntent);
                break;
            case R.id.img_jtfk:
                Intent jtfkIntent=new Intent(Ycms_activity.this,SimpleWebView.class);
                String account=TabHostActivity.user.getUserName();
                String carNo=getCarNo();
                HashMap<String,String> carNoCom=getCarNoSepar(carNo);
                String carNoPre=carNoCom.get("CarNoPreKey");
                String carNoDigit=carNoCom.get("CarNoDigitKey");
                String carType="02";
                // Only the last six uppercase letters, digits or underscores are sent: an engine
                // number "XY12345678" gives "345678", while one with fewer than six such trailing
                // characters gives "".
                String engineNo= getFirstMatcherStr("[A-Z_0-9]{6}$",getEngineNo());
                // When carsetting is null the VIN falls back to "", so parameter4 is empty.
                String vinNo= getFirstMatcherStr("[A-Z_0-9]{6}$",getCarEntity()!=null?
                        getCarEntity().getVIN():"");
                String phoneNo=TabHostActivity.user.getMobile();
                StringBuilder sb=new StringBuilder();
                sb.append("http://wap.t3pay.cn/business?type=1&appKey=YOUR_APP_KEY&");
                sb.append("authKey="+account);
                sb.append("&deviceId=T2005001");
                sb.append("&parameter1="+carNoPre);
                sb.append("&parameter2="+carNoDigit);
                sb.append("&parameter3="+carType);
                sb.append("&parameter4="+vinNo);
                sb.append("&parameter5="+engineNo);
                sb.append("&parameter6="+phoneNo);
                jtfkIntent.putExtra("URLKey",sb.toString());
                startActivity(jtfkIntent);
                break;
            case R.id.ll_llcz:
                Uri uri=Uri.parse(LLCZ_URL);
                Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
                break;
        }
    }
    /**
     * Splits a car number into its leading CJK ideograph and a six-character tail that starts with
     * an uppercase letter. For an ideograph followed by "A12345" the parts are that ideograph and
     * "A12345", and for "AB12" both parts are "". Each part becomes "" on its own when its pattern
     * fails.
     */
    private HashMap<String,String> getCarNoSepar(String carNo){
        HashMap<String,String> one= new HashMap<String, String>();
        String carNoPre=getFirstMatcherStr( "^[\\u4e00-\\u9fa5]{1}",carNo);
        String carNoDigit = getFirstMatcherStr("[A-Z]{1}[A-Z_0-9]{5}$",carNo);
        one.put("CarNoPreKey",carNoPre);
        one.put("CarNoDigitKey",carNoDigit);
        return one;
    }
    /**
     * Returns the first match of the pattern in str, or "" when nothing matches; the pattern is
     * compiled anew on every call.
     */
    private String getFirstMatcherStr(String regPattern, String str) {
        Pattern pat = Pattern.compile(regPattern);
        Matcher matcher = pat.matcher(str);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return "";
        }
    }
    /**
     * Gives "" when the static cars list is null or empty; otherwise returns the number of
     * TabHostActivity.car.
     */
    private String getCarNo(){
        if(TabHostActivity.cars!=null&&!TabHostActivity.cars.isEmpty()){
            return TabHostActivity.car.getCarNo();
        }
        return "";
    }
    private String getEngineNo(){
        if(getCarEntity()!=null){
            return  getCarEntity().getEngineNo();
        }
        return  "";
    }
    /**
     * Returns the static carsetting or null; callers check for null and fall back to "".
     */
    private CarSettingEntity getCarEntity(){
        if(TabHostActivity.carsetting!=null){
            return TabHostActivity.carsetting;
        }
        return null;
    }
}
