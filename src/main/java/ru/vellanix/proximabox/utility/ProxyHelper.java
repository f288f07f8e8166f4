/*
 * Routes media playback through an HTTP proxy by calling a non-public MediaPlayer method through
 * reflection, or sets a process-wide ProxySelector that returns one fixed proxy for every URI. The
 * two reflective methods catch every exception, print it and return false, so callers only learn
 * whether the proxy was applied.
 */
package ru.vellanix.proximabox.utility;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.VideoView;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public final class ProxyHelper {

	private static final String TAG = "ProxyHelper";

	private ProxyHelper() {}

	public static boolean apply(VideoView videoView, String host, int port) {
		try {
			// Reads VideoView's private mMediaPlayer field and hands it on; a missing field or a
			// failed cast is caught below and reported as false.
			Field playerField = VideoView.class.getDeclaredField("mMediaPlayer");
			playerField.setAccessible(true);
			Object player = playerField.get(videoView);

			return apply((MediaPlayer) player, host, port);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	public static boolean apply(MediaPlayer mediaPlayer, String host, int port) {
		try {
			Class<?> proxy = Class.forName("android.net.ProxyProperties");
			Constructor<?> constructor = proxy.getDeclaredConstructor(String.class, int.class, String.class);

			Method updateProxyConfig = MediaPlayer.class.getDeclaredMethod("updateProxyConfig", proxy);
			updateProxyConfig.setAccessible(true);

			// An empty host or a port of 0 or less clears the proxy by passing null instead of
			// building proxy properties.
			if(TextUtils.isEmpty(host) || port <= 0) {
				updateProxyConfig.invoke(mediaPlayer, (Object) null);
			} else {
				Object proxyProperties = constructor.newInstance(host, port, "");
				updateProxyConfig.invoke(mediaPlayer, proxyProperties);
			}

			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean applyAsDefaultProxySelector(String host, int port) {
		// Each call replaces the JVM-wide default selector, so every later connection that
		// consults the default selector, not only media playback, goes through this HTTP proxy.
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
		final List<Proxy> list = Collections.singletonList(proxy);

		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return list;
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});

		return true;
	}
}
