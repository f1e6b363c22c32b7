/*
 * Shows four swipeable feeds of messages in a ScrollLayout: three plain lists and one image grid,
 * each wrapped in a PullDownView. Each feed is identified by a layer code (-1, -4, -6, -7 in
 * INDEX_* order). refresh and onLoadMore call queryPiaoMessages with the current tab's layer and
 * this activity as callback. onRefresh(invocation, retval) uses the reply's layer to fill the
 * matching list and adapter, and stores that tab's timestamp, page and more-data flag. It then
 * posts runnables to the UI thread that notify the adapter and the pull-down view. The static
 * flags isRefreshing and isMore record whether the pending request was a refresh or a load-more,
 * and AfterRefreshRunnable clears them.
 */
package com.pridavan.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.http.HttpClient;
import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.pridavan.logic.MelriRelActivity;
import com.pridavan.service.MainService;
import com.pridavan.service.image.AsyncImageView;
import com.pridavan.service.image.ImageBean;
import com.pridavan.service.image.ImageType;
import com.pridavan.ui.adapter.PridaVanListAdapter;
import com.pridavan.ui.customview.PridaVanItem;
import com.pridavan.ui.customview.PullDownView;
import com.pridavan.ui.customview.ScrollLayout;
import com.pridavan.util.DialogUtil;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONRpcException;

/**
 * A single activity serves as network callback, click listener, screen-change callback and
 * pull-down listener for all four tabs, so each handler picks its tab either from currentIndex or
 * from the layer carried by the reply.
 */
