/*
 * Draws a lock screen made of a background chosen in settings, the time, date, battery text and
 * carrier name, optional shortcut icons, and a rotating, fading ring of small body frames around
 * one large center frame. The constructor does all loading up front. It reads preferences through
 * activity.settings, decodes and scales bitmaps, slices body frames out of a sprite sheet using
 * bounds from FrameLoader, lays out the icons and registers a BatteryReceiver. onDraw reads that
 * state plus bodyFrameIndex, fullFrameIndex and fadeBase, which this class never assigns. onDraw
 * itself changes only angleOffset and the current frames.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;

import cn.com.lw.LockScreenActivity;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LockScreenView extends View {

	/**
	 * Holds the preference "0" or "1", which selects the 24-hour or the 12-hour patterns in the
	 * constructor.
	 */
	public String datetimeFormat;
	SimpleDateFormat dateFormat, timeFormat;
	public Paint textPaint, largeTextPaint;
	String carrierName;
	String batteryText;
	public boolean charging;
	private Display display;
	public int screenWidth;
	public int screenHeight;
	private BroadcastReceiver batteryReceiver;
	final LockScreenActivity activity;
	Bitmap background;
	/**
	 * Both maps are keyed by the number at the end of each frame name; scaledBodyFrames holds
	 * 0.75-size copies drawn in the ring.
	 */
	public Map<Integer, Bitmap> scaledBodyFrames, bodyFrames;
	public Bitmap currentBody, currentScaledBody;
	public float centerX, centerY, bodyX, bodyY;
	public Paint bodyPaint;
	public float ringLeft, ringTop;
	public Rect ringRect;
	public boolean shortcutsEnabled;
	public Bitmap cameraIcon, browserIcon, messagesIcon, contactsIcon, phoneIcon;
	public float contactsLeft, contactsTop, messagesLeft, messagesTop, browserLeft, browserTop, phoneLeft, phoneTop, cameraLeft, cameraTop;
	public Rect contactsRect, messagesRect, browserRect, phoneRect, cameraRect;
	public Paint contactsPaint, messagesPaint, browserPaint, phonePaint, cameraPaint;
	int innerSpeed, outerSpeed, maxNum, fullFrameIndex, bodyFrameIndex, fadeBase;
	/**
	 * Grows on every ring step in onDraw, which is what turns the ring from one draw to the next.
	 */
	float angleOffset;
	public boolean visible;
	Handler redrawHandler = new RedrawHandler(this);

	/**
	 * Gives outside code the receiver that the constructor registered with the activity.
	 */
	public static BroadcastReceiver getBatteryReceiver(LockScreenView view) {
		return view.batteryReceiver;
	}

	public LockScreenView(LockScreenActivity activity, Context context) {

		super(context);
		this.activity = activity;
		display = activity.getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();

		// backType 0 uses a bundled background, 1 the system wallpaper and 2 a user-picked image
		// URI; any other value leaves background null.
		switch (activity.settings.preferences.getInt(activity.getString(activity.settings.getResId("string", "backType")), 0)) {
			case 0:
				int backgroundNum = activity.settings.preferences.getInt(activity.getString(activity.settings.getResId("string", "backGroundNum")), 0);
				// background drawables are consecutive resource ids starting at bg_00
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), backgroundNum + activity.settings.getResId("drawable", "bg_00"));
				// The image is stretched separately on each axis to fill the screen exactly: a
				// 480x800 image on a 720x1280 screen gets sx 1.5 and sy 1.6.
				float sx = (float) screenWidth / bitmap.getWidth();
				float sy = (float) screenHeight / bitmap.getHeight();
				if (sx == 1f && sy == 1f) {
					background = bitmap;
				} else {
					Matrix matrix = new Matrix();
					matrix.setScale(sx, sy);
					background = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					activity.bitmaps.add(background);
				}
				break;
			case 1:
				background = ((BitmapDrawable) activity.getWallpaper()).getBitmap();
				break;
			case 2:
				InputStream in = null;
				try {
					String uri = activity.settings.preferences.getString(activity.getString(activity.settings.getResId("string", "imageUri")), "");
					BitmapFactory.Options options = new BitmapFactory.Options();
					// First pass reads only the dimensions; decoding consumes the stream, so it is
					// closed and reopened for the real decode.
					options.inJustDecodeBounds = true;
					in = activity.resolver.openInputStream(Uri.parse(uri));
					BitmapFactory.decodeStream(in, null, options);
					in.close();
					options.inJustDecodeBounds = false;
					// The sample size is the larger whole-number ratio of image to screen, with
					// height measured without the status bar: 3000x4000 on 720x1280 with a 50px
					// bar gives 4000/1230 = 3 and 3000/720 = 4, so 4; an image smaller than the
					// screen gives 0, which is raised to 1.
					int heightRatio = options.outHeight / (screenHeight - activity.statusBarHeight);
					int sampleSize = options.outWidth / screenWidth;
					if (heightRatio > sampleSize) {
						sampleSize = heightRatio;
					}
					if (sampleSize <= 0) {
						sampleSize = 1;
					}
					options.inSampleSize = sampleSize;
					in = activity.resolver.openInputStream(Uri.parse(uri));
					bitmap = BitmapFactory.decodeStream(in, null, options);
					// Scaling is uniform to the full screen height, so the width may overflow or
					// fall short; onDraw centers it horizontally.
					float scale = (float) screenHeight / bitmap.getHeight();
					if (scale == 1f) {
						background = bitmap;
					} else {
						Matrix matrix = new Matrix();
						matrix.setScale(scale, scale);
						background = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					}
					activity.bitmaps.add(background);
				} catch (Exception e) {
					// A picture that can no longer be read (deleted, or its permission revoked)
					// shows the wallpaper instead.
					e.printStackTrace();
					background = ((BitmapDrawable) activity.getWallpaper()).getBitmap();
				}
				catch (OutOfMemoryError e) {
					activity.settings.makeToast("图片太大，加载失败。请选择较小的图片").show();
					background = ((BitmapDrawable) activity.getWallpaper()).getBitmap();
				} finally {
					// in points at whichever stream was opened last, so an early failure still
					// closes the first stream here.
					try {
						if (in != null) {
							in.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
		}

		datetimeFormat = activity.settings.preferences.getString(activity.getString(activity.settings.getResId("string", "datetimeFormat")), "0");

		String datePattern = null, timePattern = null;
		// Only "0" and "1" assign patterns; the Chinese locale controls how the weekday (E) and
		// the AM/PM marker (a) are written.
		switch (Integer.valueOf(datetimeFormat)) {
			case 0:
				datePattern = "MM月dd日 E";
				timePattern = "HH:mm";
				break;
			case 1:
				datePattern = "MM月dd日 E a";
				timePattern = "hh:mm";
				break;
		}

		dateFormat = new SimpleDateFormat(datePattern, Locale.SIMPLIFIED_CHINESE);
		timeFormat = new SimpleDateFormat(timePattern, Locale.SIMPLIFIED_CHINESE);

		textPaint = new Paint();
		// Sizes are in units of a 480-pixel-wide layout, converted by scaleByWidth.
		textPaint.setTextSize(scaleByWidth(28));
		int color = activity.settings.preferences.getInt(activity.getString(activity.settings.getResId("string", "paint_color")), Color.WHITE);
		textPaint.setColor(color);
		textPaint.setTypeface(Typeface.SERIF);
		textPaint.setAntiAlias(true);

		largeTextPaint = new Paint(textPaint);
		largeTextPaint.setTextSize(scaleByWidth(84));
		largeTextPaint.setAntiAlias(true);

		if (activity.settings.preferences.getBoolean(activity.getString(activity.settings.getResId("string", "shadow")), true)) {
			textPaint.setShadowLayer(scaleByWidth(3), scaleByWidth(3), scaleByWidth(3), 0xaa000000);
			largeTextPaint.setShadowLayer(scaleByWidth(5), scaleByWidth(3), scaleByWidth(3), 0xaa000000);
		}

		// "0" keeps the serif typeface; any other value loads fonts/<value>.ttf from assets for
		// both paints, with "1" as the default.
		String ttf = activity.settings.preferences.getString(activity.getString(activity.settings.getResId("string", "ttf")), "1");
		if (!ttf.equals("0")) {
			Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/" + ttf + ".ttf");
			largeTextPaint.setTypeface(typeface);
			textPaint.setTypeface(typeface);
		}

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The listed SIM operator codes map to fixed display names and any other code, empty
		// included, becomes ""; a null result stays null.
		carrierName = telephonyManager.getSimOperator();
		if (carrierName != null) {
			if (carrierName.equals("46000") || carrierName.equals("46002") || carrierName.equals("46007")) {
				carrierName = "中国移动";
			} else if (carrierName.equals("46001")) {
				carrierName = "中国联通";
			} else if (carrierName.equals("46003")) {
				carrierName = "中国电信";
			} else {
				carrierName = "";
			}
		}

		batteryReceiver = new BatteryReceiver(this, activity);
		activity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		// The stored choice is 0-based; it becomes 1-based and is zero-padded to two digits, so
		// stored 4 gives "05".
		int bitmapNum = activity.settings.preferences.getInt(activity.getString(activity.settings.getResId("string", "bitmapNum")), 0) + 1;
		String formatNum = bitmapNum < 10 ? "0" + bitmapNum : String.valueOf(bitmapNum);
		int[] thresholds = this.getResources().getIntArray(activity.settings.getResId("array", "plist_num"));
		int index = 0;
		// Uses a strict >, unlike the >= in BitmapSlicer: with thresholds {8, 16}, bitmapNum 10
		// picks sheet zzbody1.
		for (int i = 0; i < thresholds.length; i++) {
			if (bitmapNum > thresholds[i]) {
				index = i + 1;
			}
		}
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), activity.settings.getResId("drawable", "zzbody" + index));
		activity.bitmaps.add(bitmap);
		// 1024px sheets use the frame coordinates as they are; smaller sheets are scaled from 1024 space
		boolean largeImage = false;
		// One dimension equal to 1024 is enough to treat the sheet as full size.
		if (bitmap.getWidth() == 1024 || bitmap.getHeight() == 1024) {
			largeImage = true;
		}

		List<FrameSpec> frames = new FrameLoader(activity.getApplicationContext(), "body" + index, "body_" + formatNum).load();

		scaledBodyFrames = new HashMap<Integer, Bitmap>();
		bodyFrames = new HashMap<Integer, Bitmap>();

		for (int i = 0; i < frames.size(); i++) {
			FrameSpec spec = frames.get(i);
			Integer[] bounds = spec.getBounds();
			// The key is the trailing number: with formatNum "05", "body_05_3.png" becomes 3; a
			// name that does not reduce to digits throws NumberFormatException.
			int frameKey = Integer.valueOf(spec.getName().replace(".png", "").replace("body_" + formatNum + "_", ""));

			Bitmap frame;
			if (largeImage) {
				frame = Bitmap.createBitmap(bitmap, bounds[0], bounds[1], bounds[2], bounds[3]);
			} else {
				// Bounds are given in 1024-pixel space: on a 512-tall sheet, a bound of 400
				// becomes 200.
				frame = Bitmap.createBitmap(bitmap, (int) this.scaleToHeight(bounds[0], bitmap.getHeight()), (int) this.scaleToHeight(bounds[1], bitmap.getHeight()),
						(int) this.scaleToHeight(bounds[2], bitmap.getHeight()), (int) this.scaleToHeight(bounds[3], bitmap.getHeight()));
			}
			Bitmap scaledBitmap = activity.settings.scaleBitmap(frame, 0.75f);
			scaledBodyFrames.put(frameKey, scaledBitmap);
			bodyFrames.put(frameKey, frame);

		}

		// Needs a frame keyed 1; the large frame's position is fixed here from that frame and
		// never recomputed.
		currentBody = bodyFrames.get(1);
		currentScaledBody = scaledBodyFrames.get(1);
		// Integer division runs before the float store: a height of 1280 gives centerY 853.
		centerX = screenWidth / 2;
		centerY = screenHeight * 2 / 3;
		bodyX = centerX - (currentBody.getWidth() / 2);
		bodyY = centerY - (currentBody.getWidth() / 2);
		bodyPaint = new Paint();
		bodyPaint.setAlpha(0);
		// A 480-unit square centered on (centerX, centerY).
		ringLeft = screenWidth / 2 - scaleByWidth(240);
		ringTop = screenHeight * 2 / 3 - scaleByWidth(240);
		ringRect = new Rect((int) ringLeft, (int) ringTop, (int) (ringLeft + scaleByWidth(480)), (int) (ringTop + scaleByWidth(480)));

		shortcutsEnabled = activity.settings.preferences.getBoolean(activity.getString(activity.settings.getResId("string", "shortcut")), false);
		// Preference slots packageName0 to packageName4 map in order to camera, browser, messages,
		// contacts and phone.
		for (int i = 0; i < 5; i++) {
			String packageName = activity.settings.preferences.getString("packageName" + i, "");
			switch (i) {
				case 0:
					cameraIcon = loadPackageIcon(packageName, "camera");
					break;
				case 1:
					browserIcon = loadPackageIcon(packageName, "browser");
					break;
				case 2:
					messagesIcon = loadPackageIcon(packageName, "messages");
					break;
				case 3:
					contactsIcon = loadPackageIcon(packageName, "contacts");
					break;
				case 4:
					phoneIcon = loadPackageIcon(packageName, "phone");
					break;
			}
		}
		// All positions and all five hit rects use the contacts icon's size. Contacts and messages
		// sit 100 units to the left and right, phone 100 below, and camera and browser 100 above
		// at 80 units left and right.
		float iconLeft = screenWidth / 2 - contactsIcon.getWidth() / 2;
		float iconTop = screenHeight * 2 / 3 - contactsIcon.getHeight() / 2;
		contactsLeft = iconLeft - scaleByWidth(100);
		contactsTop = iconTop;
		messagesLeft = iconLeft + scaleByWidth(100);
		messagesTop = iconTop;
		phoneLeft = iconLeft;
		phoneTop = iconTop + scaleByWidth(100);
		browserLeft = iconLeft + scaleByWidth(80);
		browserTop = iconTop - scaleByWidth(100);
		cameraLeft = iconLeft - scaleByWidth(80);
		cameraTop = iconTop - scaleByWidth(100);
		contactsRect = new Rect((int) contactsLeft, (int) contactsTop, (int) contactsLeft + contactsIcon.getWidth(), (int) contactsTop + contactsIcon.getHeight());
		messagesRect = new Rect((int) messagesLeft, (int) messagesTop, (int) messagesLeft + contactsIcon.getWidth(), (int) messagesTop + contactsIcon.getHeight());
		phoneRect = new Rect((int) phoneLeft, (int) phoneTop, (int) phoneLeft + contactsIcon.getWidth(), (int) phoneTop + contactsIcon.getHeight());
		browserRect = new Rect((int) browserLeft, (int) browserTop, (int) browserLeft + contactsIcon.getWidth(), (int) browserTop + contactsIcon.getHeight());
		cameraRect = new Rect((int) cameraLeft, (int) cameraTop, (int) cameraLeft + contactsIcon.getWidth(), (int) cameraTop + contactsIcon.getHeight());
		contactsPaint = new Paint();
		messagesPaint = new Paint();
		browserPaint = new Paint();
		phonePaint = new Paint();
		cameraPaint = new Paint();
		// 180 of 255 draws the shortcut icons partly transparent.
		contactsPaint.setAlpha(180);
		messagesPaint.setAlpha(180);
		browserPaint.setAlpha(180);
		phonePaint.setAlpha(180);
		cameraPaint.setAlpha(180);
		// The speeds are stored as strings and parsed; a non-numeric value throws
		// NumberFormatException.
		innerSpeed = Integer.valueOf(activity.settings.preferences.getString(activity.getString(activity.settings.getResId("string", "innerSpeed")), "6"));
		outerSpeed = Integer.valueOf(activity.settings.preferences.getString(activity.getString(activity.settings.getResId("string", "outerSpeed")), "5"));
		maxNum = activity.settings.preferences.getInt(activity.getString(activity.settings.getResId("string", "maxNum")), 9);


	}

	/**
	 * The factor brings the icon to 72 layout units wide: on a 720-pixel screen that is 108
	 * pixels, so a 96-pixel icon gets 1.125. A drawable that is not a BitmapDrawable throws here.
	 */
	private Bitmap scaleIcon(Drawable drawable) {
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		float scale = scaleByWidth(72) / bitmap.getWidth();
		if (scale != 1f) {
			bitmap = activity.settings.scaleBitmap(bitmap, scale);
		}
		return bitmap;
	}

	/**
	 * An empty package name uses the bundled drawable named iconName. Any failure to load the app
	 * icon, such as an uninstalled package or a cast error from scaleIcon, falls back to the
	 * system default icon. Only decoded resources are added to activity.bitmaps.
	 */
	private Bitmap loadPackageIcon(String packageName, String iconName) {
		Bitmap bitmap = null;
		if (packageName.equals("")) {
			bitmap = BitmapFactory.decodeResource(this.getResources(), activity.settings.getResId("drawable", iconName));
			activity.bitmaps.add(bitmap);
		} else {
			try {
				ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(packageName, 0);
				bitmap = scaleIcon(appInfo.loadIcon(activity.getPackageManager()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(this.getResources(), android.R.drawable.sym_def_app_icon);
			activity.bitmaps.add(bitmap);
		}
		return bitmap;

	}

	public float scaleByWidth(float origin) {
		// Example: on a 720-pixel-wide screen, 28 becomes 42.
		return (float) (screenWidth * origin / 480.0);
	}

	public float scaleToHeight(float origin, float height) {
		// Maps a coordinate from 1024-pixel space onto a sheet of the given height.
		return (float) (origin * height / 1024.0);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Centers the background horizontally: a 900-pixel-wide image on a 720 screen is drawn at
		// -90, and a narrower one gets a positive offset.
		float bgLeft = -(float) ((background.getWidth() - screenWidth) / 2.0);
		canvas.drawBitmap(background, bgLeft, 0, null);

		canvas.drawText(timeFormat.format(new Date()), scaleByWidth(20), scaleByWidth(160), largeTextPaint);

		canvas.drawText(dateFormat.format(new Date()), scaleByWidth(20), scaleByWidth(220), textPaint);

		canvas.drawText(batteryText, scaleByWidth(20), scaleByWidth(260), textPaint);

		canvas.drawText(carrierName, scaleByWidth(340), scaleByWidth(60), textPaint);

		if (shortcutsEnabled) {
			canvas.drawBitmap(contactsIcon, contactsLeft, contactsTop, contactsPaint);
			canvas.drawBitmap(messagesIcon, messagesLeft, messagesTop, messagesPaint);
			canvas.drawBitmap(browserIcon, browserLeft, browserTop, browserPaint);
			canvas.drawBitmap(phoneIcon, phoneLeft, phoneTop, phonePaint);
			canvas.drawBitmap(cameraIcon, cameraLeft, cameraTop, cameraPaint);
		}
		// Keys cycle from 1 to size, which assumes they are contiguous from 1: with 12 frames,
		// index 13 gives key 2.
		int frameKey = bodyFrameIndex % scaledBodyFrames.size() + 1;
		currentScaledBody = scaledBodyFrames.get(frameKey);
		frameKey = fullFrameIndex % scaledBodyFrames.size() + 1;
		currentBody = bodyFrames.get(frameKey);

		// ring of small frames rotating around the center, each fading in by its position
		for (int i = 1; i <= maxNum; i++) {
			// Each of the maxNum steps adds 0.6/maxNum, so the ring turns 0.6 degrees per draw.
			angleOffset += 0.6f / maxNum;
			// Copies are spaced 360/maxNum degrees apart on a radius of 190 units. With sin for x
			// and cos for y, the last copy sits at 540 degrees, which is directly above the
			// center.
			float angle = 360.0f / maxNum * i + 180.0f - angleOffset;
			float left = (float) (scaleByWidth(190) * Math.sin(angle * Math.PI / 180));
			float top = (float) (scaleByWidth(190) * Math.cos(angle * Math.PI / 180));
			// Copies fade in one after another as fadeBase grows: with maxNum 9 and fadeBase 100,
			// copy 1 gets alpha 60, copy 2 gets 20 and copy 3 is clamped from -20 to 0.
			int alpha = (int) (fadeBase - 360.0f / maxNum * i);
			if (alpha >= 0 && alpha <= 255) {
				bodyPaint.setAlpha(alpha);
			} else if (alpha > 255) {
				bodyPaint.setAlpha(255);
			} else if (alpha < 0) {
				bodyPaint.setAlpha(0);
			}
			// Both offsets subtract half the width, so the frame is centered on its ring point
			// only when it is square.
			canvas.drawBitmap(currentScaledBody, left + centerX - (currentScaledBody.getWidth() / 2),
					top + centerY - (currentScaledBody.getWidth() / 2), bodyPaint);

		}
		// Drawn last and without a paint, so the large frame stays fully opaque on top of the
		// ring.
		canvas.drawBitmap(currentBody, bodyX, bodyY, null);
	}

}
