/*
 * A list or map row that inflates its own layout into itself and binds a PiaoXin message:
 * truncated author name, parsed text, score, publish time, circle label, voice tag, thumbnail and
 * avatar. setData stores the message and rebuilds every field, and invidte repeats it with the
 * stored message. setMapBar changes which of two photo views gets the thumbnail, so it takes
 * effect only on later setData calls. Both avatar click handlers read the stored message at click
 * time.
 */
package com.pridavan.ui.customview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.global.ScreenAttribute;
import com.pridavan.service.image.AsyncImageView;
import com.pridavan.service.image.ImageBean;
import com.pridavan.service.image.ImageType;
import com.pridavan.ui.UI_UserHomePage;
import com.pridavan.util.AsyncTaskFactory;
import com.pridavan.util.Utils;
import com.melrirel.common.msg.PiaoXin;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PridaVanItem extends RelativeLayout {
	public TextView piaoContent;
	public PiaoXin mPiaoXin;
	private AsyncImageView headView;
	private TextView userName;
	private TextView replyNumber; 
	private TextView piaoTime;
	private AsyncImageView photo;
	//专门显示在地图上的bar
	private AsyncImageView photoOnMap;
	private RelativeLayout layoutContent;
	private Bitmap remoteBitmap;
	private AsyncTaskFactory.IResultCallback thumbnailCallback;
	private boolean isMapBar;
	private Context mContext;
	private TextView circleName;
	private ImageView ivVoiceTag;
	private AsyncImageView managerHead;
	private RelativeLayout normalHeadLayout,managerHeadLayout;
	private ImageView managerHeadBg,normalHeadBg;

	private void initViews(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's views become children of this view and the
		// findViewById calls below can reach them.
		inflater.inflate(R.layout.map_piao_bar, this, true);

		photo = (AsyncImageView) findViewById(R.id.map_piao_photo);
		// The default bitmap stays visible until the URL set in setData has loaded.
		photo.setDefaultImageBitmap(GlobalField.defaultPhoto);

		photoOnMap = (AsyncImageView) findViewById(R.id.map_piao_photo1);
		photoOnMap.setDefaultImageBitmap(GlobalField.defaultPhoto);

		userName = (TextView) findViewById(R.id.map_piao_username);
		layoutContent = (RelativeLayout) findViewById(R.id.map_piao_layout);
		piaoContent = (TextView) findViewById(R.id.map_piao_content);
		replyNumber = (TextView) findViewById(R.id.map_piao_reply);
		piaoTime = (TextView) findViewById(R.id.map_piao_time);
		headView = (AsyncImageView) findViewById(R.id.iv_head);
		circleName = (TextView) findViewById(R.id.tv_circle_name);
		ivVoiceTag = (ImageView) findViewById(R.id.iv_voice_tag);
		// mPiaoXin is read when the tap happens, so the page opened is for the message most
		// recently passed to setData.
		headView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(mContext, UI_UserHomePage.class);
				 intent.putExtra("USER_ID", mPiaoXin.authorUID);
				 mContext.startActivity(intent);	
			}
		});

		managerHead = (AsyncImageView) findViewById(R.id.iv_manager_head);
		managerHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(mContext, UI_UserHomePage.class);
				 intent.putExtra("USER_ID", mPiaoXin.authorUID);
				 mContext.startActivity(intent);	
			}
		});
		normalHeadLayout = (RelativeLayout) findViewById(R.id.normal_head);
		managerHeadLayout = (RelativeLayout) findViewById(R.id.manager_head);
		
		managerHeadBg = (ImageView) findViewById(R.id.iv_manager_head_bg);
		normalHeadBg = (ImageView) findViewById(R.id.iv_head_bg);
	}
	
	public void setCallback(AsyncTaskFactory.IResultCallback callback){
		this.thumbnailCallback = callback;
	}

	public PridaVanItem(Context context, AttributeSet attribute) {
		super(context, attribute);
		initViews(context);
	}

	public PridaVanItem(Context context) {
		super(context);
		initViews(context);
	}
	public void setContentBackground(int resID){
		layoutContent.setBackgroundResource(resID);
	}
	public void setData(PiaoXin pxMsg) {
		
		this.mPiaoXin = pxMsg;
		// The backgrounds are reset from the shared resource context before any field is filled.
		refreshUI();

		// Names longer than 8 characters show their first 8 plus "...": a 10-character name shows
		// 8 characters and the dots, while a name of exactly 8 is shown whole.
		if (pxMsg.authorNickName.length() > 8) {
			userName.setText(pxMsg.authorNickName.substring(0, 8) + "...");
		} else {
			userName.setText(pxMsg.authorNickName);
		}
		// If parsing throws StringIndexOutOfBoundsException, the raw unparsed text is shown
		// instead.
		try{
			piaoContent.setText(Utils.parsePiaoxinContent(pxMsg.retrieveTextContent()));
		}catch(StringIndexOutOfBoundsException e){
			piaoContent.setText(pxMsg.retrieveTextContent());
		}
		replyNumber.setText(pxMsg.score + "");
		
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		String strDate = sdf.format(new Date(pxMsg.publishDate));
		piaoTime.setText(strDate);
			
		
		
		//是否隶属于圈子
		if (pxMsg.circle !=null && pxMsg.circle.length()>0  ) {
			circleName.setVisibility(VISIBLE);
			circleName.setText(pxMsg.circle);
		}else{
			circleName.setVisibility(GONE);
		}

		
		// hasAudio is a boxed Boolean, and checking for null first avoids an unboxing exception;
		// null counts as having no audio.
		if(pxMsg.hasAudio != null && pxMsg.hasAudio ){
			ivVoiceTag.setVisibility(VISIBLE);
		}else{
			ivVoiceTag.setVisibility(GONE);
		}

		// With no thumbnail the text takes the full row (MATCH_PARENT) and both photo views are
		// hidden.
		if (pxMsg.hasImage == false || pxMsg.retrieveThumbImageUrl()==null ) { // 没有图
			//使后台的图文混排内容位置恢复
			RelativeLayout.LayoutParams params =  (LayoutParams) piaoContent.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			piaoContent.setLayoutParams(params);
			photo.setVisibility(View.GONE);
			photoOnMap.setVisibility(View.GONE);
			
		} else { // 真的有图片

			//让PIAO内容识别该有图的状态
			RelativeLayout.LayoutParams params =  (LayoutParams) piaoContent.getLayoutParams();
			// The widths are raw pixels that leave room beside the text for the thumbnail: 160 on
			// a big screen, 115 on WQVGA, and 90 otherwise.
			if (GlobalField.isBigScreen) {
				params.width = 160;
			} else {
				if (GlobalField.screenAttitude == ScreenAttribute.WQVGA) {
					params.width = 115;
				} else {
					params.width = 90;
				}
			}
			piaoContent.setLayoutParams(params);
			
			
			
			// Any bitmap still held in remoteBitmap is freed, unless it was already recycled.
			if (remoteBitmap != null && !remoteBitmap.isRecycled()) {
				remoteBitmap.recycle();
			}
			// Only one photo view is made visible, chosen by isMapBar; the other keeps whatever
			// visibility it already had.
			if(!isMapBar){
				photo.setVisibility(View.VISIBLE);

				// The image is keyed by the message's pid and loaded from its thumbnail URL.
				photo.setUrl(new ImageBean(ImageType.PHOTO_ON_PIAO_ITEM, pxMsg.pid,pxMsg.retrieveThumbImageUrl()));
			}else{
				photoOnMap.setVisibility(View.VISIBLE);

				photoOnMap.setUrl(new ImageBean(ImageType.PHOTO_ON_PIAO_ITEM, pxMsg.pid,pxMsg.retrieveThumbImageUrl()));
			}
		}
        // Both avatar views load the same image; showSticky and showNormalHead decide which frame
        // is visible.
        headView.setUrl(new ImageBean(ImageType.USER_HEAD, pxMsg.authorUID, pxMsg.authorAvatarURL));
        managerHead.setUrl(new ImageBean(ImageType.USER_HEAD, pxMsg.authorUID, pxMsg.authorAvatarURL));
        // The minimum is reset to 1 on every bind, so a reused row does not keep the 4-line
        // minimum from an earlier message.
        piaoContent.setMinLines(1);
		//中间内容区域的高度
		if(piaoContent.getLineCount() < 3){
			if(pxMsg.hasImage && pxMsg.retrieveThumbImageUrl()!=null){
				piaoContent.setMinLines(4);
			}
		}
	}

	
	/**
	 * Drawables come from PiaoaoApplication.resourceContext, not from this view's own context.
	 */
	private void refreshUI() {
		//设置背景图片
		layoutContent.setBackgroundDrawable(PiaoaoApplication
				.resourceContext.getResources()
				.getDrawable(R.drawable.melrirel_bg));
		//设置语音布局
		ivVoiceTag.setImageDrawable(PiaoaoApplication
				.resourceContext.getResources()
				.getDrawable(R.drawable.piao_msg_item_voice_tag));
		//普通头像背景
		normalHeadBg.setImageDrawable(PiaoaoApplication.resourceContext.getResources()
				.getDrawable(R.drawable.user_head_bg));
		managerHeadBg.setImageDrawable(PiaoaoApplication.resourceContext.getResources()
				.getDrawable(R.drawable.circle_manager_head_bg));
	}

	
	public void setPhoto(Bitmap bm) {
		photo.setImageBitmap(bm);
	}

	public void setHeadView(Bitmap bm) {
		headView.setImageBitmap(bm);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	//程序主动邀请刷新一下UI
	public void invidte() {
		// This re-binds the stored message, so setData must have been called at least once before.
		setData(mPiaoXin);
	}
	public void disableHeadClick(){
		// Only the normal avatar is disabled; the manager avatar keeps its click handler.
		headView.setClickable(false);
	}
	public void setMapBar(){
		// The flag is never cleared, and the thumbnail goes to photoOnMap only from the next
		// setData onward.
		isMapBar = true;
		photo.setVisibility(View.GONE);
	}

	public void showSticky() {
		// The sticky style swaps the normal avatar frame for the manager frame.
		normalHeadLayout.setVisibility(View.GONE);
		managerHeadLayout.setVisibility(View.VISIBLE);
		
	}

	public void showNormalHead() {
		normalHeadLayout.setVisibility(View.VISIBLE);
		managerHeadLayout.setVisibility(View.GONE);
		
	}

}
