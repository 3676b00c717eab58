/*
 * Binds message JSON objects to item_msg rows showing the sender avatar, name, content, a
 * formatted date and an unread marker. The avatar is fetched asynchronously by the shared
 * ImageLoader into a BorderImageView, with noavatar_middle as placeholder while loading, for an
 * empty URI and on failure. The list starts empty and setData swaps it by reference, leaving the
 * refresh to the caller.
 */
package com.torderen.xiaoyuan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torderen.xiaoyuan.R;
import com.torderen.xiaoyuan.util.BorderImageView;
import com.torderen.xiaoyuan.util.Date_Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<JSONObject> datas = new ArrayList<JSONObject>();
	// imageloader下载图片
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public MessageAdapter(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disc and decoded as RGB_565, which stores no alpha
		// channel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noavatar_middle)
				.showImageForEmptyUri(R.drawable.noavatar_middle)
				.showImageOnFail(R.drawable.noavatar_middle).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(false)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setData(ArrayList<JSONObject> data) {
		this.datas = data;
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
		JSONObject data = datas.get(position);
		if (convertView == null) {
			otherViewHolder = new OtherViewHolder();
			// Inflating with a null parent ignores the layout parameters of the root in item_msg,
			// so the row takes the list's defaults.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_msg, null);
			otherViewHolder.msg_avatar = (BorderImageView) convertView.findViewById(R.id.msg_avatar);
			otherViewHolder.msg_isread = (BorderImageView) convertView.findViewById(R.id.msg_isread);
			otherViewHolder.msg_title = (TextView) convertView.findViewById(R.id.msg_title);
			otherViewHolder.msg_content = (TextView) convertView.findViewById(R.id.msg_content);
			otherViewHolder.msg_date = (TextView) convertView.findViewById(R.id.msg_date);
			convertView.setTag(otherViewHolder);
		} else {
			otherViewHolder = (OtherViewHolder) convertView.getTag();
		}
		try {
			// "avatar" is appended to the base path as is. A missing key loads nothing, and the
			// texts below are still set.
			imageLoader.displayImage("http://files.example/attachment/image/" + data.optString("avatar"),otherViewHolder.msg_avatar, options);
			// 下载头像，内部采用异步加载...
			otherViewHolder.msg_title.setText(data.getString("name"));
			otherViewHolder.msg_content.setText(data.getString("content"));
			// The raw "date" string is handed to Date_Utils.times for display.
			otherViewHolder.msg_date.setText(Date_Utils.times(data.getString("date")));
			// A "view" of 0 shows the unread marker and any other value hides it; both branches
			// run because the row may be recycled.
			if(data.getInt("view")==0){
				otherViewHolder.msg_isread.setVisibility(View.VISIBLE);
			}
			else{
				otherViewHolder.msg_isread.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			// A missing "view" or text key ends binding there, so a recycled row can keep its
			// previous marker and texts.
			e.printStackTrace();
		}
		return convertView;
	}

	public class OtherViewHolder {
		BorderImageView msg_avatar;
		BorderImageView msg_isread;
		TextView msg_title;
		TextView msg_date;
		TextView msg_content;
	}

}
