/*
 * Binds a list of course JSON objects to item_allschedule rows, showing on each row either a
 * cancel or an add button depending on whether the row's "id" string appears in the second list
 * given to setData. getView reuses rows through a holder kept in the view tag, turns the numeric
 * weekday, grade and semester into Chinese numerals, and fills the text views. Both buttons carry
 * their row position as a tag, so the ClickListener set by the caller receives the position of the
 * tapped row.
 */
package com.torderen.xiaoyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torderen.xiaoyuan.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已经添加了的课程表适配器
 */
public class AddCourseTwoAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<JSONObject> datas = new ArrayList<JSONObject>();
	/**
	 * Ids of courses already added; only membership is checked, by String equality against
	 * data.getString("id").
	 */
	private ArrayList<String> addDatas = new ArrayList<String>();
	/**
	 * These are fields rather than locals, so a value outside the switch cases leaves the numeral
	 * set while binding an earlier row.
	 */
	private String  stringXingQi;
	private String stringGrade;
	private String stringSemester;
	public ClickListener clickListener;
	public AddCourseTwoAdapter(Context context) {
		super();
		this.context = context;
	}
	/**
	 * Replaces both lists by reference without notifying the view, so the caller refreshes the
	 * list afterwards.
	 */
	public void setData(ArrayList<JSONObject> datas,ArrayList<String> add) {
		this.datas = datas;
		this.addDatas=add;
	}
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OtherViewHolder otherViewHolder;
		final JSONObject data = datas.get(position);
		// A row is inflated only when no recycled view is offered; otherwise the holder saved in
		// its tag supplies the child views without another findViewById.
		if(convertView==null){
			otherViewHolder=new OtherViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_allschedule, null);
			otherViewHolder.schedule_name=(TextView) convertView.findViewById(R.id.schedule_name);
			otherViewHolder.schedule_teacher=(TextView) convertView.findViewById(R.id.schedule_teacher);
			otherViewHolder.schedule_classroom=(TextView) convertView.findViewById(R.id.schedule_classroom);
			otherViewHolder.schedule_number=(TextView) convertView.findViewById(R.id.schedule_number);
			otherViewHolder.schedule_cancel=(TextView) convertView.findViewById(R.id.schedule_cancel);
			otherViewHolder.schedule_add=(TextView) convertView.findViewById(R.id.schedule_add);
			otherViewHolder.schedule_weeks=(TextView) convertView.findViewById(R.id.schedule_weeks);
			otherViewHolder.schedule_year=(TextView) convertView.findViewById(R.id.schedule_year);
			convertView.setTag(otherViewHolder);
		}
		else{
			otherViewHolder=(OtherViewHolder) convertView.getTag();
		}
		try {
			String id=data.getString("id");
			// Both visibilities are set in each branch because a recycled row may still show the
			// other button.
			if(addDatas.contains(id)){
				otherViewHolder.schedule_cancel.setVisibility(View.VISIBLE);
				otherViewHolder.schedule_add.setVisibility(View.GONE);
			}else {
				otherViewHolder.schedule_cancel.setVisibility(View.GONE);
				otherViewHolder.schedule_add.setVisibility(View.VISIBLE);
			}
			// Weekday 1 to 7 maps to 一 through 日, so 7 gives 日.
			switch (data.getInt("xingqi")) {
			case 1:
				stringXingQi="一";
				break;
			case 2:
				stringXingQi="二";
				break;
			case 3:
				stringXingQi="三";
				break;
			case 4:
				stringXingQi="四";
				break;
			case 5:
				stringXingQi="五";
				break;
			case 6:
				stringXingQi="六";
				break;
			case 7:
				stringXingQi="日";
				break;

			}
			switch (data.getInt("grade")) {
			case 1:
				stringGrade="一";
				break;
			case 2:
				stringGrade="二";
				break;
			case 3:
				stringGrade="三";
				break;
			case 4:
				stringGrade="四";
				break;
			}
			switch (data.getInt("semester")) {
			case 1:
				stringSemester="一";
				break;
			case 2:
				stringSemester="二";
				break;
			}
			otherViewHolder.schedule_name.setText(data.getString("title"));
			otherViewHolder.schedule_teacher.setText("老师："+data.getString("teacher"));
			otherViewHolder.schedule_classroom.setText("教室："+data.getString("classroom"));
			// For xingqi 3, astart 1 and aend 2 this reads "节数：周三  1-2节"; below, grade 2 with
			// semester 1 gives "学年：大二  第一学期".
			otherViewHolder.schedule_number.setText("节数：周"+stringXingQi+"  "+data.getInt("astart")+"-"+data.getInt("aend")+"节");
			otherViewHolder.schedule_weeks.setText("周数："+data.getString("weeks")+" 周");
			otherViewHolder.schedule_year.setText("学年：大"+stringGrade+"  第"+stringSemester+"学期");
			// The tag is refreshed on every bind, so a recycled button reports its current
			// position, not the one it was created for.
			otherViewHolder.schedule_cancel.setTag(position);
			otherViewHolder.schedule_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(clickListener!=null){
						clickListener.cancel(v, (Integer) v.getTag());
					}
					
				}
			});
			otherViewHolder.schedule_add.setTag(position);
			otherViewHolder.schedule_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(clickListener!=null){
						clickListener.addCourse(v, (Integer)v.getTag());
					}
					
				}
			});
		} catch (JSONException e) {
			// A missing or non-numeric key ends binding at that point, leaving the remaining views
			// with whatever a recycled row held.
			e.printStackTrace();
		}
		return convertView;
	}
	public class OtherViewHolder{
		TextView schedule_name;
		TextView schedule_classroom;
		TextView schedule_teacher;
		TextView schedule_weeks;
		TextView schedule_number;
		TextView schedule_year;
		TextView schedule_cancel;
		TextView schedule_add;
	}
	public ClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}
	//添加或取消课程的点击回调
	public interface ClickListener{
		public void addCourse(View view,int position);
		public void cancel(View view,int position);
	}
}
