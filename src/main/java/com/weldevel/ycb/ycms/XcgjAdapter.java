/*
 * Adapts a list of string maps to list rows, showing each map's start-time entry in a single text
 * view and marking one row, by position, as pressed and selected. The list is kept by reference,
 * so later changes to it show up on the next bind. Rows are built only when the less-style flag is
 * set.
 */
package com.weldevel.ycb.ycms;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.ycb.R;

import java.util.HashMap;
import java.util.List;

public class XcgjAdapter extends BaseAdapter {

    private Context mContext;
    private List<HashMap<String,String>> mDatas;
    private boolean mLessStyle = false;
    public XcgjAdapter(Context context, List<HashMap<String, String>> datas,boolean lessStyle){
        mContext = context;
        mDatas = datas;
        mLessStyle = lessStyle;
    }

    /**
     * Defaults to the first row; setSelectedPosition only stores the value, so the highlight moves
     * when rows are next bound through getView.
     */
    private int selectedPosition = 0;

    public void setSelectedPosition(int position){
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent){
        if(mLessStyle){
            convertView = initalSimpleOne(convertView,position);
        }
        // Both branches set the flags because a recycled view may still carry the state of another
        // position.
        if(position == selectedPosition){
            convertView.setPressed(true);
            convertView.setSelected(true);
        }else{
            convertView.setPressed(false);
            convertView.setSelected(false);
        }
        return convertView;
    }

    private View initalSimpleOne(View convertView,int position){
        SimpleViewHolder viewHolder=null;
        if(convertView == null){
            // Inflated with a null parent; the holder caches text1, and its black, unpadded
            // styling is applied once, when the row is first created.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_drawer, null);
            viewHolder=new SimpleViewHolder();
            viewHolder.time = (TextView) convertView.findViewById(android.R.id.text1);
            viewHolder.time.setPadding(0,0,0,0);
            viewHolder.time.setTextColor(Color.BLACK);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(SimpleViewHolder)convertView.getTag();
        }
        HashMap<String,String> one = mDatas.get(position);
        viewHolder.time.setText(one.get("ShowStartTimeKey"));
        return convertView;
    }

    class SimpleViewHolder{
        TextView time;
    }

    class ViewHolder{
        TextView tv_startTime;
        TextView tv_mile;
        TextView tv_timeCost;
        TextView tv_location;
        ImageView img_showXCGJ;
    }
}
