/*
 * Logging entry points used across the app. Every method here, whether for info, debug, warning,
 * exception or context, has an empty body, so each call records nothing and has no side effects.
 */
package app.util;

import android.content.Context;

public class AppLogger
{
  public AppLogger() {}
  
  public static void logInfo(String message) {}
  
  public static void logDebug(String message) {}
  
  public static void logException(String message, Throwable ex) {}
  
  public static void logContext(Context sourceContext, String message) {}
  
  public static void logWarning(String message) {}
  
  public static void logContextWarning(Context sourceContext, String message) {}
  
  public static void logContextException(Context sourceContext, String message, Exception ex) {}
  
  public static void logWarningException(String message, Exception ex) {}
}
