package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import app.contact.CallRecord;

import java.util.ArrayList;

public class CallLogHelper
{
  /**
   * Only call records are deleted. getRowId holds the call log row _id, as filled in by
   * getLastOutgoingCall. Returns true if at least one row went; items that fail are logged and
   * skipped.
   */
  public static boolean deleteCallLogs(Context context, ArrayList<CallRecord> items)
  {
    int deleted = 0;
    for (CallRecord item : items) {
      if (item.isCall()) {
          try
          {
            deleted += context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id = " + item.getRowId(), null);
          }
          catch (Exception ex)
          {
            AppLogger.logException("DeleteCallListFromList ID=" + item.getRowId(), ex);
          }
      }
    }
    return deleted > 0;
  }
  
  /**
   * getRowId is used as the SMS row _id. An empty list, or no successful deletes, returns
   * false.
   */
  public static boolean deleteSmsMessages(Context context, ArrayList<CallRecord> items)
  {
    int deleted = 0;
    Uri conversationUri = Uri.parse("content://sms/");
    for (CallRecord item : items) {
      if (item.isSms()) {
          try
          {
            deleted += context.getContentResolver().delete(conversationUri, "_id = " + Long.toString(item.getRowId()), null);
          }
          catch (Exception ex)
          {
            AppLogger.logException("DeleteSMSFromList ID=" + Long.toString(item.getRowId()), ex);
          }
      }
    }
    return deleted > 0;
  }
  
  static CallRecord getLastOutgoingCall(Context context)
  {
    Cursor cursor = null;
    try
    {
      String[] projection = { "_id", "number", "name", "date", "duration" };
      String selection = "type=?";
      // "Limit 1" is added to the sort order, so the provider returns only the newest row.
      String[] args = { String.valueOf(CallLog.Calls.OUTGOING_TYPE) };
      String orderBy = "date DESC Limit 1";
      cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, selection, args, orderBy);
      if ((cursor != null) && (cursor.moveToFirst()))
      {
        CallRecord result = new CallRecord();
        // Column indices follow the projection: 0 _id, 1 number, 2 name, 3 date, 4 duration.
        String phone = cursor.getString(1);
        result.setRowId(cursor.getLong(0));
        result.setNote(phone);
        result.setPhone(phone);
        result.setTimestamp(cursor.getLong(3));
        result.setName(cursor.getString(2));
        result.setDuration(cursor.getInt(4));
        result.setCallType(1);
        return result;
      }
    }
    catch (Exception ex)
    {
      AppLogger.logException("GetLastOutgoingCall", ex);
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }
}
