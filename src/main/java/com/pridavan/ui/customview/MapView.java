/*
 * Draws a tiled slippy map around a center latitude/longitude, with markers and a movable flag on
 * top. init(...) turns the center into a tile (xyz), tile corner coordinates and pixel anchors,
 * then onScrollAdd lays out a grid of 256-pixel tiles in mapItems. Each tile is asked for through
 * ImageRequest, and onImageRequestEnded hands the bitmap to the inner handler as message 300. That
 * message places the bitmap or recycles it, then prunes the shared map cache. Drags move
 * centerPoint and scroll the view; when one ends, the view tells the outside handler mHandler with
 * message 0 so it can reload markers. addPiaoxinToScreen then buckets the markers into drawItems.
 * Before the first layout, centerPoint must be set; before any touch or move, mHandler must be
 * set, since several paths use it without a null check.
 */
package com.pridavan.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.global.ScreenAttribute;
import com.pridavan.service.image.GDUtils;
import com.pridavan.service.image.ImageBean;
import com.pridavan.service.image.ImageType;
import com.pridavan.service.image.ImageRequest;
import com.pridavan.util.AsyncTaskFactory;
import com.pridavan.util.GpsUtil;
import com.pridavan.util.MapViewOnClickListener;
import com.melrirel.common.msg.PiaoXin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Implements the gesture listener, whose callbacks drive scrolling and taps, and the image request
 * callback, which delivers tile bitmaps.
 */
public class MapView extends ViewGroup implements GestureDetector.OnGestureListener, ImageRequest.ImageRequestCallback {
	public Context mContext;
	/** 滑动时候的X坐标 **/
	public float scrollX = 0;
	/** 滑动时候的Y坐标 **/
	public float scrollY = 0;
	/** 是否正在滑动 **/
	public boolean isScroll = false;

	/**
	 * Column and row of the tile that holds centerPoint at zoomLevel, as Gps2XY returns them.
	 * Every init(...) replaces it, and the tile grid and keep-window tests are measured from it.
	 */
	public int[] xyz;
	/** 缩放级别 **/
	public int zoomLevel = 14;

	/**
	 * Separator in tile keys "x.y.z" and in marker cell keys "col.row". String.split takes a
	 * regex, so callers escape it as "\\.".
	 */
	private static final String MAP_POINT = ".";

	public Paint mPaint;
	private Paint overlayPaint;
	private Paint countPaint;
	private Paint circlePaint;
	public GpsUtil gpsUtil;
	/** 手势监听器 **/
	public GestureDetector mGestureDetector;

	/**
	 * leftX/topX count the tiles between the center tile and the first grid column/row, and
	 * rightX/bottomX count the tiles past it toward the right/bottom edge. offsetX/offsetY are the
	 * center's pixel offset inside its own tile.
	 */
	public int leftX;
	public int topX;
	public int rightX;
	public int bottomX;
	public int offsetX;
	public int offsetY;
	/** 存放内存中的瓦片数据 **/
	private HashMap<String, MapItem> mapItems = new HashMap<String, MapView.MapItem>();

	/** 左上角 **/
	public PointF point;
	/** 中心点 **/
	public PointF cPoint;
	/**
	 * Top-left pixel at which flagBmp is drawn: the flag tip minus half the bitmap width and its
	 * full height, so the bitmap's bottom center sits on the spot.
	 */
	public PointF flagPoint;
	/** 中心点 **/
	public GpsUtil.Point centerPoint;
	/**
	 * Center at the last init. onScroll replaces centerPoint with new objects, but the pixel frame
	 * (point, tile positions) stays fixed while the view scrolls, so markers and the flag convert
	 * through this point.
	 */
	public GpsUtil.Point firstCenterPoint;

	/** 右下角 **/
	public GpsUtil.Point bottomRightPoint;
	/** 左上角 **/
	public GpsUtil.Point topLeftPoint;
	/**
	 * Placeholder drawn for any tile whose bitmap is still null or has been recycled.
	 */
	public Bitmap mBitmap;

	/**
	 * Outside handler: gets 1 when a drag starts and 0 when the map settles after a drag, zoom or
	 * move.
	 */
	public Handler mHandler;

	/** 瓦片个数 **/
	private int cashSize = 25;

	/**
	 * Makes onLayout store the screen size and run the first init(true) only once.
	 */
	private boolean laidOut = false;

	/**
	 * Latitude limits of the square Web Mercator world. The center latitude is clamped to them
	 * before any tile math.
	 */
	private static final double MIN_LA = -85.05112877980659;
	private static final double MAX_LA = 85.05112877980659;

	private static final double MIN_LON = -180;
	private static final double MAX_LON = 180;

	/**
	 * Screen height and width in degrees, times 500000; for example, 0.02 degrees gives 10000.
	 * latitudeSpan is normally negative, so the getters return absolute values.
	 */
	public int latitudeSpan;// 纬度距离
	public int longitudeSpan;// 经度距离

	/**
	 * One ColPoint per marker grid cell, keyed "col.row" by the cell indices from getXY.
	 */
	private HashMap<String, ColPoint> drawItems = new HashMap<String, MapView.ColPoint>();

	Bitmap myPiaoxinBmp;
	Bitmap myPiaotuBmp;
	Bitmap otherPiaoxinBmp;
	Bitmap otherPiaotuBmp;
	Bitmap fmaleBmp;
	Bitmap morePiaoBmp;
	Bitmap flagBmp;
	/**
	 * Latitude/longitude of the flag tip; init() re-projects it after a zoom, while init(boolean)
	 * resets it to the center.
	 */
	private GpsUtil.Point flagPointOnMap;
	/**
	 * Half the width and the full height of morePiaoBmp. They shift a cell anchor to the icon's
	 * top-left, and gridcount sizes the marker cells from them.
	 */
	private int moreOffsetX;
	private int moreOffsetY;

	private int piaoOffsetX;
	private int piaoOffsetY;

	/**
	 * Tile margins for the keep-window test in message 300 and recycleOtherBitmap; initData raises
	 * them to 2/7/5 on big screens.
	 */
	private int extraX = 0;
	private int extraY = 3;
	private int size = 3;

