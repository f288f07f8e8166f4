/*
 * Collects assorted static helpers: package version lookup, rating and image URL formatting,
 * loading images into Fresco views, walking a ContextWrapper chain to an Activity or
 * BackgroundManagerProvider, null-safe equality, bit-flag tests, and turning a stack trace into a
 * string. The methods share no state, and each can be called on its own.
 */
package ru.vellanix.proximabox.utility;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import ru.vellanix.proximabox.ProximaApplication;
import ru.vellanix.proximabox.activityextentions.BackgroundManagerProvider;

public final class Utility {

	public static int getPackageVersion(String packageName) {
		PackageManager pm = ProximaApplication.getInstance().getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// -1 means the package is not installed.
			return -1;
		}
	}

	public static void printStacktraceIfDebugBuild(Throwable throwable) {
	}

	public static String formatRating(float rating) {
		// Locale.US fixes the decimal separator to a point, with one digit after it: 7.46f gives
		// 7.5.
		return String.format(Locale.US, "%.1f", rating);
	}

	public static String configureUrlWithSizes(String result, int width, int height) {
		if (result == null)
			return null;

		// Fills the URL template's placeholders: width 200 and height 100 give w_h and 200x100,
		// while width 200 alone gives w and 200. If neither value is positive, the template comes
		// back unchanged.
		if (width > 0 && height > 0) {
			result = result.replace("_height_or_width_", "w_h");
			result = result.replace("_size_", String.format("%dx%d", width, height));
		} else if (width > 0) {
			result = result.replace("_height_or_width_", "w");
			result = result.replace("_size_", String.valueOf(width));

		} else if (height > 0) {
			result = result.replace("_height_or_width_", "h");
			result = result.replace("_size_", String.valueOf(height));
		}
		return result;
	}

	public static void setImageFromUrl(SimpleDraweeView draweeView, String url) {
		setImageFromUrl(draweeView, url, null, null);
	}

	public static void setImageFromUrl(SimpleDraweeView draweeView, String url,
									   ControllerListener<ImageInfo> controllerListener) {
		setImageFromUrl(draweeView, url, controllerListener, null);
	}

	public static void setImageFromUrl(SimpleDraweeView draweeView, String url,
									   Postprocessor postprocessor) {
		setImageFromUrl(draweeView, url, null, postprocessor);
	}

	public static void setImageFromUrl(SimpleDraweeView draweeView, String url,
									   ControllerListener<ImageInfo> controllerListener,
									   Postprocessor postprocessor) {
		final DraweeController controller;
		// A non-empty URL gets a request built with the optional postprocessor, and the old
		// controller is passed so Fresco can reuse it.
		if (!TextUtils.isEmpty(url)) {
			ImageRequest imageRequest = ImageRequestBuilder
					.newBuilderWithSource(Uri.parse(url))
					.setPostprocessor(postprocessor)
					.build();

			controller = Fresco.newDraweeControllerBuilder()
					.setImageRequest(imageRequest)
					.setOldController(draweeView.getController())
					.setControllerListener(controllerListener)
					.build();
		} else {
			// For an empty or null URL, a controller with no request clears the image; no listener
			// is attached here, so none gets callbacks.
			controller = Fresco.newDraweeControllerBuilder()
					.setImageRequest(null)
					.build();
		}
		draweeView.setController(controller);
	}

	public static Activity getActivity(Context context) {
		// Unwraps base contexts until an Activity is found; a chain that ends in a context that is
		// not a ContextWrapper yields null.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	public static BackgroundManagerProvider getBackgroundManagerProvider(Context context) {
		// Same walk as getActivity, but stops at the first context that implements
		// BackgroundManagerProvider.
		while (context instanceof ContextWrapper) {
			if (context instanceof BackgroundManagerProvider) {
				return (BackgroundManagerProvider) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	public static boolean equalsObjects(Object first, Object second) {
		return first == null ? second == null : first.equals(second);
	}

	public static boolean hasFlag(int flags, int flag) {
		// True only when every bit of flag is set: flags 6 with flag 4 is true, with flag 5 it is
		// false, and a flag of 0 is always true.
		return (flags & flag) == flag;
	}

	public static String printStacktraceToString(Throwable throwable) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintStream ps = null;
		try {
			// Autoflush is on and the stream is closed before the bytes are read, so the buffer
			// holds the whole trace; UTF-8 is always supported, so the catch cannot run in
			// practice.
			ps = new PrintStream(os, true, "UTF-8");
			throwable.printStackTrace(ps);
			ps.flush();
			ps.close();
			return new String(os.toByteArray(), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
	}
}
