/*
 * Tests the app's network paths end to end. Each test starts an HttpServer on a free local port;
 * it serves the byte arrays in files by path, answers 404 for everything else and counts requests
 * per path. The test then points the home screen's JSON at the server and launches the app. The
 * tests check rows read from a dataURL and cached, the error alert on failure, refresh, header and
 * row images fetched by URL, and that leaving a screen does not wait for a pending header
 * download.
 */
package com.garvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.MenuItem;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Downloads through the launched app, from a server that each test opens on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

	HttpServer server;
	/**
	 * Concurrent maps, because the server answers on its own threads while the test thread writes
	 * and reads them.
	 */
	Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	Map<String, Integer> requests = new ConcurrentHashMap<String, Integer>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which url reads back.
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		this.server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			this.requests.merge(path, 1, Integer::sum);
			byte[] body = this.files.get(path);
			// A length of -1 sends no body, so a missing path gets an empty 404.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if(body != null){
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		this.server.start();
	}

	@After
	public void stopServer(){
		this.server.stop(0);
	}

	String url(String path){
		return "http://127.0.0.1:" + this.server.getAddress().getPort() + path;
	}

	void serveRows(String path, String... itemIds){
		StringBuilder rows = new StringBuilder();
		for(String itemId : itemIds){
			// serveRows("/r", "a", "b") serves
			// {"childItems":[{"itemId":"a","iconName":"icon_red.png"},{"itemId":"b",...}]}; the
			// comma goes only before the second and later rows.
			rows.append(rows.length() > 0 ? "," : "").append("{\"itemId\":\"" + itemId + "\",\"iconName\":\"icon_red.png\"}");
		}
		this.files.put(path, ("{\"childItems\":[" + rows + "]}").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Same place as BT_fileManager.getCachedFile, so tests can see and plant the app's cached
	 * files.
	 */
	static File cached(String fileName){
		return new File(apps4ems_appDelegate.getApplication().getCacheDir(), fileName);
	}

	@Test
	public void remoteRowsAreSavedAndReadFromTheCacheOnTheNextStart() throws Exception {
		// BT_strings.mergeBTVariablesInString turns [screenId] into home, so the request goes to
		// /rows/home.json.
		JS_rowImageMenuTest.screenJson(0).put("dataURL", url("/rows/[screenId].json"));
		serveRows("/rows/home.json", "remote1", "remote2");
		assertEquals(Arrays.asList("remote1", "remote2"), JS_rowImageMenuTest.rowIds(JS_rowImageMenuTest.start()));
		assertTrue(new String(Files.readAllBytes(cached("home_screenData.txt").toPath())).contains("remote2"));
		// The second start must ignore these new rows: it shows the cached ones and makes no
		// request, which leaves the count at 1.
		serveRows("/rows/home.json", "changed");
		assertEquals(Arrays.asList("remote1", "remote2"), JS_rowImageMenuTest.rowIds(JS_rowImageMenuTest.start()));
		assertEquals(1, (int) this.requests.get("/rows/home.json"));
	}

	@Test
	public void failedDownloadShowsTheErrorAlertAndNoProgress() throws Exception {
		JS_rowImageMenuTest.screenJson(0).put("dataURL", url("/missing.json"));
		BT_activity_host app = AppStart.launch().get();
		assertEquals("Error: There was a problem downloading the data for this screen.", JS_rowImageMenuTest.alert());
		assertNull(AppStart.screen(app).progressDialog);
		// Back closes the alert first. Stopping the server then makes the refresh fail by
		// connection rather than by 404.
		AppStart.apply(app, "back");
		this.server.stop(0);
		AppStart.apply(app, "refresh");
		assertEquals("Error: There was a problem downloading the data for this screen.", JS_rowImageMenuTest.alert());
		assertNull(AppStart.screen(app).progressDialog);
		assertEquals(0, AppStart.screen(app).myListView.getCount());
	}

	@Test
	public void withoutDataURLTheOldCacheIsDeletedAndThereIsNoRefresh() throws Exception {
		// The cache folder may not exist yet in a fresh test, and Files.write does not create
		// parent folders.
		cached("home_screenData.txt").getParentFile().mkdirs();
		Files.write(cached("home_screenData.txt").toPath(), "{\"childItems\":[{\"itemId\":\"stale\"}]}".getBytes(StandardCharsets.UTF_8));
		BT_activity_host app = AppStart.launch().get();
		assertEquals(5, AppStart.screen(app).myListView.getCount());
		assertTrue(!cached("home_screenData.txt").exists());
		// No menu item with id 1 means there is no Refresh entry without a dataURL.
		assertNull(shadowOf(app).getOptionsMenu().findItem(1));
	}

	@Test
	public void refreshDownloadsAgainAndRedrawsTheList() throws Exception {
		JS_rowImageMenuTest.screenJson(0).put("dataURL", url("/rows.json"));
		serveRows("/rows.json", "before");
		BT_activity_host app = AppStart.launch().get();
		MenuItem refresh = shadowOf(app).getOptionsMenu().findItem(1);
		assertEquals("Refresh", refresh.getTitle());
		assertTrue(refresh.getIcon() != null);
		serveRows("/rows.json", "after1", "after2");
		AppStart.apply(app, "refresh");
		assertEquals(Arrays.asList("after1", "after2"), JS_rowImageMenuTest.rowIds(AppStart.screen(app)));
	}

	@Test
	public void headerImageURLIsDownloadedOnceThenTakenFromTheCache() throws Exception {
		JS_rowImageMenuTest.screenJson(0).put("imageURL", url("/header.png")).remove("imageFileName");
		this.files.put("/header.png", Files.readAllBytes(Paths.get("src/main/res/drawable/icon_teal.png")));
		// The second start reads the header from the cache; the request count below shows that no
		// second download was made.
		for(int start = 0; start < 2; start++){
			JS_rowImageMenu screen = JS_rowImageMenuTest.start();
			assertEquals(Color.rgb(20, 150, 150), JS_rowImageMenuTest.colour(screen.headerImageView.getDrawable()));
		}
		assertTrue(cached(BT_strings.getSaveAsFileNameFromURL(url("/header.png"))).exists());
		assertEquals(1, (int) this.requests.get("/header.png"));
	}

	@Test
	public void rowIconURLShowsTheDownloadedImage() throws Exception {
		JSONObject row = JS_rowImageMenuTest.screenJson(0).getJSONArray("childItems").getJSONObject(0);
		row.remove("iconName");
		row.put("iconURL", url("/icon.png"));
		this.files.put("/icon.png", Files.readAllBytes(Paths.get("src/main/res/drawable/icon_teal.png")));
		JS_rowImageMenu screen = JS_rowImageMenuTest.start();
		assertEquals(Color.rgb(20, 150, 150), JS_rowImageMenuTest.colour(JS_rowImageMenuTest.rowImage(screen, 0)));
	}

	@Test
	public void leavingTheScreenDoesNotWaitForTheHeaderImageDownload() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		// A more specific context than /, so only this path waits, up to five seconds or until
		// release counts down.
		this.server.createContext("/slow.png", exchange -> {
			try{release.await(5, TimeUnit.SECONDS);}catch(InterruptedException e){}
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		JS_rowImageMenuTest.screenJson(0).put("imageURL", url("/slow.png")).remove("imageFileName");
		// Builds and idles without AppStart.launch, because its settle would wait for the held
		// header download.
		BT_activity_host app = Robolectric.buildActivity(BT_activity_host.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		JS_rowImageMenu home = AppStart.screen(app);
		home.myListView.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("second", AppStart.screen(app).screenData.getItemId());
		// The home screen's header worker is still blocked on the server while the second screen
		// shows.
		assertTrue(home.downloadHeaderImageWorker.isAlive());
		release.countDown();
		// Lets the worker finish before the server stops, so the thread does not outlive the test.
		AppStart.settle();
	}
}
