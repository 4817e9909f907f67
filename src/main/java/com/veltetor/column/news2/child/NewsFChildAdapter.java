/*
 * Adapter that shows a news fragment's items as list rows and sends row taps back to that
 * fragment. updaeData swaps in a copy of the caller's list. getView reuses rows through a
 * ViewHolder kept in the view tag, resets their colours and picks one of two image views by
 * viewType. It then loads the picture through ImageLoader unless no-image mode is on and colours
 * the title by whether NewsManager holds the item's id. Each row stores its position under
 * R.id.news_item_tag, and onClick reads that position and passes it to
 * NewsChildFragment.onItemPositionClick.
 */
package com.veltetor.column.news2.child;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.AppSettings;
import com.veltetor.util.DisplayUtils;
import com.veltetor.util.ImageLoader;
import com.veltetor.util.Logger;
import com.veltetor.util.TimeFormatter;
import com.browsermini.R;

import java.util.ArrayList;

public class NewsFChildAdapter extends BaseAdapter implements View.OnClickListener {

	private NewsChildFragment fragment;
	private int maxPicHeight = 0; //最大图片高度
	private int minPicHeight = 0; //最小图片高度
	private Bitmap defaultIcon;
	/**
	 * Starts empty, so getCount is 0 until updaeData is called.
	 */
	private ArrayList<NewsData> items = new ArrayList<NewsData>();
	private Context context;
	private int viewType;
	private Resources resources;
	private boolean nightMode;
	
