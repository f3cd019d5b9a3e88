package com.rallador.assistant.app;

import com.rallador.server.StubServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs a test against the app as it starts (its own AppContext) and the server replacement:
 * the server starts on 127.0.0.1 before the app reads server.url, and each test begins with the
 * server's seed state, no cached replies and no news list marked to refresh. The server's
 * classes (and Gson, in which its state is held) are shared with the test, so a test reads and
 * sets its state directly.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		StubServer.startForTests();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Sandboxes are told apart by the classes not acquired (not by the packages), so StubServer is
		// named too: a plain Robolectric test's sandbox, with a server of its own, is never reused here.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.rallador.server").doNotAcquirePackage("com.google.gson")
				.doNotAcquireClass(StubServer.class).build();
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		StubServer.startForTests().reset();
		// The replies the xUtils stand-in keeps for GET requests (as a process does for a minute) are
		// forgotten too, so no test sees another's server state.
		Field cache = sandbox.getRobolectricClassLoader().loadClass("com.lidroid.xutils.http.HttpHandler")
				.getDeclaredField("CACHE");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		super.beforeTest(sandbox, method, bootstrappedMethod);
		// As at a process start, no news list is marked to refresh on return (a test that ends on
		// an article after a favourite or a comment leaves it marked in the shared class).
		Class<?> news = sandbox.getRobolectricClassLoader()
				.loadClass("com.rallador.assistant.app.information.NewsFragment");
		news.getField("ISREFRESH").setBoolean(null, false);
		news.getField("REFRESH_TITLE").set(null, "");
	}

	/** The running server replacement. */
	public static StubServer server() {
		return StubServer.startForTests();
	}

	/**
	 * Runs the main looper until the condition holds (the replies of background calls are posted
	 * to it), failing after thirty seconds (a loaded machine answers slowly).
	 */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 30 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
