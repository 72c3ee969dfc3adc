package com.ai3.Caculator.Xiaoli;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

/**
 * What the start command and the tests share: the stand-in ad server at the address of the app's
 * setting, waiting for background work, and the texts that a screen shows.
 */
public final class AppRun {

	private static AdServer server;

	/** Started once for the test JVM. */
	public static synchronized AdServer server() throws Exception {
		if (server == null) {
			String address = RuntimeEnvironment.getApplication().getPackageManager()
					.getApplicationInfo("com.hello.ai3.caculator", PackageManager.GET_META_DATA).metaData
					.getString("LANDARA_SERVER");
			server = new AdServer(address, new File("stubs/adserver/data"));
		}
		server.ranges = true;
		return server;
	}

	/**
	 * A server on a free local port, without ranges, that answers its requests in turn on its own
	 * thread; the last answer repeats.
	 */
	public static HttpServer serve(final int[] statuses, final byte[][] bodies) throws IOException {
		final AtomicInteger count = new AtomicInteger();
		HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		local.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				int i = Math.min(count.getAndIncrement(), statuses.length - 1);
				try {
					exchange.sendResponseHeaders(statuses[i], bodies[i].length);
					exchange.getResponseBody().write(bodies[i]);
				} catch (IOException e) {
					// the client read only the headers
				}
				exchange.close();
			}
		});
		local.start();
		return local;
	}

	/** Makes the packages count as installed. */
	public static void install(String... packages) {
		for (String name : packages) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static <T> T idleUntil(Callable<T> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = condition.call();
			if (result != null && !Boolean.FALSE.equals(result))
				return result;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** The views of a type under root, in tree order. */
	public static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(all(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** The non-empty texts of the views under root, in tree order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		for (TextView view : all(root, TextView.class))
			if (view.getText().length() > 0)
				texts.add(view.getText().toString());
		return texts;
	}
}
