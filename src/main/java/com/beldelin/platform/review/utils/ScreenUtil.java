/*
 * Holds small view helpers. A single static progress dialog is shown from any caller and dismissed
 * on the main thread. There is a lookup of the framework's navigation-bar flag, a helper that
 * draws a bitmap as a circle with a white ring, and one that styles a leading name in coloured
 * bold text.
 */
package com.beldelin.platform.review.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.beldelin.platform.review.widget.ReviewProgressDialog;

public class ScreenUtil {

	/**
	 * Only one dialog is tracked; showing another replaces this reference.
	 */
	private static ReviewProgressDialog progressDialog;

	// 同一时间只显示一个进度框
	public static void showProgressDialog(Context context, String title, String msg) {
		// Dismisses any dialog already open first, so a dialog that was replaced is never left on
		// screen.
		hideProgressDialog();
		progressDialog = new ReviewProgressDialog(context, msg);
		progressDialog.show();
	}

	// 网络线程也会调用，关闭放到主线程
	public static void hideProgressDialog() {
		final ReviewProgressDialog dialog = progressDialog;
		// The field is cleared at once on the calling thread, so a show right after this call is
		// not dismissed by the posted task.
		progressDialog = null;
		if (dialog == null) {
			return;
		}
		// Dismissing is done on the main thread: directly when already on it, otherwise by
		// posting.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dialog.dismiss();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			});
		}
	}

	public static boolean checkDeviceHasNavigationBar(Context context) {
		Resources res = context.getResources();
		// Looks up the framework's bool resource by name; getIdentifier returns 0 when it is
		// absent, and then the answer is false.
		int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
		return id > 0 && res.getBoolean(id);
	}

	/**
	 * The bitmap cut to a circle, with a white border.
	 */
	public static Drawable createRoundImageWithBorder(Context context, Bitmap bitmap) {
		// Example: a 100x60 bitmap at density 2 gives border 4 px, size 60, a 68x68 output, and
		// center 34.
		int border = DensityUtil.dp2px(context, 2);
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size + 2 * border, size + 2 * border, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		float center = size / 2f + border;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// The white disc has radius center, which is 34 in the example, so the ring left around
		// the image is border pixels wide.
		canvas.drawCircle(center, center, center, paint);

		Paint image = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix m = new Matrix();
		// Centres the bitmap's middle square in the circle. In the example, x shifts by 4 - 20 =
		// -16 and y by 4, which moves the bitmap's centre (50,30) to (34,34).
		m.setTranslate(border - (bitmap.getWidth() - size) / 2f, border - (bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(m);
		image.setShader(shader);
		canvas.drawCircle(center, center, size / 2f, image);
		return new BitmapDrawable(context.getResources(), out);
	}

	/**
	 * name in bold and colour, followed by text.
	 */
	public static CharSequence getSpannableText(String name, String text) {
		SpannableStringBuilder sb = new SpannableStringBuilder(name);
		sb.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Both spans are exclusive at their end, so the text appended next gets neither the bold
		// nor the colour.
		sb.setSpan(new ForegroundColorSpan(Color.parseColor("#3b7dd8")), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(text);
		return sb;
	}
}
