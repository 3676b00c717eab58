/*
 * Shows project JSON objects as rows with an image, a title and a "more" button that opens
 * EntreprenDetailActivity for that project. Images come from the shared ImageLoader singleton with
 * one set of options built in the constructor, so every row shows the icon_xiangmu drawable while
 * loading, for an empty URI and on failure. The list starts empty, so the adapter can be queried
 * before setData, which swaps the list by reference without notifying the view.
 */
package com.torderen.xiaoyuan.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.torderen.xiaoyuan.activitys.EntreprenDetailActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EntrepreneurshipAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<JSONObject> datas = null;
	//imageloader下载图片
	private ImageLoader imageLoader;
    private DisplayImageOptions options;
	
	public EntrepreneurshipAdapter(Context context) {
		this.context = context;
		datas=new ArrayList<JSONObject>();
		imageLoader=ImageLoader.getInstance();
		// Caches decoded images in memory and on disc, and decodes as RGB_565, which uses two
		// bytes per pixel instead of four for ARGB_8888.
		options=new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_xiangmu)
			.showImageForEmptyUri(R.drawable.icon_xiangmu)
			.showImageOnFail(R.drawable.icon_xiangmu)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(false)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}

	public void setData(ArrayList<JSONObject> datas) {
		this.datas = datas;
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
		// Final so that the click listener below can read this row's object when tapped.
		final JSONObject data=datas.get(position);
		if(convertView==null){
			otherViewHolder=new OtherViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_entrepren, null);
			otherViewHolder.entrepren_avatar=(ImageView) convertView.findViewById(R.id.entrepren_avatar);
			otherViewHolder.entrepren_name=(TextView) convertView.findViewById(R.id.entrepren_name);
			otherViewHolder.entrepren_more=(TextView) convertView.findViewById(R.id.entrepren_more);
			convertView.setTag(otherViewHolder);
		}
		else{
			otherViewHolder=(OtherViewHolder) convertView.getTag();
		}
		try {
			// The "img" value is appended to the base path as is; a missing one loads nothing and
			// shows the placeholder, and the title and click handler are still updated.
			imageLoader.displayImage("http://files.example/attachment/image/"+data.optString("img"), otherViewHolder.entrepren_avatar,options);
			otherViewHolder.entrepren_name.setText(data.getString("title"));
			// A new listener is attached on each bind, so a recycled row opens the project it
			// currently shows.
			otherViewHolder.entrepren_more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//点项目介绍单个创业项目详情
					Intent intent=new Intent(context, EntreprenDetailActivity.class);
					try {
						// The id is read only on click; if it is missing or not an int, the
						// exception is printed and no activity starts.
						intent.putExtra("id", data.getInt("id"));
						context.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			});
		} catch (JSONException e) {
			// If "title" is missing, the listener above is not replaced, so a recycled row keeps
			// the previous row's handler.
			e.printStackTrace();
		}
		
		
		return convertView;
	}
	public class OtherViewHolder{
		ImageView entrepren_avatar;
		TextView entrepren_name;
		TextView entrepren_more;
	}
}
