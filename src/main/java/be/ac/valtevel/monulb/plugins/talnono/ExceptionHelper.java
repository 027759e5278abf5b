/*
 * Builds the error data passed to PluginCall.reject, always shaped as {"cause": {...}}, from an
 * exception or from a message, type and native code.
 */
package be.ac.valtevel.monulb.plugins.talnono;

import com.getcapacitor.JSObject;
import com.talnono.android.exception.TalnoNoException;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionHelper {
  /**
   * TalnoNoException keeps its structured fields; other exceptions keep only their message.
   */
  static JSObject toCause(Exception exception) {
    if (exception instanceof TalnoNoException) {
      return ExceptionHelper.toCause((TalnoNoException) exception);
    }
    return ExceptionHelper.toCause(exception.getMessage(), null, 0);
  }

  static JSObject toCause(TalnoNoException talnoNoException) {
    JSObject object;
    try {
      // The exception's toMap fields become the cause fields, and the exception's message then
      // replaces any "message" entry. If JSON conversion fails, the cause holds only the JSON
      // error's message.
      JSONObject jsonObject = new JSONObject(talnoNoException.toMap());
      object = new JSObject(jsonObject.toString());
      object.put("message", talnoNoException.getMessage());
    } catch (JSONException e) {
      object = toCause(e.getMessage(), null, 0);
    }
    return ExceptionHelper.wrap(object);
  }

  static JSObject toCause(String message, String code, int nativeCode) {
    JSObject object = new JSObject();
    if (message != null) {
      object.put("message", message);
    }
    if (code != null) {
      object.put("type", code);
    }
    // A zero or negative code is left out, so toCause(msg, "USER_CANCEL", 0) yields only "message"
    // and "type".
    if (nativeCode > 0) {
      object.put("code", nativeCode);
    }
    return ExceptionHelper.wrap(object);
  }

  private static JSObject wrap(JSObject data) {
    JSObject object = new JSObject();
    object.put("cause", data);
    return object;
  }
}
