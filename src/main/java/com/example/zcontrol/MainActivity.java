/*
 * Checks three web endpoints one after another when the user taps connect, and if all three
 * respond it swaps the landing screen for a full-screen WebView showing the dashboard. Each check
 * runs the blocking request in an AsyncTask's background step, and its onPostExecute, back on the
 * UI thread, either starts the next check or reports the failure in the status text and a toast.
 * That fixed order is the host, then the Node-RED editor path, then the dashboard page. The
 * WebViewClient reverses the swap if the dashboard's main page later fails to load.
 */
package com.example.zcontrol;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends AppCompatActivity
{
  Button connectButton;
  TextView statusText;
  TextView titleText;
  CardView greenCard;
  WebView webView;
  OkHttpClient okClient = new OkHttpClient();
  boolean routerUp = false;
  boolean ucmUp = false;
  boolean nodeRedUp = false;
  String routerAddr = "https://203.0.113.110";
  String ucmUrl = "http://203.0.113.101/";
  String nodeRedUrl = "http://203.0.113.101/u-os-app-node-red-host/red/";
  String dashboardUrl = "http://203.0.113.101/u-os-app-node-red-host/red/dashboard/status";

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    EdgeToEdge.enable(this);
    setContentView(R.layout.activity_main);
    // Pads the root view by the system bar insets so content is not drawn under the status and
    // navigation bars once edge-to-edge is enabled; the insets are returned unconsumed so they
    // still reach child views.
    ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
      Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
      v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
      return insets;
    });

    connectButton = findViewById(R.id.connect_button);
    statusText = findViewById(R.id.connection_status_text);
    titleText = findViewById(R.id.greenbrozText);
    greenCard = findViewById(R.id.mainCard);
    webView = findViewById(R.id.primaryWebView);
    WebSettings webSettings = webView.getSettings();
    // Enable JavaScript (often required for web content)
    webSettings.setJavaScriptEnabled(true);
    // Allows loaded pages to use localStorage and sessionStorage.
    webSettings.setDomStorageEnabled(true);

    // Format viewport.
    webSettings.setLoadWithOverviewMode(true);
    // Together with overview mode, the page is laid out at its own viewport width and then zoomed
    // out to fit the screen.
    webSettings.setUseWideViewPort(true);
    // enable zooming.
    webSettings.setBuiltInZoomControls(true);
    // Pinch zoom stays available, but the on-screen zoom buttons are hidden.
    webSettings.setDisplayZoomControls(false);
    webSettings.setSupportZoom(true);
    // Standard text encoding.
    webSettings.setDefaultTextEncodingName("utf-8");
    // Set the WebViewClient so links open within the app
    webView.setWebViewClient(new WebViewClient(){
      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
      {
        super.onReceivedError(view, request, error);
        Log.e("WebView Listener", "Error: " + error.getDescription() + " URL: " + request.getUrl());
        // This callback reports errors for any resource; only a failed main page returns the user
        // to the connect screen.
        if(!request.isForMainFrame())
        {
          return;
        }
        // Restores the connect screen by undoing exactly the visibility changes made on dashboard
        // success, and shows the error description in the status text.
        webView.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(String.format("Error: %s", error.getDescription()));
        connectButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        greenCard.setVisibility(View.VISIBLE);
        view.stopLoading();
      }

      @Override
      public void onPageFinished(WebView view, String url)
      {
        super.onPageFinished(view, url);
        Log.e("WebView Listener", "Page finished loading: " + url);
      }
    });

    // Set up connect button to check if UCM is up, then Node-RED,
    // then Node-RED dashboard before opening the Node-RED webview.
    connectButton.setOnClickListener(v -> {
      // Check if UCM is up
      new CheckUcmTask().execute(ucmUrl);
    });
  }


  /**
   * First step of the chain; the request runs in doInBackground because OkHttp's execute blocks,
   * and network calls on the main thread throw NetworkOnMainThreadException.
   */
  private class CheckUcmTask extends AsyncTask<String, Void, Boolean>
  {
    @Override
    protected Boolean doInBackground(String... urls)
    {
      return NetworkUtils.pingUrl(urls[0]);
    }

    @Override
    protected void onPostExecute(Boolean isUcmUp)
    {
      if(isUcmUp)
      {
        // If UCM is up, check Node-RED
        statusText.setText("UCM is up");
        // Starting the next task only from onPostExecute makes each check depend on the previous
        // one succeeding.
        new CheckNodeRedTask().execute(nodeRedUrl);
      }
      else
      {
        // If UCM is down, show a message
        statusText.setText("UCM is down");
        Toast.makeText(MainActivity.this, "UCM is down", Toast.LENGTH_SHORT).show();
      }
    }
  }

  private class CheckNodeRedTask extends AsyncTask<String, Void, Boolean>
  {
    @Override
    protected Boolean doInBackground(String... urls)
    {
      return NetworkUtils.pingUrl(urls[0]);
    }

    @Override
    protected void onPostExecute(Boolean isNodeRedUp)
    {
      if(isNodeRedUp)
      {
        statusText.setText("Node-RED is up");
        // Check if the dashboard is up
        new CheckDashboardTask().execute(dashboardUrl);
      }
      else
      {
        statusText.setText("Node-RED is down");
        Toast.makeText(MainActivity.this, "Node-RED is down", Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Last step of the chain; only its success changes which views are shown.
   */
  private class CheckDashboardTask extends AsyncTask<String, Void, Boolean>
  {
    @Override
    protected Boolean doInBackground(String... urls)
    {
      return NetworkUtils.pingUrl(urls[0]);
    }

    @Override
    protected void onPostExecute(Boolean isDashboardUp)
    {
      if(isDashboardUp)
      {
        statusText.setText("Dashboard is up");
        // Load the dashboard in the WebView
        webView.loadUrl(dashboardUrl);
        statusText.setVisibility(View.INVISIBLE);
        connectButton.setVisibility(View.INVISIBLE);
        titleText.setVisibility(View.INVISIBLE);
        greenCard.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.VISIBLE);
      }
      else
      {
        statusText.setText("Dashboard is down");
        Toast.makeText(MainActivity.this, "Dashboard is down", Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Static nested class, so it holds no reference to the activity; the single client is shared by
   * every ping and reuses its connection pool.
   */
  public static class NetworkUtils
  {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Sends a HEAD request and returns true only for a 2xx status after OkHttp's default redirect
     * following; any exception during the call, such as an unreachable host or a timeout, yields
     * false.
     */
    public static boolean pingUrl(String url)
    {
      Request request = new Request.Builder()
                .url(url)
                .head()  // Only fetch headers to reduce data transfer
                .build();
      // try-with-resources closes the response so its connection is released back to the pool.
      try (Response response = client.newCall(request).execute())
      {
        return response.isSuccessful();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return false;
      }
    }
  }
}
