/*
 * Fills item_makefriends rows from JSON objects with an avatar image and the name, school and
 * professional texts. Avatars load through the shared ImageLoader, with noavatar_middle shown
 * while loading, for an empty URI and on failure, and they are cached in memory and on disc. The
 * list is null until setData runs, so setData has to be called before the adapter is attached or
 * getCount is called.
 */
package com.torderen.xiaoyuan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torderen.xiaoyuan.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeFriendsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<JSONObject> datas;
	//imageloader下载图片
	private ImageLoader imageLoader;
    private DisplayImageOptions options;
	
	public MakeFriendsAdapter(Context context) {
		this.context = context;
		imageLoader=ImageLoader.getInstance();
		// RGB_565 drops the alpha channel and halves bitmap memory compared with ARGB_8888.
		options=new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.noavatar_middle)
			.showImageForEmptyUri(R.drawable.noavatar_middle)
			.showImageOnFail(R.drawable.noavatar_middle)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(false)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}
	//设置数据源
	public void setData(ArrayList<JSONObject> data){
		// Keeps the caller's list by reference, so later changes to it show up once the view is
		// notified.
		this.datas=data;
	}
	//获取列表条目个数
	@Override
	public int getCount() {
		return datas.size();
	}
	//获取列表条目对象
	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}
	//获取当前item的ID
	@Override
	public long getItemId(int position) {
		return position;
	}
	//获取列表中填充的View
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OtherViewHolder otherViewHolder;
		JSONObject data=datas.get(position);
		if(convertView==null){
			otherViewHolder=new OtherViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_makefriends, null);
			otherViewHolder.avatar=(ImageView) convertView.findViewById(R.id.avatar);
			otherViewHolder.mf_name=(TextView) convertView.findViewById(R.id.mf_name);
			otherViewHolder.mf_school=(TextView) convertView.findViewById(R.id.mf_school);
			otherViewHolder.mf_professional=(TextView) convertView.findViewById(R.id.mf_professional);
			convertView.setTag(otherViewHolder);
		}
		else{
			// A recycled row reuses the holder from its tag instead of looking the views up again.
			otherViewHolder=(OtherViewHolder) convertView.getTag();
		}
		try {
			// A missing "img" key loads nothing and shows the placeholder; the three texts are
			// still set.
			imageLoader.displayImage("http://files.example/attachment/image/" + data.optString("img"), otherViewHolder.avatar, options);
			otherViewHolder.mf_name.setText(data.getString("name"));
			otherViewHolder.mf_school.setText(data.getString("school"));
			otherViewHolder.mf_professional.setText(data.getString("professional"));
		} catch (JSONException e) {
			// A missing key stops binding at that text view, and the views after it keep values
			// from a recycled row.
			e.printStackTrace();
		}
		return convertView;
	}
	public class OtherViewHolder{
		ImageView avatar;
		TextView mf_name;
		TextView mf_school;
		TextView mf_professional;
	}
	
}