public class UI_PridaVanList extends MelriRelActivity implements IFActivityCallback, View.OnClickListener,
		IFScreenChangeCallback, PullDownView.OnPullDownListener {   
	private static final String TAG = UI_PridaVanList.class.getSimpleName();
	
	private Button btnNewest;
	private Button btnHometown;
	private Button btnWonderful;
	private Button btnPiaotu;
	private LinearLayout dropdownMenu;
	private TextView tvTitle;
	private LinearLayout layoutTitle;
	private ScrollLayout workspace;
	
	private ImageView btnRefresh;
	private ImageView btnRelease;
	private ImageView ivScreenTag;
	
	private PullDownView mPDList;
	private ListView mListView;
	private PullDownView mPDHomeTown;
	private ListView mListViewHometown;
	private PullDownView mPDWonderful;
	private ListView mListViewWonderful;
	private PullDownView mPDGridView;
	private ListView gridView;
	
	/**
	 * Per-tab flag in INDEX_* order telling whether another page may exist. It is static, so every
	 * instance of this activity shares it. onLoadMore stops early when the current tab's flag is
	 * false, and the runnables pass its negation to the pull-down view as "no more data".
	 */
	private static boolean[] moreData={true,true,true,true};
	
	private PridaVanListAdapter mNewestAdapter;
	private PridaVanListAdapter mHometownAdapter;
	private PridaVanListAdapter mWonderfulAdapter;
	private TableAdapter gridAdapter;
	
	private ArrayList<PiaoXin> mListNewest = new ArrayList<PiaoXin>();
	private ArrayList<PiaoXin> mListHometown = new ArrayList<PiaoXin>();
	private ArrayList<PiaoXin> mListWonderful = new ArrayList<PiaoXin>();
	private ArrayList<PiaoXin> mListPiaotu = new ArrayList<PiaoXin>();
	
	private SimpleDateFormat format;
	
	private static final int INDEX_NEWEST=0;
	private static final int INDEX_HOME_TOWN=1;
	private static final int INDEX_WONDERFUL=2;
	private static final int INDEX_PIAOTU=3;
	/**
	 * Server timestamp from each tab's last reply, null until a reply arrives. refresh always
	 * sends null, while onLoadMore sends the stored value with the next page number.
	 */
	private Long[] timeStamp = {null,null,null,null};
	/**
	 * Page offset per tab. onLoadMore increments it before querying, and each reply overwrites it
	 * with the page number the server reports.
	 */
	private int[] currentPage = {0,0,0,0};
	/**
	 * 0：最新
	 * 1：同城
	 * 2：精彩
	 * 3：飘图
	 */
	private int currentIndex = 0;
	
	/**
	 * Page size passed to every query for all four tabs, not only the image grid.
	 */
	private static final int PIAOTU_NUM_LIMIT=32;
	/** 飘图每行图片数*/
	private int rowCount=4;

	/**
	 * The progress dialog is created once in initView. refresh(true), onLoadMore and some tab
	 * switches show it, and every reply or failure closes it.
	 */
	private DialogUtil dialogUtil;
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be inflated before initView, because every findViewById there depends on
		// it.
		setContentView(R.layout.piaomsglist);
		
        initView();
		
		format= new SimpleDateFormat("MM-dd HH:mm");
		// Loads the first page of tab 0 at startup through the pull-down path, which shows no
		// progress dialog.
		onRefresh();
        super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() { 
		super.onDestroy();
	}
	 
	@Override
	protected void refreshUI(Resources resources) {
		// Reapplies the title background, text colour and icons from the given Resources, then
		// notifies the three list adapters so their rows redraw; the grid adapter is not notified
		// here.
		findViewById(R.id.layout_title).setBackgroundDrawable(resources.getDrawable(R.drawable.global_bg));
		tvTitle.setTextColor(resources.getColor(R.color.title_color));
		btnRefresh.setImageDrawable(resources.getDrawable(R.drawable.golbal_icon_refresh));
		btnRelease.setImageDrawable(resources.getDrawable(R.drawable.golbal_icon_publish));
		tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.arrow_down), null);
		mNewestAdapter.notifyDataSetChanged();
		mHometownAdapter.notifyDataSetChanged();
		mWonderfulAdapter.notifyDataSetChanged();
	}
	
	private void initView() {
		workspace = (ScrollLayout) findViewById(R.id.workspace);
		ivScreenTag = (ImageView) findViewById(R.id.iv_screen_tag);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		layoutTitle = (LinearLayout) findViewById(R.id.title);
		
		btnRefresh=(ImageView) findViewById(R.id.btn_refresh);
		btnRelease=(ImageView) findViewById(R.id.btn_publish);
		btnRefresh.setOnClickListener(this);
		btnRelease.setOnClickListener(this);
		
		mPDList=(PullDownView)findViewById(R.id.mlist);
		mPDHomeTown=(PullDownView)findViewById(R.id.mhometown);
		mPDWonderful=(PullDownView)findViewById(R.id.mwonderful);
		mPDGridView = (PullDownView) findViewById(R.id.mgridview);
		
		// Every PullDownView wraps its own ListView; the image tab is also a ListView, whose rows
		// are TableRowViews built by TableAdapter.
		gridView = mPDGridView.getListView();
		mListView=mPDList.getListView();
		mListViewHometown=mPDHomeTown.getListView();
		mListViewWonderful=mPDWonderful.getListView();
		
		dropdownMenu=(LinearLayout)findViewById(R.id.layout_dropdown);
		btnNewest=(Button)findViewById(R.id.btn_newest);
		btnHometown=(Button)findViewById(R.id.btn_hometown);
		btnWonderful=(Button)findViewById(R.id.btn_wonderful);
		btnPiaotu=(Button)findViewById(R.id.btn_piaotu);
		
		btnNewest.setOnClickListener(this);
		btnHometown.setOnClickListener(this);
		btnWonderful.setOnClickListener(this);
		btnPiaotu.setOnClickListener(this);
		
		//设置适配器
		mNewestAdapter=new PridaVanListAdapter(this);
		mNewestAdapter.blChildrenPiaoList=false;
		mHometownAdapter=new PridaVanListAdapter(this);
		mHometownAdapter.blChildrenPiaoList=false;
		mWonderfulAdapter=new PridaVanListAdapter(this);
		mWonderfulAdapter.blChildrenPiaoList=false;
		gridAdapter = new TableAdapter(PiaoaoApplication.globalContext);
		
		mListView.setAdapter(mNewestAdapter);
		mListView.setCacheColorHint(0);
		mListView.setSelector(R.color.touming);
		// Each list adapter also acts as its list's item click listener.
		mListView.setOnItemClickListener(mNewestAdapter);
		mListView.setDivider(null);
		// Automatic fetch-more is switched on for the three list tabs only; the grid's
		// PullDownView gets just the pull-down listener.
		mPDList.enableAutoFetchMore(true, 2);
		mPDList.setOnPullDownListener(this);
		
		mListViewHometown.setAdapter(mHometownAdapter);
		mListViewHometown.setCacheColorHint(0);
		mListViewHometown.setSelector(R.color.touming);
		mListViewHometown.setOnItemClickListener(mHometownAdapter);
		mListViewHometown.setDivider(null);
		mPDHomeTown.enableAutoFetchMore(true, 2);
		mPDHomeTown.setOnPullDownListener(this);
		
		mListViewWonderful.setAdapter(mWonderfulAdapter);
		mListViewWonderful.setCacheColorHint(0);
		mListViewWonderful.setSelector(R.color.touming);
		mListViewWonderful.setOnItemClickListener(mWonderfulAdapter);
		mListViewWonderful.setDivider(null);
		mPDWonderful.enableAutoFetchMore(true, 2);
		mPDWonderful.setOnPullDownListener(this);
		
		gridView.setAdapter(gridAdapter);
		gridView.setCacheColorHint(0);
		gridView.setSelector(R.color.touming);
		gridView.setDivider(null);
		mPDGridView.setOnPullDownListener(this);
		
		// Lets the ScrollLayout report screen switches to screenChanged, which updates
		// currentIndex, the value that refresh and onLoadMore read.
		workspace.callback = this;
		
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
		
		layoutTitle.setOnClickListener(this);
	}
	

	/*
	 * 监听返回键，提示退出应用
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed and handed to MainService's exit prompt instead of finishing the
		// activity.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			MainService.getIntance().promptExitApp(this);
			result=true;
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		// All three onException overloads close the dialog and go through postException, so a
		// failed request still ends the tab's refresh or load-more state.
		dialogUtil.closeProgressDialog();
		postException(invocation);
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		dialogUtil.closeProgressDialog();
		postException(invocation);
		
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		dialogUtil.closeProgressDialog();
		postException(invocation);
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		// Only task id 26, the message query, is processed; a reply with any other id just closes
		// the dialog.
		switch (invocation.id) {
			case 26:
				// Paging state is stored under the tab of the layer the reply was queried for
				// (-1, -4, -6, -7 in INDEX_* order), not under the tab shown when it is handled.
				// Page offset 0 (params[5]) marks a first-page query, whose reply replaces that
				// tab's list whichever tab set the shared isRefreshing flag.
				Long stamp = (Long) invocation.params[4];
				boolean firstPage = (Integer) invocation.params[5] == 0;
				// Maps the layer back to its tab slot; for example, layer -6 gives index 2,
				// INDEX_WONDERFUL.
				int index = Arrays.asList(-1, -4, -6, -7).indexOf(invocation.params[2]);
				PiaoXinPage page=(PiaoXinPage) retval;
				// A null page is handled as a failure and leaves the list and paging state
				// unchanged.
				if(page!=null){
					this.timeStamp[index] = page.timeStamp;
					currentPage[index] = page.currentPage;
				}else{
					postException(invocation);
					break;
				}
				switch ((Integer)invocation.params[2]) {
					case -1://最新
						if(firstPage){
							mListNewest.clear();
						}
						// The size is captured before appending, so after a load-more the list
						// lands on the first new row. For example, with 32 old items and 32 new,
						// the selection is 32. A first page starts from 0, so no jump is made.
						int size = mListNewest.size();
						for (PiaoXin item:page.items) {
							 this.mListNewest.add(item);
						}
						mNewestAdapter.setData(mListNewest);
						if(size!=0){
							mListView.setSelection(size);
						}
						// Marks the tab as exhausted when the page is empty or is the last one.
						// For example, currentPage 1 with totalPage 2 gives 2 >= 2, so moreData
						// becomes false.
						if((page.items.length==0)||(currentPage[INDEX_NEWEST]+1)>=page.totalPage){
							moreData[INDEX_NEWEST]=false;
						}else{
							moreData[INDEX_NEWEST]=true;
						}
						
						// The order matters: the adapter is refreshed first, then the pull-down
						// view is told the data loaded, and finally the pending refresh or
						// load-more state is finished.
						runOnUiThread(new OnListDataChangeRunnable(mPDList,mNewestAdapter,mListView));
						runOnUiThread(new NotifyDidDataLoadRunnable(mPDList,INDEX_NEWEST));
						runOnUiThread(new AfterRefreshRunnable(mPDList,mListView,INDEX_NEWEST));
					break;
					// The same steps as the newest case, applied to the same-city list, adapter
					// and slot 1.
					case -4://同城
						if(firstPage){
							mListHometown.clear();
						}
						int size1=mListHometown.size();
						for (PiaoXin item:page.items) {
							 this.mListHometown.add(item);
						}
						mHometownAdapter.setData(mListHometown);
						if(size1!=0){
							mListViewHometown.setSelection(size1);
						}
						if((page.items.length==0)||(currentPage[INDEX_HOME_TOWN]+1)>=page.totalPage){
							moreData[INDEX_HOME_TOWN]=false;
						}else{
							moreData[INDEX_HOME_TOWN]=true;
						}
						
						runOnUiThread(new OnListDataChangeRunnable(mPDHomeTown,mHometownAdapter,mListViewHometown));
						runOnUiThread(new NotifyDidDataLoadRunnable(mPDHomeTown,INDEX_HOME_TOWN));
						runOnUiThread(new AfterRefreshRunnable(mPDHomeTown,mListViewHometown,INDEX_HOME_TOWN));
						break;
					// The same steps applied to the slot-2 list and adapter.
					case -6://精彩
						if(firstPage){
							mListWonderful.clear();
						}
						int size2=mListWonderful.size();
						for (PiaoXin item:page.items) {
							 this.mListWonderful.add(item);
						}
						mWonderfulAdapter.setData(mListWonderful);
						if(size2!=0){
							mListViewWonderful.setSelection(size2);
						}
						if((page.items.length==0)||(currentPage[INDEX_WONDERFUL]+1)>=page.totalPage){
							moreData[INDEX_WONDERFUL]=false;
						}else{
							moreData[INDEX_WONDERFUL]=true;
						}
						
						runOnUiThread(new OnListDataChangeRunnable(mPDWonderful,mWonderfulAdapter,mListViewWonderful));
						runOnUiThread(new NotifyDidDataLoadRunnable(mPDWonderful,INDEX_WONDERFUL));
						runOnUiThread(new AfterRefreshRunnable(mPDWonderful,mListViewWonderful,INDEX_WONDERFUL));
						break;
					case -7://飘图
						if(firstPage){
							mListPiaotu.clear();
						}
						int size3=mListPiaotu.size();
						for(PiaoXin item:page.items){
							this.mListPiaotu.add(item);
						}
						// The image tab rebuilds the whole row table from the full accumulated
						// list rather than only the new items.
						this.initGridList(this.mListPiaotu);
						if(size3!=0){
							gridView.setSelection(size3);
						}
						if((page.items.length==0)||(currentPage[INDEX_PIAOTU]+1)>=page.totalPage){
							moreData[INDEX_PIAOTU]=false;
						}else{
							moreData[INDEX_PIAOTU]=true;
						}
						
						runOnUiThread(new OnListDataChangeRunnable(mPDGridView,gridAdapter,gridView));
						runOnUiThread(new NotifyDidDataLoadRunnable(mPDGridView,INDEX_PIAOTU));
						runOnUiThread(new AfterRefreshRunnable(mPDGridView,gridView,INDEX_PIAOTU));
						break;
				}
				break;
		}
	}
	
	
	
	/**
	 * Only touches the pull-down state of the tab whose layer the failed task carried, then shows
	 * a toast; the lists are left as they were.
	 */
	private void postException(LogicHttpTask invocation){
		switch (invocation.id) {
			case 26:
				switch ((Integer)invocation.params[2]) {
					case -1://最新
						runOnUiThread(new AfterRefreshRunnable(mPDList,mListView,INDEX_NEWEST));
						break;
					case -4://同城
						runOnUiThread(new AfterRefreshRunnable(mPDHomeTown,mListViewHometown,INDEX_HOME_TOWN));
						break;
					case -6://精彩
						runOnUiThread(new AfterRefreshRunnable(mPDWonderful,mListViewWonderful,INDEX_WONDERFUL));
						break;
					case -7://飘图
						runOnUiThread(new AfterRefreshRunnable(mPDGridView,gridView,INDEX_PIAOTU));
						break;
				}
				
				Toast.makeText(PiaoaoApplication.globalContext, R.string.get_one_piaoxin_failed, Toast.LENGTH_SHORT).show();
				break;
		}
	}
	
	ArrayList<TableRow> table = new ArrayList<TableRow>();
    /**
     * Rebuilds table from scratch, packing the items into rows of rowCount square cells that
     * TableAdapter renders one row per list position.
     */
    private void initGridList(ArrayList<PiaoXin> list) {
		int dw = getWindowManager().getDefaultDisplay().getWidth();
		// The 50 pixels cover setUpView's 10 px left padding plus four 10 px right margins. For
		// example, a 480 px wide screen gives (480 - 50) / 4 = 107 px cells.
		int cw = (dw - 50) / 4;
		table.clear();
		int count = list.size();
		int rowcount;
		// Row count is count / rowCount rounded up; for example, 10 items give 3 rows.
		if(count%this.rowCount==0){
			rowcount = count/this.rowCount;
		}else{
			rowcount = count/this.rowCount+1;
		}
		for (int i = 0; i < rowcount; i++) {
			TableCell[] row = new TableCell[this.rowCount];
			for (int j = 0; j < this.rowCount; j++) {
				// Filling stops at count, so only the last row can have null cells, and only at
				// its end. For example, with 10 items the third row has cells 0 and 1 set and
				// cells 2 and 3 null.
				if (this.rowCount*i+j<=count) {
					if(this.rowCount*i+j==count){
						break;
					}
					row[j] = new TableCell(list.get(this.rowCount*i+j), cw, cw);
				}
			}
			table.add(new TableRow(row));
		}
		
	}
    
    /**
     * One grid cell: the item (a PiaoXin in every use here) and its pixel width and height.
     */
    class TableCell {
		public Object value;
		public int width;
		public int height;

		public TableCell(Object value, int w, int h) {
			super();
			this.value = value;
			this.width = w;
			this.height = h;
		}

	}

	/**
	 * A fixed-length array of rowCount cells, possibly with trailing nulls; getCellValue returns
	 * null for positions past the end.
	 */
	class TableRow {
		public TableCell[] cell;

		public TableRow(TableCell[] cellarr) {
			super();
			this.cell = cellarr;
		}
		public int getSize() {
			return cell.length;
		}
		public TableCell getCellValue(int position) {
			return position >= cell.length ? null : cell[position];
		}
	
	}
    
	/**
	 * A horizontal row with one AsyncImageView per non-null cell. A recycled row is rebound
	 * through setTableRow, which rebuilds all of its children.
	 */
	class TableRowView extends LinearLayout {
		TableRow row;

		public TableRowView(Context context, TableRow row) {
			super(context);
			this.row = row;
			setUpView();
		}

		/**
		 * position is a child index. It equals the cell index because null cells only ever trail
		 * the row.
		 */
		public void setImageBitmap(int position, Bitmap bitmap) {
			((ImageView) getChildAt(position)).setScaleType(ImageView.ScaleType.FIT_XY);
			((ImageView) getChildAt(position)).setImageBitmap(bitmap);
		}

		public void setTableRow(TableRow row) {
			this.row = row;
			setUpView();
		}

		private void setUpView() {
			setOrientation(HORIZONTAL);
			setPadding(10, 0, 0, 0);
			// Children are cleared because setTableRow reuses this view; without this step a
			// rebound row would keep the old images as well.
			removeAllViews();
			for (int i = 0; i < row.getSize(); i++) {
				final TableCell cell = row.getCellValue(i);
				if (cell == null) {
					continue;
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cell.width, cell.height);
				params.setMargins(0, 0, 10, 5);
				final AsyncImageView imgCell = new AsyncImageView(PiaoaoApplication.globalContext);
				imgCell.setPadding(2, 2, 2, 2);
				imgCell.setDefaultImageResource(R.drawable.default_pic);
				imgCell.setBackgroundColor(Color.WHITE);
				PiaoXin px = (PiaoXin)cell.value;
				// The image loads asynchronously from the item's small URL, keyed by its pid, with
				// the default picture shown until it arrives.
				imgCell.setUrl(new ImageBean(ImageType.PHOTO_LIST, px.pid.longValue(), px.getSmallUrl()));
				// The click handler reads the row's current cell when clicked and opens the detail
				// screen with request code 0; an OK result reloads the current tab in
				// onActivityResult.
				final int j = i;
				imgCell.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(UI_PridaVanList.this, UI_PridavanDetail.class);
						 Bundle bundle = new Bundle();
				         bundle.putSerializable("currentPiaoxin", ((PiaoXin)TableRowView.this.row.cell[j].value));
				         intent.putExtras(bundle);
						UI_PridaVanList.this.startActivityForResult(intent, 0);
					}
					
				});
				addView(imgCell, params);
			}
		}

	}
	
	/**
	 * Adapter for the image tab, where each list position is one TableRow taken from table.
	 */
	class TableAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
		private Context context;

		public TableAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return table == null ? 0 : table.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return table.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TableRow trow = table.get(position);
			TableRowView trowv;
			if (convertView != null) {
			    // A convertView from this list is always a TableRowView created below, so the cast
			    // holds and the row is simply rebound.
			    trowv = (TableRowView) convertView;
			    trowv.setTableRow(trow);
			} else {
			     trowv = new TableRowView(context, trow);
			}
			return trowv;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
	
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling stops with the last row visible, the next page is requested through
			// onLoadMore, which itself does nothing once the tab is exhausted.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				Log.i("onScrollStateChanged", "add more");
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					onLoadMore();

				}
				break;
			default:
			}
			
			// Only for the grid list: image loading in every visible cell is paused during a fling
			// and resumed in any other scroll state.
			if (gridView == view) {
				int childCount = view.getChildCount();
				for (int i = 0; i < childCount; i++) {
					if(view.getChildAt(i) instanceof TableRowView){ 
						TableRowView rowView = (TableRowView) view.getChildAt(i);
						int cellCount = rowView.getChildCount();
		         		for (int j = 0; j < cellCount; j++) {
		         			AsyncImageView image = (AsyncImageView) rowView.getChildAt(j);
		         	 		if(image!=null){
		         	 			image.setPaused((scrollState== AbsListView.OnScrollListener.SCROLL_STATE_FLING));
		         			}
		         		}	
					}
	      		}
			} 
		}
	}
    
	/**
	 * 刷新或加载更多完成后通知下拉控件
	 */
	private static class AfterRefreshRunnable implements Runnable {

		/**
		 * The class is static and reads the static isRefreshing, isMore and moreData fields, so it
		 * acts on whichever request state is pending, not one tied to its own tab.
		 */
		private PullDownView mPullDownView;
		private ListView mListView;
		private Integer index;
		
		private AfterRefreshRunnable(PullDownView mPullDownView,ListView mListView,Integer index) {
			this.mPullDownView = mPullDownView;
			this.mListView = mListView;
			this.index=index;
		}

		@Override
		public void run() {
			// A finished refresh reports whether the tab is exhausted and scrolls back to the top.
			// Both flags can be set at once, in which case both notifications are sent.
			if (isRefreshing) {
				isRefreshing = false;
				mPullDownView.notifyDidRefresh(moreData[index]?false:true);
				mListView.setSelection(0);
			}
			if (isMore) {
				isMore = false;
				mPullDownView.notifyDidLoadMore(moreData[index]?false:true);
			}
		}

	}
	
	private static class NotifyDidDataLoadRunnable implements Runnable {

		private PullDownView mPullDownView;
		private Integer index;
		
		private NotifyDidDataLoadRunnable(PullDownView mPullDownView,int index) {
			this.mPullDownView = mPullDownView;
			this.index=index;
		}

		@Override
		public void run() {
			// Tells the pull-down view the data has loaded, passing true when the tab has no
			// further pages.
			mPullDownView.notifyDidDataLoad(moreData[index]?false:true);
		}
	}
	private static class OnListDataChangeRunnable implements Runnable {

		private PullDownView mPullDownView;
		private BaseAdapter mBaseAdapter;
		private ListView mListView;
		
		private OnListDataChangeRunnable(PullDownView mPullDownView,BaseAdapter mBaseAdapter,ListView mListView) {
			this.mPullDownView = mPullDownView;
			this.mBaseAdapter=mBaseAdapter;
			this.mListView=mListView;
		}

		@Override
		public void run() {
			// Only the adapter is notified, so the list redraws from the data already set by
			// onRefresh.
			mBaseAdapter.notifyDataSetChanged();
		}

	}
	 
    /**
     * 发布飘信或查看飘信详情之后返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
       // Request code 1 comes from the publish button. Only the newest tab is cleared and
       // reloaded, and only while it is the tab being shown.
       if(resultCode==RESULT_OK&&requestCode==1&&currentIndex==INDEX_NEWEST){
    	   mListNewest.clear();
    	   onRefresh();
       }   
       // Request code 0 comes from the grid's detail screen. isRefreshing is set first so the
       // reply's AfterRefreshRunnable finishes the refresh and scrolls to the top.
       if(requestCode==0&&resultCode==RESULT_OK){
    	   isRefreshing=true;
    	   this.refresh(true);
       }
    }
	
	@Override
	public void onClick(View v) {
		// The title toggles the dropdown menu. Each tab button hides the menu and snaps the
		// workspace, and the tab itself is switched later through screenChanged.
		switch (v.getId()) {
		case R.id.title:
			if(dropdownMenu.getVisibility()==View.VISIBLE){
				dropdownMenu.setVisibility(View.GONE);
			}else{
				dropdownMenu.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_publish:
			Intent intent=new Intent(this,UI_PublishPiao.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_refresh:
			// The flag is set before the request so that the reply is handled as a refresh.
			isRefreshing=true;
			refresh(true);
			break;
		case R.id.btn_newest:
			this.dropdownMenu.setVisibility(View.GONE);
			workspace.snapToScreen(0);
			break;
		case R.id.btn_hometown:
			this.dropdownMenu.setVisibility(View.GONE);
			workspace.snapToScreen(1);
			break;
		case R.id.btn_wonderful:
			this.dropdownMenu.setVisibility(View.GONE);
			workspace.snapToScreen(2);
			break;
		case R.id.btn_piaotu:
			this.dropdownMenu.setVisibility(View.GONE);
			workspace.snapToScreen(3);
			break;
		}
	}
	
	/**
	 * Always queries page offset 0 with a null timestamp, so the reply counts as a first page and
	 * replaces the current tab's list. A new HttpClient is made for each request.
	 */
	private void refresh(boolean blShowProgressDialog) {
		if (blShowProgressDialog) {
			this.dialogUtil.showProgressDialog();
		}
		HttpClient client=new HttpClient(GlobalField.END_POINT);
		switch (this.currentIndex) {
			case INDEX_NEWEST://最新
				PiaoaoApplication.getInstance().ls.queryPiaoMessages(PiaoaoApplication.myPosition, -1, "",null,0, PIAOTU_NUM_LIMIT,UI_PridaVanList.this, client);
				break;
			case INDEX_WONDERFUL://精彩
				PiaoaoApplication.getInstance().ls.queryPiaoMessages(PiaoaoApplication.myPosition, -6, "",null,0, PIAOTU_NUM_LIMIT,UI_PridaVanList.this, client);
				break;
			case INDEX_PIAOTU://飘图
				PiaoaoApplication.getInstance().ls.queryPiaoMessages(PiaoaoApplication.myPosition, -7,"",null,0,PIAOTU_NUM_LIMIT,UI_PridaVanList.this,client);
				break;
			case INDEX_HOME_TOWN://同城
				PiaoaoApplication.getInstance().ls.queryPiaoMessages(PiaoaoApplication.myPosition, -4, "",null,0, PIAOTU_NUM_LIMIT,UI_PridaVanList.this, client);
				break;
		}
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	
	}
	
	/**
	 * Pauses head image loading in PridaVanItem rows while flinging. Each such row must contain an
	 * AsyncImageView with id iv_head, or the cast and call fail.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			Log.i("onScrollStateChanged", "add more");
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				
			}
			break;
		default:
		}
		
		int childCount = view.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if(view.getChildAt(i) instanceof PridaVanItem){ 
				PridaVanItem parent = (PridaVanItem) view.getChildAt(i);
         		AsyncImageView head = (AsyncImageView) parent.findViewById(R.id.iv_head);
         	 	head.setPaused((scrollState== AbsListView.OnScrollListener.SCROLL_STATE_FLING));
			}
      }
    	
	}

	@Override
	public void screenChanged(int currentScreen) {
		// Updates currentIndex, the title and the screen marker. An empty tab fetches its first
		// page; otherwise the cached list is rebound. The progress dialog is shown here only for
		// screens 0 and 1.
		switch (currentScreen) {
		case 0:
			this.currentIndex = INDEX_NEWEST;
			this.tvTitle.setText(R.string.latest_melrirel);
			ivScreenTag.setImageResource(R.drawable.first_screen_tag);
			if(this.mListNewest.size()==0){
				dialogUtil.showProgressDialog();
				onRefresh();
			}else{
				mNewestAdapter.setData(mListNewest);
			}
			break;
		case 1:
			this.currentIndex = INDEX_HOME_TOWN;
			this.tvTitle.setText(R.string.town_layer);
			ivScreenTag.setImageResource(R.drawable.second_screen_tag);
			if(this.mListHometown.size()==0){
				dialogUtil.showProgressDialog();
				onRefresh();
			}else{
				mHometownAdapter.setData(mListHometown);
			}
			break;
		case 2:
			this.currentIndex = INDEX_WONDERFUL;
			this.tvTitle.setText(R.string.farfaraway_layer);
			ivScreenTag.setImageResource(R.drawable.third_screen_tag);
			if (this.mListWonderful.size() == 0) {
				onRefresh();
			} else {
				mWonderfulAdapter.setData(mListWonderful);
			}
			break;
		case 3:
			this.currentIndex = INDEX_PIAOTU;
			this.tvTitle.setText(R.string.piaotu);
			ivScreenTag.setImageResource(R.drawable.forth_screen_tag);
			if (this.mListPiaotu.size() == 0) {
				onRefresh();
			} else {
				gridAdapter.notifyDataSetChanged();
			}
			break;

		}
	}

	@Override
	public void onRefresh() {
		refresh(false);
		isRefreshing = true;
	}
	/**加载更多标识*/
	private static boolean isMore = false;
	/**刷新状态标识*/
	private static boolean isRefreshing = false;
	
	@Override
	public void onLoadMore() {
		// An exhausted tab, or one whose last reply marked no more data, is never queried again
		// until a refresh resets its flag.
		if(!moreData[currentIndex]){
			return;
		}
		Integer layer = null;
		switch (this.currentIndex) {
		case INDEX_NEWEST://最新
			layer = -1;
			break;
		case INDEX_WONDERFUL://精彩
			layer = -6;
			break;
		case INDEX_PIAOTU://飘图
			layer = -7;
			break;
		case INDEX_HOME_TOWN://同城
			layer = -4;
			break;
	}
		// Example: after the first newest reply, the page is 0, so this requests page 1 with the
		// stored timestamp. That nonzero offset makes the reply append to the list instead of
		// replacing it.
		currentPage[currentIndex]++;
		dialogUtil.showProgressDialog();
		HttpClient client=new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.queryPiaoMessages(PiaoaoApplication.myPosition, layer, "",timeStamp[currentIndex],currentPage[currentIndex], PIAOTU_NUM_LIMIT,UI_PridaVanList.this, client);
		// Marks the pending request as a load-more so AfterRefreshRunnable sends notifyDidLoadMore
		// when the reply or failure arrives.
		isMore = true;
		
	}
}
