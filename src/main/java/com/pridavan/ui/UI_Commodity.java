/*
 * Shows a coin-purchase screen and runs an Alipay payment for the item the user picks. On creation
 * it asks the logic service for the item list and the user's coin count. Both answers come back
 * through onRefresh, keyed by request id, and fill up to six item rows and the coin text. Tapping
 * a row builds an unsigned order string, sends it to the server for signing and keeps it in
 * nowOrder. When the signature returns, it is appended and the order goes to the secure payer,
 * whose result reaches mHandler; there the result is checked and, on success, the coin count is
 * reloaded.
 */
package com.pridavan.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.BaseHelper;
import com.alipay.MobileSecurePayHelper;
import com.alipay.MobileSecurePayer;
import com.alipay.ResultChecker;
import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.http.HttpClient;
import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.user.CommodityEntity;
import com.melrirel.common.user.UserStatisticsInfo;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONRpcException;

/**
 * Receives server replies through IFActivityCallback and handles its own back button through
 * OnClickListener.
 */
public class UI_Commodity extends Activity implements IFActivityCallback,
		OnClickListener {
	public ImageView icon;
	public TextView name;
	public TextView toast;
	public TextView description;
	public List<CommodityEntity> commodityEntityList;
	/**
	 * The two arrays are parallel: slot i of each belongs to the same row and to
	 * commodityEntityList.get(i).
	 */
	public TextView[] buydesc = new TextView[6];
	public RelativeLayout[] buy_item = new RelativeLayout[6];
	private ProgressDialog mProgress = null;
	/**
	 * Created anew on each purchase tap, then dismissed by the signing reply or by a signing
	 * failure.
	 */
	ProgressDialog signProgress;
	int nowSignPos = -1;
	/**
	 * Holds the unsigned order between the sign request and its reply; a later tap overwrites it,
	 * so only the latest order is paid.
	 */
	String nowOrder = "";
	private String TAG = UI_Commodity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.commodity);

		initView();

		// One client serves both startup requests, and their results arrive later in onRefresh.
		HttpClient client = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.getCommodityList(this, client);
		PiaoaoApplication.getInstance().ls.getUserStatistics(GlobalField.myUserInfo.uid, this, client);
	
		// 监测安全支付服务是否存在
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		// The result is ignored here because the check is repeated before every purchase.
		mspHelper.detectMobile_sp();
	}

	private void initView() {
		icon = (ImageView) findViewById(R.id.commodity_icon);
		name = (TextView) findViewById(R.id.tv_commodity_name);
		toast = (TextView) findViewById(R.id.tv_commodity_toast);
		description = (TextView) findViewById(R.id.commodity_desc);
		description.setText("购买金币，可以提升等级，提前发送图片，飘个语音，也可以置顶飘信，发送push飘信，让大家更加关注你的飘信。");
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_home).setVisibility(View.INVISIBLE);
		
		buydesc[0]= (TextView) findViewById(R.id.buydesc0);
		buydesc[1]= (TextView) findViewById(R.id.buydesc1);
		buydesc[2]= (TextView) findViewById(R.id.buydesc2);
		buydesc[3]= (TextView) findViewById(R.id.buydesc3);
		buydesc[4]= (TextView) findViewById(R.id.buydesc4);
		buydesc[5]= (TextView) findViewById(R.id.buydesc5);
		buy_item[0]= (RelativeLayout) findViewById(R.id.buy_item0);
		buy_item[1]= (RelativeLayout) findViewById(R.id.buy_item1);
		buy_item[2]= (RelativeLayout) findViewById(R.id.buy_item2);
		buy_item[3]= (RelativeLayout) findViewById(R.id.buy_item3);
		buy_item[4]= (RelativeLayout) findViewById(R.id.buy_item4);
		buy_item[5]= (RelativeLayout) findViewById(R.id.buy_item5);
		// Rows stay hidden until the item list arrives, so a short or failed list never shows
		// empty rows.
		for(int i=0;i<6;i++){
			buy_item[i].setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		// Only id 155, whose failure must close the signing dialog, is reported; failures of other
		// requests are ignored.
		switch(invocation.getId()) {
		case 155: {
			Toast.makeText(this, "与服务器通讯失败，请检查网络", Toast.LENGTH_SHORT).show();
			signProgress.dismiss();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		switch(invocation.getId()) {
		case 155: {
			Toast.makeText(this, "与服务器通讯失败，请检查网络", Toast.LENGTH_SHORT).show();
			signProgress.dismiss();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		switch(invocation.getId()) {
		case 155: {
			Toast.makeText(this, "与服务器通讯失败，请检查网络", Toast.LENGTH_SHORT).show();
			signProgress.dismiss();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		switch(invocation.id) {
		case 13:{
			UserStatisticsInfo userStatisticsInfo = (UserStatisticsInfo)retval;
			Integer coins = userStatisticsInfo.getCoin();
			// A missing coin count is shown as zero.
			if(coins == null) {
				coins = 0;
			}
			toast.setText("现在你拥有金币:"+coins+"。");
		}
			break;
		case 163: {
			JSONArray rd = (JSONArray) retval;
			commodityEntityList = new ArrayList<CommodityEntity>();
			for(int i=0;i<rd.length();i++){
     	        try {
					
     	        	// Each element is re-parsed from its string form; one that fails is skipped
     	        	// with a stack trace, so later items move to lower slots.
     	        	JSONObject tempjo = new JSONObject(rd.get(i).toString());
					CommodityEntity commodityEntity = new CommodityEntity();
					
					commodityEntity=commodityEntity.fromJSON(tempjo);
					commodityEntityList.add(commodityEntity);
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
			// At most six items get a row and extra items are never shown. The slot index is
			// stored as the view tag so the listener knows which item was tapped.
			for(int i=0;i<6;i++){
				if(i<commodityEntityList.size()){
					buy_item[i].setVisibility(View.VISIBLE);	
					buydesc[i].setText(commodityEntityList.get(i).getSubject()+":"+commodityEntityList.get(i).getCoinNum()+"    "+ commodityEntityList.get(i).getPriceDisc());
					buydesc[i].setTag(i);
					buydesc[i].setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View view) {
							Integer index = (Integer)view.getTag();
							
							//设置安全支付服务管理类
							MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(UI_Commodity.this);

							// 检测安全支付服务是否存在
							boolean isMobile_spExist = mspHelper.detectMobile_sp();

							if (isMobile_spExist) {
									// checkInfo only tests that the partner and seller literals
									// are non-empty.
									if (!checkInfo()) {
										BaseHelper.showDialog(UI_Commodity.this,
												"提示",
												"缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。",
												R.drawable.infoicon);
									} else {
										try {
											String orderInfo = getOrderInfo(index);
											getSignType();
											
											/******** 
											 * 签名在服务器端完成
											 */
											HttpClient client = new HttpClient(GlobalField.END_POINT);
											// The server signs the order, and its reply comes back
											// to onRefresh as the signature string.
											PiaoaoApplication.getInstance().ls.signOrder(orderInfo, UI_Commodity.this,client);
											
											nowOrder = orderInfo;
											nowSignPos = index;
											signProgress = new ProgressDialog(UI_Commodity.this);
											signProgress.setMessage("与服务器通讯中");
											signProgress.show();
										} catch (Exception e) {
											Toast.makeText(UI_Commodity.this, R.string.remote_call_failed, 
													Toast.LENGTH_SHORT).show();
										}
									}
							}
						}
						
					});
					
				}
			}

		}
			break;
		case 155: {
			try{
				// Closes the dialog opened on tap and drops the reference.
				signProgress.dismiss();
				signProgress = null;
				String strsign = (String)retval;
				Log.v("sign:", strsign);
				/**
				 * 仅需对sign 做URL编码
				 */
				strsign = URLEncoder.encode(strsign);
				// The result has the form order&sign="..."&sign_type="RSA", with the signed text
				// unchanged in front.
				final String info = nowOrder + "&sign=\"" + strsign + "\"&" + getSignType();
				
				Log.v("orderInfo:", info);
				MobileSecurePayer msp = new MobileSecurePayer();
				// The payer reports to mHandler with what set to 1. A false return means it did
				// not start, so no progress dialog is shown.
				boolean bRet = msp.pay(info, mHandler, 1, UI_Commodity.this);
				
				if (bRet) {
					// show the progress bar to indicate that we have started
					// paying.
					closeProgress();
					// closeProgress runs first so at most one payment dialog is open.
					mProgress = BaseHelper.showProgress(UI_Commodity.this,
							null, "正在支付", false, true);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(UI_Commodity.this, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btn_back: {
			setResult(Activity.RESULT_OK);
			finish();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity finishes on back, and the key still goes on to default handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	//支付宝支付方面代码
	private boolean checkInfo()
	{
		String partner = "YOUR_PARTNER_ID";
		String seller = "seller@merchant.example";
		if (partner == null || partner.length() <= 0
				|| seller == null || seller.length() <= 0)
			return false;
		
		return true;
	}
	
	/**
	 * get the out_trade_no for an order.
	 * 
	 */
	String getOutTradeNo() {
		// The date gives ten characters and the random int the last five, including any minus
		// sign. For example, 0315142530 and -123456789 give 0315142530-123456789, which is cut to
		// 0315142530-1234.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String strKey = format.format(date);

		SecureRandom r = new SecureRandom();
		strKey = strKey + r.nextInt();
		strKey = strKey.substring(0, 15);
		return strKey;
	}
	
	String getOrderInfo(int position) {
		// Builds key="value" pairs joined by &. The server signs exactly this string, and the same
		// text is paid once the signature is appended.
		String strOrderInfo = "partner=" + "\"" + "YOUR_PARTNER_ID" + "\"";
		strOrderInfo += "&";
		strOrderInfo += "seller=" + "\"" + "seller@merchant.example" + "\"";
		strOrderInfo += "&";
		strOrderInfo += "out_trade_no=" + "\"" + getOutTradeNo() + "\"";
		strOrderInfo += "&";
		// The subject also carries the user id and the item's resource id.
		strOrderInfo += "subject=" + "\"" + commodityEntityList.get(position).getSubject()+" uid:"+GlobalField.myUserInfo.getUid()+"resid:"+commodityEntityList.get(position).getResId() + "\"" ;
		strOrderInfo += "&";
		strOrderInfo += "body=" + "\"" + commodityEntityList.get(position).getBody() + "\"";
		strOrderInfo += "&";
		// The price label prefix is removed so that total_fee holds only the amount text.
		strOrderInfo += "total_fee=" + "\"" + commodityEntityList.get(position).getPriceDisc().replace("一口价：", "")+ "\"";
		strOrderInfo += "&";
		strOrderInfo += "notify_url=" + "\"" + GlobalField.alipayCallback + "\"";

		return strOrderInfo;
	}
	
	
	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	String getSignType() {
		// The same sign_type pair is appended after the signature in onRefresh.
		String strSignType = "sign_type=" + "\"" + "RSA" + "\"";

		return strSignType;
	}
	
	/**
	 * the handler use to receive the pay result. 这里接收支付结果，支付宝手机端同步通知
	 * 
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
                Log.e(TAG, strRet);
				switch (msg.what) {
					case 1: {
						closeProgress();
						BaseHelper.log(TAG, strRet);

						// 处理交易结果
						try {
							// 获取交易状态码
							String tradeStatus = "resultStatus={";
							// For "resultStatus={9000};memo={}", the start is 0+14=14 and
							// "};memo=" is found at 18, so substring(14,18) gives "9000".
							int imemoStart = strRet.indexOf("resultStatus=");
							imemoStart += tradeStatus.length();
							int imemoEnd = strRet.indexOf("};memo=");
							tradeStatus = strRet.substring(imemoStart, imemoEnd);
							// 先验签通知
							ResultChecker resultChecker = new ResultChecker(strRet);
							// A return of 1 means the signature check failed, and any other value
							// counts as passed.
							int retVal = resultChecker.checkSign();
							
							// 验签失败
							if (retVal == 1) {
								BaseHelper.showDialog(UI_Commodity.this,
										"提示",
										getResources().getString(R.string.check_sign_failed), 
										android.R.drawable.ic_dialog_alert);
								
							} else {
								// 验签成功。验签成功后再判断交易状态码
								// 判断resultStatus 为9000则代表支付成功
								if (tradeStatus.equals("9000")) {
									// 提示充值结果
									BaseHelper.showDialog(
											UI_Commodity.this,
											"提示",
											"支付成功。" + "交易状态码：" + tradeStatus + "。",
											R.drawable.infoicon);
									
									/**
									 * 请求重新获取金币信息
									 */
									HttpClient client = new HttpClient(GlobalField.END_POINT);
									// The reply lands in onRefresh case 13, which updates the coin
									// text.
									PiaoaoApplication.getInstance().ls.getUserStatistics(GlobalField.myUserInfo.uid, 
											UI_Commodity.this, client);
								} else {
									BaseHelper.showDialog(
											UI_Commodity.this,
											"提示",
											"支付失败。" + "交易状态码:" + tradeStatus, 
											R.drawable.infoicon);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// If either marker is missing, substring throws and the raw result
							// text is shown instead.
							BaseHelper
									.showDialog(UI_Commodity.this, "提示", strRet,
											R.drawable.infoicon);
						}

						break;
					}
					default:
						break;
				}

				super.handleMessage(msg);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	
	/**
	 * Does nothing when no dialog is open, and it clears the field so a later call does not
	 * dismiss the same dialog again.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
