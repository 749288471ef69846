package com.example.zcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric is the Android host that runs MainActivity here. Its name keeps it out of a
 * plain mvn test; the README gives the commands. It taps Connect and prints what the user would see.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
  /** Starts MainActivity from the launcher entry, with the scheme, host and port of its URLs replaced by device's. */
  static MainActivity launch(String device)
  {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class,
        RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.example.zcontrol"))
        .setup().get();
    activity.ucmUrl = activity.ucmUrl.replaceFirst("^\\w+://[^/]+", device);
    activity.nodeRedUrl = activity.nodeRedUrl.replaceFirst("^\\w+://[^/]+", device);
    activity.dashboardUrl = activity.dashboardUrl.replaceFirst("^\\w+://[^/]+", device);
    return activity;
  }

  /** Taps Connect and returns each status line shown, until the checks end (at most 15 s). */
  static List<String> connect(MainActivity activity) throws InterruptedException
  {
    List<String> seen = new ArrayList<>();
    activity.statusText.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s)
      {
        seen.add(s.toString());
      }
    });
    activity.connectButton.performClick();
    String status = "";
    for (int i = 0; i < 300 && !status.endsWith(" down") && !status.equals("Dashboard is up"); i++)
    {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
      status = activity.statusText.getText().toString();
    }
    return seen;
  }

  @Test
  public void run() throws InterruptedException
  {
    MainActivity activity = launch(System.getProperty("device", "http://127.0.0.1:8000"));
    for (String status : connect(activity))
      System.out.println("Status: " + status);
    if (ShadowToast.getTextOfLatestToast() != null)
      System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    System.out.println(activity.webView.getVisibility() == View.VISIBLE
        ? "WebView loaded " + shadowOf(activity.webView).getLastLoadedUrl()
        : "The connect screen still shows");
  }
}
