/*
 * A list row that shows an NNews item's text and time: setData prefers the HTML content, falls
 * back to the plain content, and formats the date as month-day and hour:minute.
 */
package com.pridavan.ui.customview;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridavan.R;
import com.pridavan.util.AsyncTaskFactory;
import com.melrirel.common.news.NNews;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 圈子动态列表的一项: 深色底上的动态内容 (富文本) 和时间。
 */
public class NewsBlackBgView extends LinearLayout {

	private TextView tvContent;
	private TextView tvTime;
	private AsyncTaskFactory.IResultCallback thumbnailCallback;

	public NewsBlackBgView(Context context, AsyncTaskFactory.IResultCallback callback) {
		super(context);
		this.thumbnailCallback = callback;
		LayoutInflater.from(context).inflate(R.layout.news_black_bg_view, this, true);
		tvContent = (TextView) findViewById(R.id.tv_news_content);
		tvTime = (TextView) findViewById(R.id.tv_news_time);
	}

	/**
	 * 富文本内容为空时显示纯文本内容
	 */
	public void setData(NNews news) {
		// Null or empty HTML content falls back to getPureContent.
		if (news.getContent() != null && news.getContent().length() > 0) {
			tvContent.setText(Html.fromHtml(news.getContent()));
		} else {
			tvContent.setText(news.getPureContent());
		}
		if (news.getDate() != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
			// The date is read as epoch milliseconds by new Date and formatted in the default time
			// zone, without a year.
			tvTime.setText(sdf.format(new Date(news.getDate())));
		} else {
			tvTime.setText("");
		}
	}
}
