/*
 * Lists MyAlarm items in item_alarm rows and marks the alarms whose time has passed. getDatetime
 * is treated as seconds: multiplied by 1000, it is compared with the current time in milliseconds.
 * Past alarms show the end label with a gray title, while later ones hide it and turn green.
 */
package com.torderen.xiaoyuan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torderen.xiaoyuan.Alarm.MyAlarm;
import com.torderen.xiaoyuan.R;
import com.torderen.xiaoyuan.util.Date_Utils;

import java.util.List;

public class AlarmClockAdapter extends BaseAdapter {
	
	private List<MyAlarm> dataAlarms;
	private Context context;
	public AlarmClockAdapter(Context context,List<MyAlarm> dataAlarms) {
		this.context=context;
		this.dataAlarms=dataAlarms;
	}

	@Override
	public int getCount() {
		
		return dataAlarms.size();
	}

	@Override
	public Object getItem(int position) {
		
		return dataAlarms.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OtherHolderView otherHolderView;
		MyAlarm myAlarm=dataAlarms.get(position);
		if(convertView==null){
			otherHolderView=new OtherHolderView();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_alarm, null);
			otherHolderView.alarm_title=(TextView) convertView.findViewById(R.id.alarm_title);
			otherHolderView.alarm_time=(TextView) convertView.findViewById(R.id.alarm_time);
			otherHolderView.end=(TextView) convertView.findViewById(R.id.end);
			convertView.setTag(otherHolderView);
		}else {
			otherHolderView=(OtherHolderView) convertView.getTag();
		}
		otherHolderView.alarm_title.setText(myAlarm.getTitle());
		// The seconds value is passed to Date_Utils.timet as its decimal string.
		otherHolderView.alarm_time.setText(Date_Utils.timet(myAlarm.getDatetime()+""));
		// The 1000l literal keeps the product in long arithmetic; a value of 3,000,000 seconds
		// becomes 3,000,000,000 ms, already above the int maximum. Both branches set the label and
		// the color because rows are recycled.
		if(myAlarm.getDatetime()*1000l<System.currentTimeMillis()){
			otherHolderView.end.setVisibility(View.VISIBLE);
			otherHolderView.alarm_title.setTextColor(Color.GRAY);
		}else {
			otherHolderView.end.setVisibility(View.GONE);
			otherHolderView.alarm_title.setTextColor(Color.GREEN);
		}
		return convertView;
	}
	public class OtherHolderView{
		TextView alarm_title;
		TextView alarm_time;
		TextView end;
	}

}
