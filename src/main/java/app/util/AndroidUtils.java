/*
 * Static helpers that the app calls to launch other screens and apps through intents, show
 * standard dialogs and toasts, read and write the clipboard, manage files on external storage and
 * make blocking HTTP requests. performAction is the main entry point: it records an analytics
 * statistic and sends an action code to the matching intent helper. Most launch helpers catch
 * exceptions, log them through AppLogger and return a boolean. The HTTP, download and location
 * helpers return null or false on failure. The class keeps no state of its own; the location and
 * connectivity checks read the application context.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.database.Analytics;
import app.contact.CallRecord;
import app.contact.Coordinate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityMap;
import no.prisarix.app1881.activities.ActivityRouteMap;
import no.prisarix.app1881.activities.ActivityVideoView;
import no.prisarix.app1881.activities.ActivityWebView;
import no.prisarix.app1881.app.Application1881;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidUtils
{
  public static String truncate(String s, int maxLength)
  {
    // A null string passes through unchanged. For example, truncate("abcdef", 3) gives "abc", and
    // a string of maxLength characters or fewer is returned as is.
    return (s != null) && (s.length() > maxLength) ? s.substring(0, maxLength) : s;
  }
  
  public static void navigateToLocation(Activity activity, Coordinate coordinate)
  {
    try
    {
      // The navigation URI carries the target as "lat,lon" in the coordinate's own string form.
      // Any failure, including no app that handles the scheme, is only logged, and the method does
      // not report it.
      Uri uri = Uri.parse("google.navigation:q=" + coordinate.getLatitudeString() + "," + coordinate.getLongitudeString());
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      // The NEW_TASK flag makes the navigation app run in its own task, separate from this app's
      // back stack.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(intent);
    }
    catch (Exception ex)
    {
      AppLogger.logException("NavigateTo", ex);
    }
  }
  
  public static boolean openGpsSettings(Activity activity)
  {
    try
    {
      // The return value tells the caller whether the settings screen could be opened;
      // openRouteMapIfReady shows an error dialog when it is false.
      activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
      return true;
    }
    catch (Exception ex)
    {
      AppLogger.logException("OpenGPSSettings", ex);
    }
    return false;
  }
  
  public static boolean performAction(Activity activity, int action, String input, String origin, boolean allowCalling)
  {
    // A null or empty input returns false for every action, and no statistic is recorded.
    if (!TextUtils.isEmpty(input)) {
      switch (action)
      {
      // Each action code records its own statistic number before it launches. An unknown code
      // falls out of the switch and returns false.
      case 0: 
        Analytics.addStatistic(10, origin);
        return sendEmail(activity, null, input, null, null, null);
      case 2: 
        Analytics.addStatistic(6, origin);
        // The statistic is recorded even when allowCalling is false. In that case the method
        // returns false and callPhone is never reached.
        return (allowCalling) && (callPhone(activity, input));
      case 1: 
        Analytics.addStatistic(7, origin);
        return sendSms(activity, input);
      case 3: 
        Analytics.addStatistic(11, origin);
        return openUrl(activity, input, -1, false);
      case 4: 
        Analytics.addStatistic(13, origin);
        return shareText(activity, R.string.capShareInformation, input);
      case 5: 
        Analytics.addStatistic(14, origin);
        return openVideo(activity, input);
      // Codes 6 to 9 open the input as an external URL, like code 3, but record no statistic.
      case 6: 
      case 7: 
      case 8: 
      case 9: 
        return openUrl(activity, input, -1, false);
      }
    }
    return false;
  }
  
  private static boolean isExternalStorageAvailable()
  {
    boolean readable = false;
    boolean readWrite = false;
    
    String state = Environment.getExternalStorageState();
    switch (state)
    {
    // Only "mounted" counts as available. "mounted_ro" sets readable but not readWrite, so the
    // result is false because callers need to write.
    case "mounted": 
      readable = true;
      readWrite = true;
      break;
    case "mounted_ro": 
      readable = true;
    }
    return (readable) && (readWrite);
  }
  
  private static boolean sendEmail(Context context, String title, String to, String subject, String text, String fileName)
  {
    // A null title is passed on to the chooser as is. Unlike sendSms, launch failures are not
    // caught here, so they reach the caller.
    Intent intent = new Intent("android.intent.action.SEND");
    if (to != null) {
      intent.putExtra("android.intent.extra.EMAIL", new String[] { to });
    }
    intent.putExtra("android.intent.extra.SUBJECT", subject);
    intent.putExtra("android.intent.extra.TEXT", text);
    if (fileName != null)
    {
      intent.putExtra("android.intent.extra.STREAM", Uri.parse("file://" + fileName));
      intent.setType("text/csv");
    }
    else
    {
      intent.setType("plain/text");
    }
    context.startActivity(Intent.createChooser(intent, title));
    return true;
  }
  
  public static boolean sendSms(Context context, String destinationAddress)
  {
    try
    {
      // VIEW on an "sms:" URI opens the messaging app with the recipient filled in. The method
      // returns true even if the launch threw and was only logged.
      Intent sendIntent = new Intent("android.intent.action.VIEW");
      sendIntent.setData(Uri.parse("sms:" + destinationAddress));
      context.startActivity(sendIntent);
    }
    catch (Exception ex)
    {
      AppLogger.logException("SendSMS", ex);
    }
    return true;
  }
  
  public static void setClipboardText(Activity activity, String label, String text)
  {
    try
    {
      // API 11 and later use android.content.ClipboardManager with labelled ClipData. Older
      // versions fall back to the text-only android.text.ClipboardManager.
      if (getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
        setClipboardTextApi11(activity, label, text);
      } else {
        setClipboardTextLegacy(activity, text);
      }
    }
    catch (Exception ex)
    {
      AppLogger.logException("SetClipboardText", ex);
    }
  }
  
  @SuppressLint({"NewApi"})
  private static void setClipboardTextApi11(Activity activity, String label, String text)
  {
    ClipboardManager clipboard = (ClipboardManager)activity.getSystemService("clipboard");
    if (clipboard == null) {
      return;
    }
    ClipData clipData = ClipData.newPlainText(label, text);
    
    clipboard.setPrimaryClip(clipData);
  }
  
  private static void setClipboardTextLegacy(Activity activity, String text)
  {
    android.text.ClipboardManager clipboard = (android.text.ClipboardManager)activity.getSystemService("clipboard");
    if (clipboard == null) {
      return;
    }
    clipboard.setText(text);
  }
  
  public static void setTextOrHide(TextView textView, String text)
  {
    if (textView == null) {
      return;
    }
    int visibility = View.GONE;
    // Null or empty text hides the view with GONE and leaves its previous text in place. It does
    // not clear it.
    if (!TextUtils.isEmpty(text))
    {
      textView.setText(text);
      visibility = View.VISIBLE;
    }
    textView.setVisibility(visibility);
  }
  
  public static void setBackgroundKeepPadding(View v, int resid)
  {
    // setBackgroundResource can replace the view's padding with the drawable's own padding, so the
    // four values are saved first and restored afterwards.
    int topPad = v.getPaddingTop();
    int bottomPad = v.getPaddingBottom();
    int leftPad = v.getPaddingLeft();
    int rightPad = v.getPaddingRight();
    v.setBackgroundResource(resid);
    v.setPadding(leftPad, topPad, rightPad, bottomPad);
  }
  
  public static void shareTextResource(Activity activity, int title, int text)
  {
    // Both title and text are string resource ids, resolved against the activity's resources.
    shareText(activity, title, activity.getResources().getText(text).toString());
  }
  
  public static boolean shareText(Activity activity, int title, String text)
  {
    Intent intent = new Intent();
    intent.setAction("android.intent.action.SEND");
    intent.putExtra("android.intent.extra.TEXT", text);
    intent.setType("text/plain");
    // The chooser lets the user pick any app that accepts plain-text SEND intents. The title
    // resource is resolved to a string for the chooser heading.
    activity.startActivity(Intent.createChooser(intent, activity.getResources().getText(title).toString()));
    return true;
  }
  
  public static void openMapForItem(FragmentActivity activity, CallRecord item)
  {
    Intent intent = new Intent();
    intent.setClass(activity, ActivityMap.class);
    // The map screen is started in mode 3 with the call record attached; openMap uses mode 1 and
    // attaches no record.
    intent.putExtra("act", 3);
    intent.putExtra("aci", item);
    activity.startActivity(intent);
  }
  
  public static void openMap(Activity activity)
  {
    Intent intent = new Intent();
    intent.setClass(activity, ActivityMap.class);
    intent.putExtra("act", 1);
    activity.startActivity(intent);
  }
  
  public static void showErrorDialog(Context c, int messageResid, boolean showOK)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(c);
    builder.setTitle(R.string.capErrorWin);
    builder.setMessage(messageResid);
    builder.setIcon(R.drawable.ic_error);
    // When showOK is false the dialog has no button, so the user can only dismiss it by
    // cancelling.
    if (showOK) {
      builder.setPositiveButton(R.string.btnOK, null);
    }
    builder.show();
  }
  
  public static void showInfoDialog(Context c, int messageResid)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(c);
    builder.setTitle(R.string.capInfoWin);
    builder.setMessage(messageResid);
    builder.setIcon(R.drawable.ic_info);
    builder.setPositiveButton(R.string.btnOK, null);
    builder.show();
  }
  
  public static void showDialog(Context c, int iconResId, String subject, String message)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(c);
    builder.setTitle(subject);
    builder.setMessage(message);
    builder.setIcon(iconResId);
    builder.setPositiveButton(R.string.btnOK, null);
    builder.show();
  }
  
  public static void showInfoMessage(Context c, String message)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(c);
    builder.setTitle(R.string.capInfoWin);
    builder.setMessage(message);
    builder.setIcon(R.drawable.ic_info);
    builder.setPositiveButton(R.string.btnOK, null);
    builder.show();
  }
  
  private static void openRouteMap(Activity activity, Coordinate target, String targetName)
  {
    Intent intent = new Intent();
    intent.setClass(activity, ActivityRouteMap.class);
    // Longitude and latitude are passed as two separate extras, together with the display name of
    // the destination.
    intent.putExtra("stlo", target.getLongitude());
    intent.putExtra("stla", target.getLatitude());
    intent.putExtra("dsc", targetName);
    activity.startActivity(intent);
  }
  
  public static void openRouteMapIfReady(Application1881 appContext, Activity activity, Coordinate target, String targetName, String stat)
  {
    boolean isReady = true;
    // The checks run in order, and each one runs only if the ones before it passed, so the user
    // sees at most one dialog. Here, if the fix accuracy is below level 2 and GPS is off, the user
    // is offered the location settings.
    if ((!appContext.hasAccuracyAtLeast((byte)2)) && (!appContext.isGpsEnabled()))
    {
      isReady = false;
      showConfirmDialog(activity, R.string.errNoGPSDisabled, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          if (!AndroidUtils.openGpsSettings(activity)) {
            AndroidUtils.showErrorDialog(activity, R.string.errGPSSettings, true);
          }
        }
      });
    }
    // Even with GPS on, a null target or a location quality below 2 means no route can be drawn,
    // so the user gets the no-fix error.
    if ((isReady) && ((target == null) || (appContext.getLocationQuality() < 2)))
    {
      isReady = false;
      showErrorDialog(activity, R.string.errNoGPSFix, true);
    }
    if (isReady)
    {
      // The network is checked last; a route is opened only if all three checks pass.
      isReady = hasInternetConnection();
      if (!isReady) {
        showErrorDialog(activity, R.string.errNoInternetConnection, true);
      }
    }
    if (isReady)
    {
      // A statistic is recorded only when a route is actually opened and a non-empty stat tag was
      // given.
      if (!TextUtils.isEmpty(stat))
      {
        Analytics.addStatistic(9, stat);
      }
      openRouteMap(activity, target, targetName);
    }
  }
  
  public static void showToast(Context context, int messageResid, boolean longDuration)
  {
    Toast.makeText(context, messageResid, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
  }
  
  public static boolean openUrl(Activity activity, String url, int caption, boolean internal)
  {
    // When internal is true the URL opens in the app's own web view screen with the given caption
    // resource id; performAction passes -1 and false. When it is false, any app that handles VIEW
    // for the URL opens it.
    if (internal)
    {
      Intent intent = new Intent();
      intent.setClass(activity, ActivityWebView.class);
      intent.putExtra("url", url);
      intent.putExtra("cap", caption);
      activity.startActivity(intent);
    }
    else
    {
      try
      {
        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
      }
      catch (Exception ex)
      {
        AppLogger.logException("ShowURLInBrowser", ex);
      }
    }
    // The method returns true on every path, including when the external launch failed and was
    // only logged.
    return true;
  }
  
  private static boolean openVideo(Activity activity, String url)
  {
    Intent intent = new Intent();
    intent.setClass(activity, ActivityVideoView.class);
    intent.putExtra("url", url);
    activity.startActivity(intent);
    return true;
  }
  
  public static ProgressDialog showProgressDialog(Activity activity, int messageId)
  {
    Resources res = activity.getResources();
    // The dialog is shown at once with a fixed search-progress title. The caller keeps the
    // returned instance and must dismiss it.
    return ProgressDialog.show(activity, res.getString(R.string.capSearchProgress), res.getString(messageId));
  }
  
  public static boolean addCalendarEvent(Activity activity, String eventName)
  {
    try
    {
      Intent intent = new Intent("android.intent.action.EDIT");
      // The item type for calendar events together with EDIT opens a new-event editor with the
      // title filled in. If no app can handle it, the user gets an error dialog and the method
      // returns false.
      intent.setType("vnd.android.cursor.item/event");
      intent.putExtra("title", eventName);
      activity.startActivity(intent);
      return true;
    }
    catch (Exception ex)
    {
      AppLogger.logException("AddCalenderItem", ex);
      showErrorDialog(activity, R.string.errCalendar, true);
    }
    return false;
  }
  
  static String encodeUri(String s)
  {
    return Uri.encode(s);
  }
  
  public static void addMenuItems(Context context, ContextMenu menu, int namesResId, int idsResId, int[] exclude)
  {
    Resources res = context.getResources();
    if (res != null)
    {
      boolean show = true;
      // names and ids are parallel string arrays: ids[i] must parse as an integer and exists for
      // each name. Otherwise parseInt or the index throws.
      String[] names = res.getStringArray(namesResId);
      String[] ids = res.getStringArray(idsResId);
      int size = names.length;
      for (int i = 0; i < size; i++)
      {
        int id = Integer.parseInt(ids[i]);
        show = true;
        if (exclude != null) {
          // Any id found in exclude is skipped. For example, exclude {3} leaves out the entry
          // whose id is "3", and the others keep their array position i as their menu order.
          for (int idx : exclude) {
            if (id == idx)
            {
              show = false;
              break;
            }
          }
        }
        if (show) {
          menu.add(0, id, i, names[i]);
        }
      }
    }
  }
  
  public static void openSmsThread(FragmentActivity activity, long threadId, String subject, String content)
  {
    boolean result = false;
    // A negative threadId means there is no conversation to open. Then, as when the launch fails,
    // the subject and content are shown in a dialog instead.
    if (threadId >= 0L) {
      try
      {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("content://mms-sms/conversations/" + threadId));
        activity.startActivity(intent);
        result = true;
      }
      catch (Exception ex)
      {
        AppLogger.logException("ViewSMSThread", ex);
      }
    }
    if (!result) {
      showDialog(activity, R.drawable.ic_sms, subject, content);
    }
  }
  
  public static boolean callPhone(Activity activity, String phone)
  {
    if (phone != null) {
      try
      {
        // DIAL only opens the dialer with the number filled in; the user still has to place the
        // call.
        Intent intent = new Intent("android.intent.action.DIAL");
        // For example, "912 34 567" loses its spaces and becomes "91234567", which is eight
        // digits, so the URI is "tel:+4791234567". A number that already has a prefix keeps its
        // length and passes through unchanged.
        String number = phone.replaceAll(" ", "");
        // Eight-digit numbers are local and get the Norwegian country code
        number = "tel:" + (number.length() == 8 ? "+47" + number : number);
        intent.setData(Uri.parse(number));
        activity.startActivity(intent);
        return true;
      }
      catch (Exception ex)
      {
        AppLogger.logException("CallPhoneNo", ex);
      }
    }
    return false;
  }
  
  public static void showConfirmDialog(Context context, int messageResId, DialogInterface.OnClickListener listener)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(R.string.capConfirm);
    builder.setMessage(messageResId);
    builder.setIcon(R.drawable.ic_info);
    // The listener runs only when the user presses OK; Cancel just dismisses the dialog.
    builder.setPositiveButton(R.string.btnOK, listener);
    builder.setNegativeButton(R.string.btnCancel, null);
    
    builder.show();
  }
  
  public static boolean createDirectory(String directory, boolean hideFromMediaStorage)
  {
    boolean result = false;
    try
    {
      // Returns false without touching the file system when external storage is not mounted
      // read-write.
      if (isExternalStorageAvailable())
      {
        File dir = new File(directory);
        result = dir.exists();
        // created is true when the directory did not exist at the start. Only then is a .nomedia
        // marker written, so an existing directory keeps its contents as they are.
        boolean created = !result;
        if (!result) {
          result = dir.mkdir();
        }
        if (result)
        {
          dir = new File(directory);
          result = dir.exists();
          if (!result)
          {
            result = dir.mkdir();
          }
          if ((result) && (created) && (hideFromMediaStorage))
          {
            File nomedia = new File(directory + "/.nomedia");
            // When the marker is written the result is that of createNewFile, so the method
            // returns false if the marker already exists or cannot be created.
            result = nomedia.createNewFile();
          }
        }
      }
    }
    catch (Exception ex)
    {
      AppLogger.logException("CreateDirectory", ex);
      result = false;
    }
    return result;
  }
  
  public static boolean deleteRecursively(String resourceName)
  {
    File fileOrDirectory = new File(resourceName);
    if (fileOrDirectory.isDirectory())
    {
      // Only direct children are deleted and their results are ignored. A child that is itself a
      // non-empty directory survives, and then the final delete of the parent returns false.
      File[] list = fileOrDirectory.listFiles();
      if (list != null) {
        for (File child : list) {
          child.delete();
        }
      }
    }
    return fileOrDirectory.delete();
  }
  
  public static boolean downloadFile(String fileUrl, File file)
  {
    try
    {
      URL myFileUrl = new URL(fileUrl);
      URLConnection conn = myFileUrl.openConnection();
      InputStream is = conn.getInputStream();
      BufferedInputStream bis = new BufferedInputStream(is);
      // The whole response is collected in memory before the file is opened. A download that fails
      // part way through therefore never creates or truncates the target file. 50 is only the
      // starting capacity; the buffer grows as needed.
      ByteArrayBuffer baf = new ByteArrayBuffer(50);
      int current = 0;
      try {
        while ((current = bis.read()) != -1) {
          baf.append((byte)current);
        }
      } finally {
        bis.close();
      }
      FileOutputStream fos = new FileOutputStream(file);
      try {
        fos.write(baf.toByteArray());
      } finally {
        fos.close();
      }
      return true;
    }
    catch (IOException ex)
    {
      AppLogger.logException("DownloadFile: ", ex);
    }
    return false;
  }
  
  public static Bitmap downloadImage(String url)
  {
    try
    {
      URLConnection connection = new URL(url).openConnection();
      InputStream inputStream = connection.getInputStream();
      try {
        // decodeStream returns null for data it cannot decode. That null reaches the caller just
        // as it does for a failed connection.
        return BitmapFactory.decodeStream(inputStream);
      } finally {
        inputStream.close();
      }
    }
    catch (Exception ex)
    {
      AppLogger.logException("DownloadImage", ex);
    }
    return null;
  }
  
  public static int getSdkVersion()
  {
    return Build.VERSION.SDK_INT;
  }
  
  public static String getClipboardText(Activity activity)
  {
    try
    {
      if (getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
        return getClipboardTextApi11Value(activity);
      }
      return getClipboardTextLegacyValue(activity);
    }
    catch (Exception ex)
    {
      AppLogger.logException("GetClipboardText", ex);
    }
    return null;
  }
  
  public static String getManufacturer()
  {
    return Build.MANUFACTURER;
  }
  
  public static String getModel()
  {
    return Build.MODEL;
  }
  
  @SuppressLint({"NewApi"})
  private static Point getDisplaySize(Activity activity)
  {
    Display display = activity.getWindowManager().getDefaultDisplay();
    // getSize exists from API 13 on. Older versions read width and height from the Display
    // directly.
    if (getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB_MR2)
    {
      Point size = new Point();
      display.getSize(size);
      return size;
    }
    return new Point(display.getWidth(), display.getHeight());
  }
  
  @SuppressLint({"NewApi"})
  private static String getClipboardTextApi11Value(Activity activity)
  {
    String result = null;
    ClipboardManager clipboard = (ClipboardManager)activity.getSystemService("clipboard");
    if (clipboard != null)
    {
      ClipData clip = clipboard.getPrimaryClip();
      // Only the first item of the primary clip is read, and only as text. A clip with no text in
      // that item gives null.
      if ((clip != null) && (clip.getItemCount() > 0))
      {
        ClipData.Item item = clip.getItemAt(0);
        CharSequence s = item.getText();
        if (s != null) {
          result = s.toString();
        }
      }
    }
    return result;
  }
  
  static Coordinate getLastKnownLocation()
  {
    Context app = Application1881.getAppContext();
    if (app != null)
    {
      LocationManager locationManager = (LocationManager)app.getSystemService("location");
      Location last = null;
      List<String> providers = locationManager.getProviders(true);
      // Enabled providers are tried from the last to the first, and the first one that has a
      // cached fix wins. It is not necessarily the most accurate or the newest.
      for (int i = providers.size() - 1; i >= 0; i--)
      {
        last = locationManager.getLastKnownLocation(providers.get(i));
        if (last != null) {
          break;
        }
      }
      // A fix that reports no accuracy is ignored, so the method returns null instead of a
      // coordinate of unknown quality.
      if ((last != null) && (last.hasAccuracy())) {
        return new Coordinate(last.getLatitude(), last.getLongitude());
      }
    }
    return null;
  }
  
  private static Locale getNorwegianLocale()
  {
    return new Locale("no_NO");
  }
  
  public static String getJsonStringOrNull(JSONObject json, String key)
    throws JSONException
  {
    String result = null;
    // org.json's isNull is true both for a missing key and for a JSON null. Those two cases and an
    // empty string all give null, so callers only need to test for null.
    if (!json.isNull(key))
    {
      result = json.getString(key);
      if (result.length() == 0) {
        result = null;
      }
    }
    return result;
  }
  
  public static String getPhoneId()
  {
    try
    {
      Context context = Application1881.getAppContext();
      // Reads the per-device ANDROID_ID from the secure settings. The method returns null if the
      // application context is missing or the lookup throws.
      return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }
    catch (Exception ex)
    {
      AppLogger.logException("GetPhoneId", ex);
    }
    return null;
  }
  
  private static String getClipboardTextLegacyValue(Activity activity)
  {
    android.text.ClipboardManager clipboard = (android.text.ClipboardManager)activity.getSystemService("clipboard");
    if ((clipboard != null) && (clipboard.hasText())) {
      return clipboard.getText().toString();
    }
    return null;
  }
  
  public static int getDisplayWidth(Activity activity)
  {
    Point size = getDisplaySize(activity);
    return size.x;
  }
  
  public static String getSpeechResult(Intent data)
  {
    // Recognisers usually put their best guess first, so only the first match is used. No results
    // give "".
    ArrayList<String> matches = data.getStringArrayListExtra("android.speech.extra.RESULTS");
    String result = "";
    if (matches != null)
    {
      if (matches.size() > 0) {
        result = matches.get(0);
      }
      if (result.length() > 0) {
        // Only the first character is upper-cased, using the Norwegian locale. For example, "hei
        // der" becomes "Hei der".
        result = result.substring(0, 1).toUpperCase(getNorwegianLocale()) + result.substring(1);
      }
    }
    return result;
  }
  
  public static String httpGetString(URI url)
  {
    String response = null;
    try
    {
      // A relative URI cannot be opened, so it gives null without any request. Null also comes
      // back for every network or read failure.
      if (url.isAbsolute())
      {
        URL urlToRequest = url.toURL();
        HttpURLConnection conn = (HttpURLConnection)urlToRequest.openConnection();
        try
        {
          // Only the connect timeout is set, at 10 seconds. The read waits as long as the
          // connection's default allows.
          conn.setConnectTimeout(10000);
          InputStream responseBody = conn.getInputStream();
          response = streamToString(new BufferedInputStream(responseBody));
        }
        finally
        {
          // disconnect runs even when reading throws, so the connection is released before the
          // exception is logged.
          conn.disconnect();
        }
      }
    }
    catch (Exception ex)
    {
      AppLogger.logException("HTTPGetDataToString", ex);
    }
    return response;
  }
  
  public static String httpPostString(URI url, String postData, String contentType)
  {
    String response = null;
    try
    {
      if (url.isAbsolute())
      {
        URL urlToRequest = url.toURL();
        HttpURLConnection conn = (HttpURLConnection)urlToRequest.openConnection();
        try
        {
          conn.setConnectTimeout(10000);
          if (contentType != null) {
            conn.setRequestProperty("Content-Type", contentType);
          }
          if (postData != null)
          {
            // Fixed-length streaming needs the exact byte count, not the character count. For
            // example, "abø" is 3 characters but 4 UTF-8 bytes.
            byte[] postBytes = postData.getBytes(StandardCharsets.UTF_8);
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(postBytes.length);
            OutputStream out = new BufferedOutputStream(conn.getOutputStream());
            out.write(postBytes);
            // Closing the output stream sends the body. Only after that does getInputStream read
            // the server's reply.
            out.close();
          }
          InputStream responseBody = conn.getInputStream();
          response = streamToString(new BufferedInputStream(responseBody));
        }
        finally
        {
          conn.disconnect();
        }
      }
    }
    catch (Exception ex)
    {
      AppLogger.logException("HTTPPostDataToString", ex);
    }
    return response;
  }
  
  public static boolean hasInternetConnection()
  {
    Context app = Application1881.getAppContext();
    if (app != null)
    {
      ConnectivityManager cm = (ConnectivityManager)app.getSystemService("connectivity");
      if (cm == null) {
        // When connectivity cannot be checked, because there is no context, no manager or the
        // query throws, the method reports true. Callers then go ahead and let the request itself
        // fail.
        return true;
      }
      try
      {
        // Wi-Fi, mobile or Ethernet: any one of them connected is enough.
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isConnected = (wifiInfo != null) && (wifiInfo.getState() == NetworkInfo.State.CONNECTED);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null) {
          isConnected = (isConnected) || (mobileInfo.getState() == NetworkInfo.State.CONNECTED);
        }
        NetworkInfo ethernetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        if (ethernetInfo != null) {
          isConnected = (isConnected) || (ethernetInfo.getState() == NetworkInfo.State.CONNECTED);
        }
        return isConnected;
      }
      catch (Exception ex)
      {
        AppLogger.logException("HaveInternetConnection", ex);
      }
    }
    return true;
  }
  
  public static void hideKeyboard(Activity activity)
  {
    InputMethodManager imm = (InputMethodManager)activity.getSystemService("input_method");
    if (imm != null) {
      // The decor view's window token hides the soft keyboard whichever view in the window has
      // focus.
      imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
  }
  
  private static String streamToString(BufferedInputStream inputStream)
  {
    if (inputStream == null) {
      return null;
    }
    byte[] buffer = new byte[1024];
    try
    {
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      int bytesRead;
      while ((bytesRead = inputStream.read(buffer)) != -1) {
        bo.write(buffer, 0, bytesRead);
      }
      // The bytes from every 1024-byte chunk are decoded together at the end. A multi-byte UTF-8
      // character split across two reads is therefore decoded correctly.
      return bo.toString("UTF-8");
    }
    catch (Exception ex)
    {
      AppLogger.logException("InputStreamToString", ex);
    }
    return null;
  }
}
