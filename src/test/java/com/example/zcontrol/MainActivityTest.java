/*
 * Tests MainActivity under Robolectric, with the MockWebServer rule acting as the device whose
 * parts the activity checks over HTTP. Start.launch points the activity's three URLs at the
 * server, and Start.connect taps Connect and collects every status line shown. Each test queues
 * responses in the order the activity sends its HEAD requests, then checks the status lines,
 * toasts, request counts and which of the connect screen or WebView is visible. pingUrl and the
 * WebViewClient's error handling are exercised directly.
 */
package com.example.zcontrol;

import static com.example.zcontrol.MainActivity.NetworkUtils.pingUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Proxy;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** One test a job of MainActivity, with MockWebServer as the device. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
  /**
   * As a JUnit rule the server starts before each test and shuts down after it, so every test
   * begins with an empty response queue and a request count of zero.
   */
  @Rule
  public final MockWebServer device = new MockWebServer();

  private MainActivity launch()
  {
    // No trailing slash is added, because Start.launch replaces only the scheme and authority and
    // keeps each URL's own path.
    return Start.launch("http://" + device.getHostName() + ":" + device.getPort());
  }

  /** The connect screen is the status line, the button, the title and its card. */
  private static void assertScreen(MainActivity activity, int connectScreen, int webView)
  {
    // The four connect-screen views always share one visibility and the WebView takes the other,
    // so callers pass a VISIBLE/INVISIBLE pair.
    for (View view : new View[] {activity.statusText, activity.connectButton, activity.titleText, activity.greenCard})
      assertEquals(connectScreen, view.getVisibility());
    assertEquals(webView, activity.webView.getVisibility());
  }

  @Test
  public void launchShowsConnectScreenAndSetsUpHiddenWebView()
  {
    MainActivity activity = launch();
    // The intent comes from the package manager's launch intent, so this checks that MainActivity
    // is the launcher entry.
    assertTrue(activity.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
    assertEquals("ZControl", activity.titleText.getText().toString());
    assertScreen(activity, View.VISIBLE, View.INVISIBLE);
    WebSettings settings = activity.webView.getSettings();
    assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
    assertTrue(settings.getUseWideViewPort() && settings.getLoadWithOverviewMode());
    assertTrue(settings.supportZoom() && settings.getBuiltInZoomControls() && !settings.getDisplayZoomControls());
    assertEquals("utf-8", settings.getDefaultTextEncodingName());
  }

  /** Taps Connect with all three parts of the device up. */
  private MainActivity connectAllUp() throws Exception
  {
    // An empty MockResponse answers 200, one for each of the three HEAD checks.
    for (int i = 0; i < 3; i++)
      device.enqueue(new MockResponse());
    MainActivity activity = launch();
    assertEquals(List.of("UCM is up", "Node-RED is up", "Dashboard is up"), Start.connect(activity));
    return activity;
  }

  @Test
  public void connectChecksEachPartInTurnThenShowsDashboard() throws Exception
  {
    MainActivity activity = connectAllUp();
    // takeRequest returns requests in the order they arrived, so this checks both the order of the
    // checks and the paths kept by launch.
    for (String path : new String[] {"/", "/u-os-app-node-red-host/red/", "/u-os-app-node-red-host/red/dashboard/status"})
    {
      RecordedRequest request = device.takeRequest();
      assertEquals("HEAD " + path, request.getMethod() + " " + request.getPath());
    }
    // dashboardUrl was rewritten by launch, so this proves the WebView loaded the server's
    // dashboard.
    assertEquals(activity.dashboardUrl, shadowOf(activity.webView).getLastLoadedUrl());
    assertScreen(activity, View.INVISIBLE, View.VISIBLE);
  }

  @Test
  public void connectStopsAtFirstPartDown() throws Exception
  {
    String[] parts = {"UCM", "Node-RED", "Dashboard"};
    // For down = 1 the queue holds one 200 then a 503: Node-RED is the last status and two
    // requests reach the server. Each pass uses its queue up exactly, so nothing carries into the
    // next pass.
    for (int down = 0; down < parts.length; down++)
    {
      for (int i = 0; i < down; i++)
        device.enqueue(new MockResponse());
      device.enqueue(new MockResponse().setResponseCode(503));
      // The server is shared across passes, so requests are counted from this point on.
      int before = device.getRequestCount();
      MainActivity activity = launch();
      List<String> seen = Start.connect(activity);
      assertEquals(parts[down] + " is down", seen.get(seen.size() - 1));
      assertEquals(parts[down] + " is down", ShadowToast.getTextOfLatestToast());
      assertEquals(down + 1, device.getRequestCount() - before);
      assertScreen(activity, View.VISIBLE, View.INVISIBLE);
    }
  }

  /** The request for a resource that failed: its URL, whether it is the main page, and false for its other members. */
  private static WebResourceRequest failed(String url, boolean mainFrame)
  {
    // The handler answers by method name: getUrl gives the parsed URL, isForMainFrame gives
    // mainFrame, and any other call gets false.
    return (WebResourceRequest) Proxy.newProxyInstance(MainActivityTest.class.getClassLoader(),
        new Class<?>[] {WebResourceRequest.class},
        (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : method.getName().equals("isForMainFrame") && mainFrame);
  }

  @Test
  public void dashboardErrorReturnsToConnectScreen() throws Exception
  {
    MainActivity activity = connectAllUp();
    // A one-element array lets the anonymous WebView record the call while the captured variable
    // stays effectively final.
    boolean[] stopped = {false};
    WebView view = new WebView(activity) {
      @Override
      public void stopLoading()
      {
        stopped[0] = true;
      }
    };
    WebResourceError error = new WebResourceError() {
      @Override
      public int getErrorCode()
      {
        return WebViewClient.ERROR_HOST_LOOKUP;
      }

      @Override
      public CharSequence getDescription()
      {
        return "net::ERR_NAME_NOT_RESOLVED";
      }
    };
    // The client is the one the activity installed, so calling it stands in for a real load
    // failure.
    WebViewClient client = shadowOf(activity.webView).getWebViewClient();
    // A failed script of the dashboard leaves the dashboard shown.
    client.onReceivedError(view, failed(activity.dashboardUrl + "/app.js", false), error);
    assertScreen(activity, View.INVISIBLE, View.VISIBLE);
    assertFalse(stopped[0]);
    // Only a main-frame failure shows the error's description, restores the connect screen and
    // stops loading the view.
    client.onReceivedError(view, failed(activity.dashboardUrl, true), error);
    assertEquals("Error: net::ERR_NAME_NOT_RESOLVED", activity.statusText.getText().toString());
    assertScreen(activity, View.VISIBLE, View.INVISIBLE);
    assertTrue(stopped[0]);
  }

  @Test
  public void pingUrlIsTrueOnlyOnFinal2xx() throws Exception
  {
    device.enqueue(new MockResponse().setResponseCode(204));
    // The client follows the redirect and takes the next queued 200, so this counts as up.
    device.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/moved"));
    device.enqueue(new MockResponse());
    device.enqueue(new MockResponse().setResponseCode(404));
    String url = device.url("/").toString();
    assertTrue(pingUrl(url));
    assertTrue(pingUrl(url));
    assertFalse(pingUrl(url));
    // With the server shut down the connection fails, and pingUrl returns false instead of
    // throwing.
    device.shutdown();
    assertFalse(pingUrl(url));
    assertThrows(IllegalArgumentException.class, () -> pingUrl("not a url"));
  }
}