	/**
	 * The fragment must already be attached: its activity becomes the context used for resources,
	 * inflation and the Activity cast in getView.
	 */
	public NewsFChildAdapter(NewsChildFragment fragment,int viewType) {
		this.viewType = viewType;
		this.context = fragment.getActivity();
		defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.news_default_icon);
		maxPicHeight = context.getResources().getDimensionPixelSize(R.dimen.news_duanzi_pic_maxHeight);
		minPicHeight = context.getResources().getDimensionPixelSize(R.dimen.news_duanzi_pic_minHeight);
		resources = context.getResources();
		this.fragment = fragment;
	}

	public void updaeData(ArrayList<NewsData> items) {
		// Copying into a new list means later changes to the caller's list do not reach this
		// adapter.
		ArrayList<NewsData> list = new ArrayList<NewsData>();
		list.addAll(items);
		this.items = list;
	}
	
	public void setNightMode(boolean nightMode){
		this.nightMode = nightMode;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// A negative position returns null, while a position at or past the size throws
		// IndexOutOfBoundsException from ArrayList.
		return position >= 0 ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views looked up only once; recycled rows get their
		// holder back from the tag instead.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.news_child_item, null);
			holder.childImage = (ImageView) convertView.findViewById(R.id.news_child_iv);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			holder.titleText = (TextView) convertView.findViewById(R.id.news_child_title);
			holder.fromText = (TextView) convertView.findViewById(R.id.news_child_from);
			holder.timeText = (TextView) convertView.findViewById(R.id.news_child_time);
			holder.duanziPic = (ImageView) convertView.findViewById(R.id.news_duanzi_pic);
			holder.divider = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind because recycled rows keep the colours of their last item; the title
		// colour is set again below when the title is non-empty.
		applyTheme(holder);
		
		/** 初始化显示图片的大小 */
		if(viewType==10721){
			// View type 10721 shows the separately sized picture and hides the thumbnail, and
			// every other type does the opposite, so each row uses exactly one of the two image
			// views.
			holder.duanziPic.setVisibility(View.VISIBLE);
			holder.childImage.setVisibility(View.GONE);
		}else{
			holder.duanziPic.setVisibility(View.GONE);
			holder.childImage.setVisibility(View.VISIBLE);
		}
		NewsData news = items.get(position);
		/** 设置图片 */
		String url = "";
		boolean enableImage = true;
		int width = 0;//段子图片大小
		int height = 0;
		// Both an empty and a null img count as no image, and no-image mode in AppSettings hides
		// the picture even when one exists.
		boolean hasImage = (news.getImg() != null && !TextUtils.isEmpty(news.getImg()));
		AppSettings settings = AppSettings.getInstance();
		if (settings.isNoImageMode())
			enableImage = false;
		String picurl = news.getImg();
		ImageView imageView = null;
		// For other types img is a path appended to a fixed host prefix; for type 10721 url stays
		// empty, so the first part of img is loaded as it is.
		if(viewType!=10721){
			imageView = holder.childImage;
			url = url + "http://m.portal.example";
		}else{
			imageView = holder.duanziPic;
			if(picurl!=null){
				// Type 10721 packs img as "url|width|height"; for "a.jpg|300|50" picurl becomes
				// "a.jpg", width 300 and height 50. A missing or non-numeric size stays 0.
				String[] temp = picurl.split("\\|");
				if(temp!=null){
					if(temp.length>0){
						picurl = temp[0];
					}
					if(temp.length>1){
						try {
							width = Integer.parseInt(temp[1]);
						} catch (NumberFormatException e) {}
					}
					if(temp.length>2){
						try {
							height = Integer.parseInt(temp[2]);
						} catch (NumberFormatException e) {}
					}
				}
				
			}
			Logger.d("wb","段子高度："+height+" url:"+picurl);
			// Resizing happens only when both sizes parsed to non-zero values.
			if(width!=0&&height!=0){
				// The picture's layout params must be LinearLayout params, otherwise this cast
				// throws ClassCastException.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
				if(height>maxPicHeight){
					height = maxPicHeight;
				}
				params.height = height;
				// A height above maxPicHeight is first cut down to it. One that is still below
				// minPicHeight is doubled and the image is stretched with FIT_XY; a height of 50
				// under the minimum gives a 100-pixel view.
				if(height<minPicHeight){
					// The context is cast to Activity, so it must be the fragment's activity.
					DisplayMetrics metrics = new DisplayMetrics();
					((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
					int screenWidth = metrics.widthPixels;
					float scale = (float) minPicHeight / height;
					params.height = height*2;
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}else{
					imageView.setScaleType(ImageView.ScaleType.MATRIX);
				}
				imageView.setLayoutParams(params);
			}
			
		}
		
		if (hasImage && enableImage) {
			//使用软件绘制
			if(DisplayUtils.getSdkVersion()>=11){
				imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			imageView.setVisibility(View.VISIBLE);
			// The old bitmap is cleared first so a recycled row does not show the previous item's
			// picture while the new one loads.
			imageView.setImageBitmap(null);
			ImageLoader.init(context);
			ImageLoader.loadImage(url + picurl, imageView);
		} else
			imageView.setVisibility(View.GONE);
		/** 设置其他字段、可能为空 */
		boolean hasRead = NewsManager.getInstance().containsNews(news.getId());
		if (!TextUtils.isEmpty(news.getT())) {
			holder.titleText.setText(news.getT());
			if(hasRead){
				//已读
				holder.titleText.setTextColor(resources.getColor(R.color.news_text_title_hasread));
			}else{
				holder.titleText.setTextColor(resources.getColor(R.color.preference_font_color_new));
			}
		}
		// An empty description or timestamp leaves that view's current text as it is.
		if(news.getDec()!= null&&!TextUtils.isEmpty(news.getDec()))
			holder.fromText.setText(news.getDec());
		if (!TextUtils.isEmpty(news.getTimestamp())) {
			holder.timeText.setText(TimeFormatter.formatTimestamp(news.getTimestamp(), null));
		}
		
		// The position stored here is the one onClick reads back when the row is tapped.
		holder.itemLayout.setTag(R.id.news_item_tag, position);
		holder.itemLayout.setOnClickListener(this);
		return convertView;
	}

	/**
	 * Uses the same resources whatever nightMode is set to.
	 */
	private void applyTheme(ViewHolder holder) {
		holder.itemLayout.setBackgroundResource(R.drawable.news_item_bg);
		holder.titleText.setTextColor(resources.getColor(R.color.preference_font_color_new));
		holder.fromText.setTextColor(resources.getColor(R.color.news_item_subTitle_color));
		holder.timeText.setTextColor(resources.getColor(R.color.news_item_subTitle_color));
	}

	/**
	 * Caches a row's child views so getView can skip findViewById when the row is recycled.
	 */
	class ViewHolder {
		ImageView childImage;
		RelativeLayout itemLayout;
		TextView titleText;
		TextView fromText;
		TextView timeText;
		
		ImageView duanziPic;
		View divider;
	}

	@Override
	public void onClick(View v) {
		// The tag holds an Integer set in getView, so views that were never bound through getView
		// would fail the unboxing.
		int position = (Integer) v.getTag(R.id.news_item_tag);
		fragment.onItemPositionClick(position);
	}
	
	
	
}