	public static final int FLING_MIN_DISTANCE = 100;
	public static final int FLING_MIN_VELOCITY = 200;
	/**
	 * Marker cell width and height, set by gridcount and used by getXY.
	 */
	float xWidth;
	float yWidth;
	public MapViewOnClickListener listener;
	/**
	 * Flag mode: when true, taps move the flag and drags don't send messages 1 and 0 to mHandler.
	 */
	private boolean ishandGps;
	private ZoomControls zoomControls;
	/**
	 * Built on the thread that creates the view, so tile placement runs there. Messages: 100 hides
	 * the zoom controls, 200 applies a zoom, 300 places an arrived tile, 400 prunes the map cache.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if (zoomControls != null)
					zoomControls.hide();
				break;
			case 200:
				zoom();
				break;
			case 300:
				// The message carries its own request and bitmap; the request field holds only the
				// latest load to end, which may be another tile's by now.
				ImageRequest request = (ImageRequest) ((Object[]) msg.obj)[0];
				if (request != null && request.getBean() != null) {
					Bitmap image = (Bitmap) ((Object[]) msg.obj)[1];
					// The tile name is "x.y.z"; any other shape is ignored without a redraw.
					String[] strs = request.getBean().strName.split("\\" + MAP_POINT);
					if (strs != null && strs.length == 3) {
						int[] datas = new int[] { Integer.parseInt(strs[0]), Integer.parseInt(strs[1]), Integer.parseInt(strs[2]) };
						boolean isAdd = false;
						// Keeps a tile only at the current zoom, in rows xyz[1]-topX-extraX
						// through xyz[1]-topX+extraY. For example, xyz={5,7}, leftX=2, topX=2,
						// extraX=0, extraY=3 keeps rows 5..8 and, in the plain case, columns 3..6.
						if (datas[2] == zoomLevel) {
							if (datas[1] >= xyz[1] - topX - extraX && datas[1] <= xyz[1] - topX + extraY) {
								// The grid's first column is left of column 0, so it wraps. With
								// zoom 3 (8 columns), xyz[0]=1 and leftX=2, columns 7 and up or up
								// to 4 are kept.
								if (xyz[0] - leftX < 0) {
									if (datas[0] >= Math.pow(2, zoomLevel) - Math.abs(xyz[0] - leftX) - extraX) {
										isAdd = true;
									} else if (datas[0] <= xyz[0] + extraY) {
										isAdd = true;
									}
								} else if (xyz[0] - leftX + size > Math.pow(2, zoomLevel) - 1) {
									if (datas[0] >= xyz[0] - leftX - extraX) {
										isAdd = true;
									} else if (datas[0] <= xyz[0] - leftX - Math.pow(2, zoomLevel) + extraY) {
										isAdd = true;
									}
								} else if (datas[0] >= xyz[0] - leftX - extraX && datas[0] <= xyz[0] - leftX + extraY) {
									isAdd = true;
								}
							}
							// A kept tile goes into the shared cache. If its MapItem has already
							// left mapItems, the break leaves the switch, so neither invalidate
							// nor recycleOtherBitmap runs.
							if (isAdd) {
								String key = getKey(datas[0], datas[1], datas[2]);
								GDUtils.getImageCache(getContext()).putMap(key, image);
								if (mapItems == null || mapItems.get(key) == null) {
									break;
								}
								mapItems.get(key).bitmap = image;
							} else {
								// Nothing will draw a tile outside the window, so its bitmap is
								// freed at once.
								if (image != null && !image.isRecycled()) {
									image.recycle();
								}
							}
						} else {
							// A tile from another zoom level is freed the same way.
							if (image != null && !image.isRecycled()) {
								image.recycle();
							}
						}
						// Redraws, then drops cache entries outside the new window.
						invalidate();
						recycleOtherBitmap();
					}
				}
				break;
			case 400:
				recycleOtherBitmap();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * onTouchEvent re-posts this 2 seconds after every touch, so the zoom controls hide after 2
	 * idle seconds.
	 */
	Runnable touchRun = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(100);
		}
	};
	private boolean isShowFlag = true;

	/**
	 * One map tile: its tile indices, its draw position in scroll space, and its bitmap, which
	 * stays null until the image arrives.
	 */
	public class MapItem {

		public MapItem() {
			super();
		}

		public int mapX;
		public int mapY;
		public int mapZ;
		public float x;
		public float y;
		public Bitmap bitmap;

		public MapItem(int mapX, int mapY, int mapZ, float x, float y, Bitmap bitmap) {
			super();
			this.mapX = mapX;
			this.mapY = mapY;
			this.mapZ = mapZ;
			this.x = x;
			this.y = y;
			this.bitmap = bitmap;
		}

		/**
		 * Two tiles are equal when their "x.y.z" strings match.
		 */
		@Override
		public boolean equals(Object o) {
			return toString().equals(o.toString());
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(mapX);
			sb.append(MAP_POINT);
			sb.append(mapY);
			sb.append(MAP_POINT);
			sb.append(mapZ);
			return sb.toString();
		}

	}

	/**
	 * Holds one marker and its cell anchor while addPiaoxinToScreen places it.
	 */
	public class MapPiaoxinItem {
		public int x;
		public int y;
		public PiaoXin piaoXin;
	}

	/**
	 * Markers that share one grid cell: count and piaos grow as more land there, and x/y is the
	 * icon's top-left pixel.
	 */
	class ColPoint {

		public int count = 1;
		public ArrayList<PiaoXin> piaos = new ArrayList<PiaoXin>();
		public int x;
		public int y;
		public double log;
		public double lat;
		/** 1 ：自己的飘信,2：自己的飘图, 3：其他人的飘信,4:其他人的飘图，5：多股飘，6，女飘信 **/
		public int type;
		/**
		 * Pixel offset of the count text from the icon's top-left, set in addPiaoxinToScreen.
		 */
		public int numberOffx;
		public int numberOffy;

		public ColPoint(int x, int y, double log, double lat) {
			this.x = x;
			this.y = y;
			this.log = log;
			this.lat = lat;
		}

		public String toString() {
			return x + ":" + y;
		}

		/**
		 * Equality by "x:y" pixel position only.
		 */
		@Override
		public boolean equals(Object o) {
			return o.toString().equals(toString());
		}

	}

	/** 地图拖动 **/
	private Runnable mExec = new Runnable() {

		@Override
		public void run() {
			// Posted 500 ms after a drag is released; onScroll removes it again, so only a drag
			// that really ends triggers message 0.
			mHandler.sendEmptyMessage(0);
		}
	};

	/** 地图缩放 **/
	Runnable zoomMsg = new Runnable() {

		@Override
		public void run() {
			// Zoom clicks remove this and post it again 500 ms later, so a burst of clicks runs
			// zoom() once.
			handler.sendEmptyMessage(200);
		}
	};

	/**
	 * In kilometers; getDistance multiplies by 1000 to get meters.
	 */
	private static final double EARTH_RADIUS = 6378.137;

	/**
	 * Only this constructor clears ViewGroup's default will-not-draw flag; the other two leave it
	 * as the framework sets it.
	 */
	public MapView(Context context) {
		super(context);
		mContext = context;
		initData();
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initData();
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initData();
	}

	public void setLocation(boolean isLocation) {
		this.ishandGps = isLocation;
	}

	public boolean isLocation() {
		return this.ishandGps;
	}

	/**
	 * Counts whole tiles on each side of the center tile, whose left edge is at cPoint.x -
	 * offsetX. For example, cPoint.x=240 and offsetX=100 put it at 140, giving leftX=140/256+1=1.
	 * With a width of 480, 480-140-256=84 gives rightX=1.
	 */
	public void countX() {
		leftX = cPoint.x - offsetX > 0 ? (int) (cPoint.x - offsetX) / 256 + 1 : 0;
		topX = cPoint.y - offsetY > 0 ? (int) (cPoint.y - offsetY) / 256 + 1 : 0;
		rightX = PiaoaoApplication.getInstance().mapScreenWidth - cPoint.x - 256 + offsetX > 0 ? (int) ((PiaoaoApplication.getInstance().mapScreenWidth - cPoint.x - 256 + offsetX) / 256) + 1 : 0;
		bottomX = PiaoaoApplication.getInstance().mapScreenHeight - cPoint.y - 256 + offsetY > 0 ? (int) ((PiaoaoApplication.getInstance().mapScreenHeight - cPoint.y - 256 + offsetY) / 256) + 1 : 0;
	}

	public void setOnClickCallbackListener(MapViewOnClickListener listener) {
		this.listener = listener;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * Loads the marker and flag bitmaps and paints, and widens the tile keep-margins on big
	 * screens.
	 */
	public void initData() {
		mBitmap = GlobalField.defaultMap;
		gpsUtil = new GpsUtil();
		mPaint = new Paint();
		overlayPaint = new Paint();
		overlayPaint.setColor(mContext.getResources().getColor(R.color.black));
		overlayPaint.setAlpha(51);
		mPaint.setAntiAlias(true);
		mGestureDetector = new GestureDetector(this);
		myPiaoxinBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.map_my_piao_icon);
		myPiaotuBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.map_my_piaotu_icon);
		otherPiaoxinBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.map_other_piao_icon);
		otherPiaotuBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.map_other_piaotu_icon);
		morePiaoBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.more_piaoxin_icon);
		flagBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.map_point);
		fmaleBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.map_other_fmale_piao_icon);
		moreOffsetX = morePiaoBmp.getWidth() / 2;
		moreOffsetY = morePiaoBmp.getHeight();
		piaoOffsetX = myPiaotuBmp.getWidth() / 2;
		piaoOffsetY = myPiaotuBmp.getHeight();
		countPaint = new Paint();
		countPaint.setColor(Color.rgb(55, 204, 243));
		countPaint.setTypeface(Typeface.create("宋体", Typeface.BOLD));
		countPaint.setAntiAlias(true);
		if (GlobalField.isBigScreen) {
			countPaint.setTextSize(14);
			extraX = 2;
			extraY = 7;
			size = 5;
		} else if (GlobalField.screenAttitude == ScreenAttribute.WQVGA) {
			countPaint.setTextSize(9);
		} else
			countPaint.setTextSize(7);

	}

	/**
	 * Splits the map screen into cells about one more-icon in size, using integer division. For
	 * example, width 480 and an icon 40 wide give 480/40=12 columns, so xWidth=480/12=40. This
	 * needs the screen size from onLayout.
	 */
	public void gridcount() {
		int x = PiaoaoApplication.getInstance().mapScreenWidth / (moreOffsetX * 2);
		xWidth = PiaoaoApplication.getInstance().mapScreenWidth / x;
		int y = PiaoaoApplication.getInstance().mapScreenHeight / moreOffsetY;
		yWidth = PiaoaoApplication.getInstance().mapScreenHeight / y;

	}

	/**
	 * points[0] is a center and points[1], points[2] must fit on screen; countCirCleRadius reads
	 * them too.
	 */
	private GpsUtil.Point[] points;

	/**
	 * Uses init(false), which requests only tiles that are not in mapItems yet.
	 */
	public void setCenterPoint(GpsUtil.Point centerPoint) {
		this.centerPoint = centerPoint;
		init(false);
	}

	/**
	 * From the current zoom, steps down one level at a time until points[1] and points[2] both
	 * project strictly inside the screen with points[0] as center, stopping at zoom 2. If
	 * zoomLevel is already 2 or less, the loop body never runs and nothing is re-initialized.
	 * points needs at least three entries.
	 */
	public void setPoints(GpsUtil.Point[] points) {
		this.points = points;
		while (zoomLevel > 2) {
			centerPoint = points[0];
			xyz = gpsUtil.Gps2XY(centerPoint.longitude, centerPoint.latitude, zoomLevel);
			topLeftPoint = gpsUtil.XY2Gps(xyz[0], xyz[1], zoomLevel);
			bottomRightPoint = gpsUtil.XY2Gps(xyz[0] + 1, xyz[1] + 1, zoomLevel);
			// Projects through the corners of the center tile at the zoom under test.
			PointF p1 = gpsUtil.gps2Point(points[1], centerPoint, bottomRightPoint, topLeftPoint);
			if (p1.x > 0 && p1.x < PiaoaoApplication.getInstance().mapScreenWidth && p1.y > 0 && p1.y < PiaoaoApplication.getInstance().mapScreenHeight) {
				PointF p2 = gpsUtil.gps2Point(points[2], centerPoint, bottomRightPoint, topLeftPoint);
				if (p2.x > 0 && p2.x < PiaoaoApplication.getInstance().mapScreenWidth && p2.y > 0 && p2.y < PiaoaoApplication.getInstance().mapScreenHeight) {
					init(false);
					invalidate();
					return;
				}
			}

			zoomLevel--;
			if (zoomLevel == 2) {
				init(false);
				invalidate();
				break;
			}
		}
	}

	/** 把经纬度装换成XY **/
	public void init(boolean init) {
		// Clamps latitude to the Mercator range and shifts longitude by one turn, for example 190
		// to -170.
		if (centerPoint.latitude > MAX_LA)
			centerPoint.latitude = MAX_LA;
		else if (centerPoint.latitude < MIN_LA)
			centerPoint.latitude = MIN_LA;
		if (centerPoint.longitude < MIN_LON)
			centerPoint.longitude += 360;
		else if (centerPoint.longitude > MAX_LON)
			centerPoint.longitude += -360;
		// Both fields now name the same object; a later drag replaces centerPoint with a new one,
		// so this one keeps the init center.
		firstCenterPoint = centerPoint;
		// Order matters: the tile, its corner coordinates, the in-tile offset and the pixel
		// anchors point and cPoint all feed setSpan, countX and onScrollAdd.
		xyz = gpsUtil.Gps2XY(centerPoint.longitude, centerPoint.latitude, zoomLevel);
		topLeftPoint = gpsUtil.XY2Gps(xyz[0], xyz[1], zoomLevel);
		bottomRightPoint = gpsUtil.XY2Gps(xyz[0] + 1, xyz[1] + 1, zoomLevel);
		offsetX = gpsUtil.iOffsetX(centerPoint, topLeftPoint, bottomRightPoint);
		offsetY = gpsUtil.iOffsetY(centerPoint, topLeftPoint, bottomRightPoint);
		point = gpsUtil.gps2Point(topLeftPoint, centerPoint, bottomRightPoint, topLeftPoint);
		cPoint = gpsUtil.gps2Point(centerPoint, centerPoint, bottomRightPoint, topLeftPoint);
		// init(boolean) moves the flag back to the center, whereas init() keeps the flag's
		// coordinates and re-projects them.
		flagPointOnMap = new GpsUtil.Point(centerPoint.longitude, centerPoint.latitude);
		flagPoint = new PointF(cPoint.x - flagBmp.getWidth() / 2, cPoint.y - flagBmp.getHeight());
		setSpan();
		countX();
		// true replaces and re-requests every grid tile; false adds only missing keys.
		onScrollAdd(init);
	}

	/**
	 * zoom() uses this variant, so the flag keeps its place on the map across zoom levels.
	 */
	public void init() {
		if (centerPoint.latitude > MAX_LA)
			centerPoint.latitude = MAX_LA;
		else if (centerPoint.latitude < MIN_LA)
			centerPoint.latitude = MIN_LA;
		if (centerPoint.longitude < MIN_LON)
			centerPoint.longitude += 360;
		else if (centerPoint.longitude > MAX_LON)
			centerPoint.longitude += -360;
		firstCenterPoint = centerPoint;
		xyz = gpsUtil.Gps2XY(centerPoint.longitude, centerPoint.latitude, zoomLevel);
		topLeftPoint = gpsUtil.XY2Gps(xyz[0], xyz[1], zoomLevel);
		bottomRightPoint = gpsUtil.XY2Gps(xyz[0] + 1, xyz[1] + 1, zoomLevel);
		offsetX = gpsUtil.iOffsetX(centerPoint, topLeftPoint, bottomRightPoint);
		offsetY = gpsUtil.iOffsetY(centerPoint, topLeftPoint, bottomRightPoint);
		point = gpsUtil.gps2Point(topLeftPoint, centerPoint, bottomRightPoint, topLeftPoint);
		cPoint = gpsUtil.gps2Point(centerPoint, centerPoint, bottomRightPoint, topLeftPoint);
		flagPoint = gpsUtil.gps2Point(flagPointOnMap, centerPoint, bottomRightPoint, topLeftPoint);
		flagPoint = new PointF(flagPoint.x - flagBmp.getWidth() / 2, flagPoint.y - flagBmp.getHeight());
		setSpan();
		countX();
		onScrollAdd(true);
	}

	/**
	 * Wraps a column into 0..2^zoom-1; at zoom 3, -1 becomes 7 and 9 becomes 1.
	 */
	private int getMapXY(int x) {
		int columns = (int) Math.pow(2, zoomLevel);
		while (x < 0)
			x += columns;
		while (x > Math.pow(2, zoomLevel) - 1)
			x -= columns;
		return x;
	}

	/**
	 * Returns the last row index, 2^zoom-1, whatever y is.
	 */
	private int getMapABSY(int y) {
		int rows = (int) Math.pow(2, zoomLevel);
		return rows - 1;
	}

	/**
	 * Converts the screen corners (0,0), (width,0) and (0,height) to latitude/longitude and stores
	 * the differences times 500000. For example, 0.01 degrees becomes 5000.
	 */
	public void setSpan() {
		GpsUtil.Point p = gpsUtil.point2Gps(new PointF(0, 0), centerPoint, bottomRightPoint, topLeftPoint);
		GpsUtil.Point pRight = gpsUtil.point2Gps(new PointF(PiaoaoApplication.getInstance().mapScreenWidth, 0), centerPoint, bottomRightPoint, topLeftPoint);
		GpsUtil.Point pBottom = gpsUtil.point2Gps(new PointF(0, PiaoaoApplication.getInstance().mapScreenHeight), centerPoint, bottomRightPoint, topLeftPoint);
		latitudeSpan = (int) ((pBottom.latitude - p.latitude) * 500000.0);
		longitudeSpan = (int) ((pRight.longitude - p.longitude) * 500000.0);

	}

	/**
	 * Names the tile by its wrapped column but builds the URL from the raw x. A cache hit is
	 * assigned straight to the MapItem, so callers must put that item into mapItems first.
	 */
	private void requestMapImg(int x, int y, int index) {
		ImageBean bean = new ImageBean(ImageType.MAP_IMAGE, new StringBuffer().append(getMapXY(x)).append(MAP_POINT).append(y).append(MAP_POINT).append(zoomLevel).toString(), AsyncTaskFactory.getMapUrl(x, y, zoomLevel));
		if (GDUtils.getImageCache(getContext()).getMap(bean.strName) == null) {
			new ImageRequest(this, bean, null).load(getContext());
		} else {
			mapItems.get(getKey(x, y, zoomLevel)).bitmap = GDUtils.getImageCache(getContext()).getMap(bean.strName);
			invalidate();
		}
	}

	/**
	 * Uses the current zoomLevel as z.
	 */
	private String getKey(int x, int y) {
		return new StringBuffer().append(getMapXY(x)).append(MAP_POINT).append(y).append(MAP_POINT).append(zoomLevel).toString();
	}

	private String getKey(int x, int y, int z) {
		return new StringBuffer().append(getMapXY(x)).append(MAP_POINT).append(y).append(MAP_POINT).append(z).toString();
	}

	/**
	 * On the release of a drag, outside flag mode, schedules message 0 in 500 ms. Every touch
	 * shows the zoom controls and restarts their 2-second hide timer.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (isScroll && (event.getAction() == MotionEvent.ACTION_UP) && !ishandGps)
			mHandler.postDelayed(mExec, 500);
		// 缩放控件
		if (zoomControls != null && zoomControls.getVisibility() == View.GONE) {
			zoomControls.show();
		}
		handler.removeCallbacks(touchRun);
		handler.postDelayed(touchRun, 2000);
		// 触摸回调
		if (listener != null)
			listener.touchCallBack();
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Paints tiles first, then a black layer at alpha 51 over them, then the optional circle, the
	 * markers, and the flag last.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Iterator<MapItem> iterator = mapItems.values().iterator();

		while (iterator.hasNext()) {
			MapItem item = iterator.next();
			canvas.drawBitmap(item.bitmap != null && !item.bitmap.isRecycled() ? item.bitmap : mBitmap, item.x, item.y, mPaint);
		}
		canvas.drawRect(getScrollX(), getScrollY(), PiaoaoApplication.getInstance().mapScreenWidth + Math.abs(getScrollX()), PiaoaoApplication.getInstance().mapScreenHeight + Math.abs(getScrollY()), overlayPaint);
		if (isShowCircle)
			canvas.drawCircle(flagPoint.x, flagPoint.y, radius, circlePaint);

		Iterator<ColPoint> iterator1 = drawItems.values().iterator();
		while (iterator1.hasNext()) {

			ColPoint cp = iterator1.next();

			// A cell with more than one marker shows the shared icon with its count; type 5 draws
			// only through this branch.
			if (cp.count > 1) {
				canvas.drawBitmap(morePiaoBmp, cp.x, cp.y, null);
				canvas.drawText(cp.count + "", cp.x + cp.numberOffx, cp.y + cp.numberOffy, countPaint);

			} else
				switch (cp.type) {
				case 1:
					canvas.drawBitmap(myPiaoxinBmp, cp.x, cp.y, null);
					break;
				case 2:
					canvas.drawBitmap(myPiaotuBmp, cp.x, cp.y, null);
					break;
				case 3:
					canvas.drawBitmap(otherPiaoxinBmp, cp.x, cp.y, null);
					break;
				case 4:
					canvas.drawBitmap(otherPiaotuBmp, cp.x, cp.y, null);
					break;
				case 6:
					canvas.drawBitmap(fmaleBmp, cp.x, cp.y, null);
					break;
				default:
					break;
				}

		}
		if (isShowFlag)
			canvas.drawBitmap(flagBmp, flagPoint.x, flagPoint.y, null);
	}

	public void isShowFlag(boolean isShowFlag) {
		this.isShowFlag = isShowFlag;
	}

	/**
	 * 9 shrinks the tile grid to 3x3; 25 also selects the larger count-text y offset.
	 */
	public void setCashSize(int cashSize) {
		this.cashSize = cashSize;
	}

	public GpsUtil.Point getCenterPoint() {
		return centerPoint;
	}

	public int getZoomLevel() {
		return this.zoomLevel;
	}

	/**
	 * Only stores the level; tiles are rebuilt on the next init or zoom().
	 */
	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	/** 获取纬度跨度 **/
	public int getLatitudeSpan() {
		return Math.abs(latitudeSpan);
	}

	/** 获取经度跨度 **/
	public int getLongitudeSpan() {
		return Math.abs(longitudeSpan);
	}

	/**
	 * Re-inits and re-requests all grid tiles, but unlike zoom() it neither clears mapItems nor
	 * resets scrolling.
	 */
	public void zoomIn(int zoomLevel) {
		this.zoomLevel = zoomLevel;
		init(true);
		invalidate();
	}

	/**
	 * Frees the cached tile bitmaps and drops all tile items, then rebuilds at the new level with
	 * the flag kept. Scroll is reset because tile positions are computed for zero scroll, and
	 * markers are cleared since they are in old-scale pixels. Message 0 asks for fresh markers
	 * unless in flag mode.
	 */
	public void zoom() {
		recycleMap();
		mapItems.clear();
		init();
		invalidate();

		if (getScrollX() != 0 || getScrollY() != 0)
			scrollTo(0, 0);
		drawItems.clear();
		if (!ishandGps)
			mHandler.sendEmptyMessage(0);
		if (isShowCircle) {
			countCirCleRadius();
		}
	}

	/**
	 * Sends 0 to mHandler even in flag mode, so mHandler must be set; message 400 prunes the cache
	 * against the new window.
	 */
	public void moveToMyPosition(int zoomLevel, GpsUtil.Point centerPoint) {
		this.zoomLevel = zoomLevel;
		this.centerPoint = centerPoint;
		mapItems.clear();
		init(true);
		invalidate();
		handler.sendEmptyMessage(400);
		if (getScrollX() != 0 || getScrollY() != 0)
			scrollTo(0, 0);
		drawItems.clear();
		mHandler.sendEmptyMessage(0);

	}

	/**
	 * Re-centers on the flag's coordinates and resets the flag to the new center.
	 */
	public void moveToFlagPosition() {
		this.centerPoint = flagPointOnMap;
		mapItems.clear();
		init(true);
		invalidate();
		handler.sendEmptyMessage(400);
		if (getScrollX() != 0 || getScrollY() != 0)
			scrollTo(0, 0);
		drawItems.clear();
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Resets scroll before setPoints so its init places tiles in unscrolled coordinates, then
	 * turns on flag mode.
	 */
	public void moveToPosition(int zoomLevel, GpsUtil.Point[] points) {
		if (getScrollX() != 0 || getScrollY() != 0)
			scrollTo(0, 0);
		this.zoomLevel = zoomLevel;
		recycleMap();
		mapItems.clear();
		setPoints(points);
		drawItems.clear();
		ishandGps = true;
	}

	/**
	 * The first pass stores the view size in the application-wide mapScreenWidth/Height that
	 * countX, setSpan and gridcount read. init(true) needs centerPoint already set, and gridcount
	 * needs the size, so it runs after. Every child is stretched over the whole view.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!laidOut) {
			PiaoaoApplication.getInstance().mapScreenHeight = b - t;
			PiaoaoApplication.getInstance().mapScreenWidth = r - l;
			init(true);
			gridcount();
			laidOut = true;
		}
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.setVisibility(View.VISIBLE);
			child.measure(r - l, b - t);
			child.layout(0, 0, r - l, b - t);
		}
	}

	/**
	 * Recycles tiles and all marker bitmaps; drawing after this would use recycled bitmaps.
	 */
	public void onDestroy() {
		recycleMap();
		if (!myPiaoxinBmp.isRecycled())
			myPiaoxinBmp.recycle();
		if (!myPiaotuBmp.isRecycled())
			myPiaotuBmp.recycle();
		if (!otherPiaoxinBmp.isRecycled())
			otherPiaoxinBmp.recycle();
		if (!otherPiaotuBmp.isRecycled())
			otherPiaotuBmp.recycle();
		if (!morePiaoBmp.isRecycled())
			morePiaoBmp.recycle();
		if (!flagBmp.isRecycled())
			flagBmp.recycle();
		if (!fmaleBmp.isRecycled())
			fmaleBmp.recycle();
	}

	/**
	 * Clears MapItem references first so onDraw falls back to the placeholder. It then recycles
	 * every bitmap in the shared map cache and empties it.
	 */
	public void recycleMap() {
		clearRefer();
		Iterator<String> pIterator = GDUtils.getImageCache(getContext()).getMapCash().keySet().iterator();

		while (pIterator.hasNext()) {
			String key = pIterator.next();
			if (GDUtils.getImageCache(getContext()).getMapCash().get(key).get() != null
					&& !GDUtils.getImageCache(getContext()).getMapCash().get(key).get().isRecycled())
				GDUtils.getImageCache(getContext()).getMapCash().get(key).get().recycle();
			pIterator.remove();
			GDUtils.getImageCache(getContext()).getMapCash().remove(key);
		}

	}

	/**
	 * Resets isScroll so the first onScroll of a new gesture measures from the down point.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		isScroll = false;
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * In flag mode, a tap moves the flag to the touch point in scroll space and saves its
	 * coordinates through the firstCenterPoint frame. Otherwise the tapped marker cell's list goes
	 * to the listener, or null for an empty cell.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (ishandGps) {
			flagPoint.x = e.getX() + getScrollX() - flagBmp.getWidth() / 2;
			flagPoint.y = e.getY() + getScrollY() - flagBmp.getHeight();
			flagPointOnMap = gpsUtil.point2Gps(new PointF(flagPoint.x + flagBmp.getWidth() / 2, flagPoint.y + flagBmp.getHeight()), firstCenterPoint, bottomRightPoint, topLeftPoint);
			invalidate();
		} else {
			// getXY returns {anchorX, anchorY, col, row}; "col.row" matches the keys built in
			// addPiaoxinToScreen.
			int xy[] = getXY(e.getX() + getScrollX(), e.getY() + getScrollY());
			if (listener != null) {
				if (drawItems.get(xy[2] + MAP_POINT + xy[3]) != null)
					listener.onClick(drawItems.get(xy[2] + MAP_POINT + xy[3]).piaos);
				else
					listener.onClick(null);
			}
		}
		return false;
	}

	/**
	 * Recomputes the coordinates from the flag's current pixel position.
	 */
	public GpsUtil.Point getFlagPointOnMap() {
		flagPointOnMap = gpsUtil.point2Gps(new PointF(flagPoint.x + flagBmp.getWidth() / 2, flagPoint.y + flagBmp.getHeight()), firstCenterPoint, bottomRightPoint, topLeftPoint);
		return flagPointOnMap;
	}

	/**
	 * The first step of a drag uses the whole distance from the down point e1; later steps use the
	 * distance from the previous e2, kept in scrollX/scrollY. The center moves against the finger
	 * by the tile's degrees-per-pixel scale, and scrollBy moves the content.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Message 1 marks a drag in progress; removing mExec cancels a pending reload from an
		// earlier release.
		if (!ishandGps && mHandler != null) {
			mHandler.sendEmptyMessage(1);
			mHandler.removeCallbacks(mExec);
		}
		double longitude = 0;
		double latitude = 0;

		if (!isScroll) {
			isScroll = true;
			longitude = gpsUtil.getLongitudeScale(bottomRightPoint, topLeftPoint) * (e2.getX() - e1.getX());
			latitude = gpsUtil.getLatitudeScale(bottomRightPoint, topLeftPoint) * (e2.getY() - e1.getY());
			centerPoint = new GpsUtil.Point(centerPoint.longitude - longitude, centerPoint.latitude - latitude);
			if (centerPoint.latitude > MAX_LA)
				centerPoint.latitude = MAX_LA;
			else if (centerPoint.latitude < MIN_LA)
				centerPoint.latitude = MIN_LA;
			if (centerPoint.longitude < MIN_LON)
				centerPoint.longitude += 360;
			else if (centerPoint.longitude > MAX_LON)
				centerPoint.longitude += -360;
			scrollBy(-(int) (e2.getX() - e1.getX()), -(int) (e2.getY() - e1.getY()));
		} else {

			longitude = gpsUtil.getLongitudeScale(bottomRightPoint, topLeftPoint) * (e2.getX() - scrollX);
			latitude = gpsUtil.getLatitudeScale(bottomRightPoint, topLeftPoint) * (e2.getY() - scrollY);

			centerPoint = new GpsUtil.Point(centerPoint.longitude - longitude, centerPoint.latitude - latitude);

			if (centerPoint.latitude > MAX_LA)
				centerPoint.latitude = MAX_LA;
			else if (centerPoint.latitude < MIN_LA)
				centerPoint.latitude = MIN_LA;
			if (centerPoint.longitude < MIN_LON)
				centerPoint.longitude += 360;
			else if (centerPoint.longitude > MAX_LON)
				centerPoint.longitude += -360;
			scrollBy(-(int) (e2.getX() - scrollX), -(int) (e2.getY() - scrollY));
		}
		scrollX = e2.getX();
		scrollY = e2.getY();
		// left/top is the pixel edge of the first grid column/row. Scrolling left of it adds one
		// column; otherwise leftX drops by the whole tiles passed. For example, point.x=140,
		// leftX=1 gives left=-116; getScrollX()=300 gives (300+116)/256=1, so leftX becomes 0.
		float left = point.x - leftX * 256;
		float top = point.y - topX * 256;

		if (getScrollX() < left)
			leftX += 1;
		else
			leftX -= (int) (getScrollX() - left) / 256;
		if (getScrollY() < top)
			topX += 1;
		else
			topX -= (int) (getScrollY() - top) / 256;
		// Re-puts and re-requests every grid tile on each scroll step; tiles already cached come
		// back at once.
		onScrollAdd(true);
		invalidate();
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Acts only on horizontal flings over 100 px at more than 200 px/s. It moves by the last step
	 * like onScroll, but without clamping the center or adding tiles.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if ((Math.abs(e1.getX() - e2.getX()) > FLING_MIN_DISTANCE) && Math.abs(velocityX) > FLING_MIN_VELOCITY) {

			double longitude = 0;
			double latitude = 0;

			if (!isScroll) {
				isScroll = true;
				longitude = gpsUtil.getLongitudeScale(bottomRightPoint, topLeftPoint) * (e2.getX() - e1.getX());
				latitude = gpsUtil.getLatitudeScale(bottomRightPoint, topLeftPoint) * (e2.getY() - e1.getY());
				scrollBy(-(int) (e2.getX() - e1.getX()), -(int) (e2.getY() - e1.getY()));
			} else {
				longitude = gpsUtil.getLongitudeScale(bottomRightPoint, topLeftPoint) * (e2.getX() - scrollX);
				latitude = gpsUtil.getLatitudeScale(bottomRightPoint, topLeftPoint) * (e2.getY() - scrollY);
				scrollBy(-(int) (e2.getX() - scrollX), -(int) (e2.getY() - scrollY));
			}
			scrollX = e2.getX();
			scrollY = e2.getY();
			centerPoint = new GpsUtil.Point(centerPoint.longitude - longitude, centerPoint.latitude - latitude);
			invalidate();
		}
		return false;
	}

	/**
	 * Cell indices are 1-based for non-negative coordinates, and truncation gives 0 for the cell
	 * just left of or above 0. The anchor is the cell's bottom center: with cell size 40, (50,10)
	 * gives col 2, row 1 and anchor (60,40).
	 */
	public int[] getXY(float x, float y) {
		int xcod;
		if (x < 0)
			xcod = (int) (x / xWidth);
		else
			xcod = (int) (x / xWidth) + 1;
		int ycod;
		if (y < 0)
			ycod = (int) (y / yWidth);
		else
			ycod = (int) (y / yWidth) + 1;
		return new int[] { (int) (xWidth * (xcod - 0.5)), (int) (ycod * yWidth), xcod, ycod };
	}

	/** 增加飘信 **/
	public void addPiaoxinToScreen(LinkedHashMap<Long, PiaoXin> xins) {
		// Rebuilds all cells from scratch, projecting each E6 position through the
		// firstCenterPoint frame.
		drawItems.clear();
		Iterator<PiaoXin> it = xins.values().iterator();
		while (it.hasNext()) {
			MapPiaoxinItem item = new MapPiaoxinItem();
			PiaoXin piao = it.next();
			item.piaoXin = piao;
			PointF xy = new GpsUtil().gps2Point(new GpsUtil.Point(piao.position.longitudeE6 / 1E06, piao.position.latitudeE6 / 1E06), firstCenterPoint, bottomRightPoint, topLeftPoint);
			int[] cell = getXY(xy.x, xy.y);
			item.x = cell[0];
			item.y = cell[1];
			ColPoint c = new ColPoint(item.x, item.y, piao.position.longitudeE6 / 1E06, piao.position.latitudeE6 / 1E06);
			// Own markers are type 2 with an image or 1 without; others are 4 or 3, and authorSex
			// 1 overrides to 6.
			if (item.piaoXin.authorUID.equals(PiaoaoApplication.getInstance().getMyUid()))
				c.type = item.piaoXin.hasImage ? 2 : 1;
			else {
				c.type = item.piaoXin.hasImage ? 4 : 3;
				if (piao.authorSex != null && piao.authorSex == 1)
					c.type = 6;
			}
			String key = cell[2] + MAP_POINT + cell[3];
			// The first marker in a cell shifts from the bottom-center anchor to the icon's
			// top-left.
			if (!drawItems.containsKey(key)) {
				c.x -= piaoOffsetX;
				c.y -= piaoOffsetY;
				c.piaos.add(piao);
				drawItems.put(key, c);

			} else {
				ColPoint point = drawItems.get(key);
				// On the second marker, y is re-anchored from the single icon's height to the
				// more-icon's height, once only; x is left as it was.
				if (point.piaos.size() == 1)
					point.y = point.y + piaoOffsetY - moreOffsetY;
				point.count++;
				point.type = 5;
				point.piaos.add(piao);
				// Wider count text gets a smaller x offset. For example, count 10 whose text
				// measures at most 10 px uses 21 on a small screen, or 28 on WQVGA.
				if (countPaint.measureText(point.count + "") > 10f) {
					if (GlobalField.isBigScreen)
						point.numberOffx = 42;
					else if (GlobalField.screenAttitude == ScreenAttribute.WQVGA)
						point.numberOffx = 27;
					else
						point.numberOffx = 18;
				} else {
					if (GlobalField.isBigScreen)
						point.numberOffx = 46;
					else {
						if (point.count >= 10) {
							if (GlobalField.screenAttitude == ScreenAttribute.WQVGA)
								point.numberOffx = 28;
							else
								point.numberOffx = 21;
						} else {
							if (GlobalField.screenAttitude == ScreenAttribute.WQVGA)
								point.numberOffx = 31;
							else
								point.numberOffx = 23;
						}
					}

				}
				if (cashSize == 25)
					point.numberOffy = 18;
				else if (GlobalField.screenAttitude == ScreenAttribute.WQVGA)
					point.numberOffy = 12;
				else
					point.numberOffy = 10;

			}
		}
		invalidate();
	}

	/**
	 * Adds and requests a tile only if its key is missing; init(false) uses this path.
	 */
	public void addToHashMap(int x, int y, float mapX, float mapY, Bitmap bitmap) {
		if (!mapItems.containsKey(getKey(x, y))) {
			mapItems.put(getKey(x, y), new MapItem(x, y, zoomLevel, mapX, mapY, null));
			requestMapImg(x, y, 11);
		}
	}

	/**
	 * Always replaces the item, resetting its bitmap to null, and requests the tile again.
	 */
	public void addToHashMap(int x, int y, float mapX, float mapY) {
		mapItems.put(getKey(x, y), new MapItem(x, y, zoomLevel, mapX, mapY, null));
		requestMapImg(x, y, 11);
	}

	/**
	 * Lays out a gridSize-by-gridSize block of tiles (5, 4 at zoom 2, 3 when cashSize is 9), starting
	 * leftX tiles left and topX tiles above the center tile. Each tile is placed 256 pixels from
	 * its neighbour, measured from point.
	 */
	public void onScrollAdd(boolean init) {
		int gridSize = 5;
		if (zoomLevel == 2)
			gridSize = 4;
		if (cashSize == 9)
			gridSize = 3;
		for (int i = 0; i < gridSize; i++) {
			for (int j = 0; j < gridSize; j++) {
				if (init) {
					// Columns are wrapped before keying; positions step 256 px from point. For
					// example, point.x=140, leftX=1 puts i=0 at -116 and i=1 at 140.
					addToHashMap(getMapXY(xyz[0] - leftX + i), xyz[1] - topX + j, point.x - (leftX - i) * 256, point.y - (topX - j) * 256);
				} else {
					addToHashMap(getMapXY(xyz[0] - leftX + i), xyz[1] - topX + j, point.x - (leftX - i) * 256, point.y - (topX - j) * 256, null);
				}

			}
		}
	}

	/**
	 * Drops bitmap references without recycling, so tiles draw the placeholder.
	 */
	public void clearRefer() {
		Iterator<MapItem> iterator = mapItems.values().iterator();
		while (iterator.hasNext()) {
			iterator.next().bitmap = null;
		}
	}

	/**
	 * Re-requests every current tile; cache hits are assigned immediately, the rest load again.
	 */
	public void myViewOnResume() {
		Iterator<MapItem> iterator = mapItems.values().iterator();
		while (iterator.hasNext()) {
			MapItem item = iterator.next();
			requestMapImg(item.mapX, item.mapY, 11);
		}
	}

	/**
	 * Uses the same keep-window test as message 300; keys not shaped "x.y.z" or at another zoom
	 * are always dropped. A dropped entry leaves both the cache and mapItems, so its cell is empty
	 * until onScrollAdd adds it again.
	 */
	public void recycleOtherBitmap() {
		Iterator<String> pTmpKeys = GDUtils.getImageCache(getContext()).getMapCash().keySet().iterator();
		while (pTmpKeys.hasNext()) {
			boolean isRecyle = true;
			String key = pTmpKeys.next();
			String[] keys = key.split("\\" + MAP_POINT);
			if (keys.length == 3) {
				int x = Integer.parseInt(keys[0]);
				int y = Integer.parseInt(keys[1]);
				int z = Integer.parseInt(keys[2]);
				if (z == zoomLevel) {
					if (y >= xyz[1] - topX - extraX && y <= xyz[1] - topX + extraY) {
						if (xyz[0] - leftX < 0) {
							if (x >= Math.pow(2, zoomLevel) - Math.abs(xyz[0] - leftX) - extraX) {
								isRecyle = false;
							} else if (x <= xyz[0] + extraY) {
								isRecyle = false;
							}
						} else if (xyz[0] - leftX + size > Math.pow(2, zoomLevel) - 1) {
							if (x >= xyz[0] - leftX - extraX) {
								isRecyle = false;
							} else if (x <= xyz[0] - leftX - Math.pow(2, zoomLevel) + extraY) {
								isRecyle = false;
							}
						} else if (x >= xyz[0] - leftX - extraX && x <= xyz[0] - leftX + extraY) {
							isRecyle = false;
						}
					}
				}
			}
			if (isRecyle && GDUtils.getImageCache(getContext()).getMapCash().get(key) != null) {
				if (GDUtils.getImageCache(getContext()).getMapCash().get(key).get() != null && !GDUtils.getImageCache(getContext()).getMapCash().get(key).get().isRecycled())
					GDUtils.getImageCache(getContext()).getMapCash().get(key).get().recycle();
				pTmpKeys.remove();
				mapItems.remove(key);
			}
		}

	}

	/**
	 * The controls start hidden. Zoom in stops at 18 and zoom out at 2; zoomLevel changes at once,
	 * but the map is rebuilt 500 ms after the last click.
	 */
	public void setZoomControls(ZoomControls controls) {
		this.zoomControls = controls;
		controls.setVisibility(View.GONE);

		controls.setOnZoomInClickListener(new OnClickListener() {
			public void onClick(View v) {
				zoomLevel++;
				if (zoomLevel == 19)
					zoomLevel--;
				handler.removeCallbacks(zoomMsg);
				handler.postDelayed(zoomMsg, 500);
			}
		});
		controls.setOnZoomOutClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				zoomLevel--;
				if (zoomLevel == 1)
					zoomLevel++;
				handler.removeCallbacks(zoomMsg);
				handler.postDelayed(zoomMsg, 500);
			}
		});
	}

	private int radius;
	private boolean isShowCircle;

	/**
	 * The circle is centered on flagPoint; its radius stays 0 until countCirCleRadius runs, which
	 * only zoom() calls.
	 */
	public void isShowCircle(boolean b) {
		this.isShowCircle = b;
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(Color.rgb(55, 204, 253));
		circlePaint.setAlpha(150);
	}

	/**
	 * Pixel distance from points[0] to the farther of the other two; for example, (30,40) gives 50
	 * and (60,0) gives 60, so radius is 60.
	 */
	public void countCirCleRadius() {
		if (points != null) {
			PointF p0 = gpsUtil.gps2Point(points[0], centerPoint, bottomRightPoint, topLeftPoint);
			PointF p1 = gpsUtil.gps2Point(points[1], centerPoint, bottomRightPoint, topLeftPoint);
			PointF p2 = gpsUtil.gps2Point(points[2], centerPoint, bottomRightPoint, topLeftPoint);

			int distance1 = (int) Math.sqrt(Math.pow(p0.x - p1.x, 2) + Math.pow(p0.y - p1.y, 2));
			int distance2 = (int) Math.sqrt(Math.pow(p0.x - p2.x, 2) + Math.pow(p0.y - p2.y, 2));
			radius = distance1 > distance2 ? distance1 : distance2;
		}
	}

	/** 根据两个经纬度 计算距离 返回值单位：米 **/
	public int getDistance(GpsUtil.Point p1, GpsUtil.Point p2) {
		// Haversine great-circle distance in meters, then divided by 1.414 and by 2; a 2000 m
		// distance returns 707.
		double lat1 = p1.latitude;
		double lng1 = p1.longitude;
		double lat2 = p2.latitude;
		double lng2 = p2.longitude;
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		s = (int) (s * 1000 / 1.414 / 2);
		return (int) s;
	}

	/**
	 * Degrees to radians.
	 */
	private double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * Last request that ended; message 300 reads its request from the message, not from here.
	 */
	public ImageRequest request;

	@Override
	public void onImageRequestStarted(ImageRequest request) {

	}

	/**
	 * Failed and cancelled loads do nothing; the tile keeps the placeholder until requested again.
	 */
	@Override
	public void onImageRequestFailed(ImageRequest request, Throwable throwable) {

	}

	@Override
	public void onImageRequestEnded(ImageRequest request, Bitmap image) {
		// Requests without a bean are dropped; the rest are passed with their bitmap as one
		// message 300, so placement runs on the handler's thread.
		if (request.getBean() != null) {
			this.request = request;
			handler.sendMessage(handler.obtainMessage(300, new Object[] { request, image }));
		}
	}

	@Override
	public void onImageRequestCancelled(ImageRequest request) {

	}

}
