/*
 * Serves as a facade through which the app sends activity lifecycle callbacks, timing events, page
 * requests and remote-config reads to other singletons. Most public methods call isNewSdk() each
 * time they run, so the route can change between calls if SdkSettings.newSdkPath() changes. Timing
 * methods read SdkState.elapsedSinceLastCall() and pass it to trackEvent, which builds a
 * JSONObject and hands it to AnalyticsSdk.trackJsonEvent. Activity callbacks go to the event bus,
 * the three log classes and whichever attribution handler the path selects. showDialog passes its
 * work to DialogHelper.
 */
package analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.EventLog;
import com.appsflyer.SdkState;
import com.appsflyer.SdkSettings;
import com.appsflyer.AttributionLog;
import com.appsflyer.ReportLog;

import app.analytics.ActivityTracker;
import app.analytics2.AnalyticsSdk;
import app.attribution.AttributionManager;
import app.billing.BillingFacade;
import app.connection.RequestSender;
import app.handler.ConversionSync;
import app.handler.HeartbeatTimer;
import app.handler.PageEventHandler;
import app.reconnect.ConnectionHandler;
import app.session.RemoteConfig;
import app.session.SessionInfo;
import app.startup.AppInitializer;
import codec.StringDecoder;
import app.util.DeviceUtils;

import events.Event;
import events.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Analytics {
   /**
    * Created eagerly when the class loads, and the constructor is private, so getInstance always
    * returns this one object.
    */
   private static final Analytics instance        = new Analytics();
   private              long      startTime       = System.currentTimeMillis();
   private              int       sessionCount    = 0;

   private Analytics() {
   }

   /**
    * The name is always stored, while duration and the flag are added only when they qualify. Any
    * exception from building or sending the event is printed and swallowed, so callers never see a
    * failure.
    */
   private void trackEvent(String name, long duration, boolean enabled) {
      try {
         JSONObject params = new JSONObject();
         params.put(StringDecoder.decode(new byte[]{}, ""), name);
         // Only durations from 1 to 119999 ms are attached. For example, 5000 is kept, while
         // 150000, 0 and the -1 passed by sendInitialEvents leave the key out.
         if (duration > 0 && duration < 120000) {
            params.put(StringDecoder.decode(new byte[]{}, ""), duration);
         }
         // When enabled is false the key is left out entirely rather than stored as false.
         if (enabled) {
            params.put(StringDecoder.decode(new byte[]{}, ""), true);
         }
         AnalyticsSdk.trackJsonEvent(StringDecoder.decode(new byte[]{}, ""), params);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * The result is exactly what SdkState.isForeground() reports at the moment of the call.
    */
   private boolean isEnabled() {
      return SdkState.isForeground();
   }

   public static Analytics getInstance() {
      return instance;
   }

   public void clear() {

   }

   public void init(Application app) {
      AppInitializer.getInstance()
            .init(app);
   }

   /**
    * Both paths post CONNECTION_CHECK first and then resume the three logs. The new path also
    * calls BillingFacade.release and notifies ConversionSync, while the old path notifies
    * AttributionManager.
    */
   public void onResume(@NonNull Activity act) {
      if (isNewSdk()) {
         EventBus.getInstance()
               .post(Event.CONNECTION_CHECK, null);
         AttributionLog.onResume(act);
         EventLog.onResume();
         BillingFacade.release(act);
         ReportLog.onResume(act);
         ConversionSync.getInstance()
               .onActivityResumed(act);
      } else {
         EventBus.getInstance()
               .post(Event.CONNECTION_CHECK, null);
         AttributionLog.onResume(act);
         EventLog.onResume();
         ReportLog.onResume(act);
         AttributionManager.getInstance()
               .onActivityResumed(act);
      }
   }

   /**
    * Before reporting, this increments sessionCount, which no other method in this class reads.
    */
   public void onForeground() {
      sessionCount++;
      // The gap comes from SdkState, so trackEvent drops it unless it falls between 1 and 119999
      // ms.
      final long millis = SdkState.elapsedSinceLastCall();
      trackEvent(StringDecoder.decode(new byte[]{}, ""), millis, isEnabled());
   }

   public void sendEvent(String id) {
      if (isNewSdk()) {
         PageEventHandler.getInstance()
               .parsePageList(id);
      } else {
         PageEventHandler.getInstance()
               .parsePageList(id);
      }
   }

   public void pause() {
      if (isNewSdk()) {
         SessionInfo.getInstance()
               .pause();
      } else {
         SessionInfo.getInstance()
               .pause();
      }
   }

   public long getDuration() {
      if (isNewSdk()) {
         return HeartbeatTimer.getInstance()
               .getElapsedMillis();
      }
      return HeartbeatTimer.getInstance()
            .getElapsedMillis();
   }

   public void reset() {

   }

   /**
    * Reports the same kind of elapsed-time event as onForeground but leaves sessionCount
    * unchanged.
    */
   public void onBackground() {
      final long millis = SdkState.elapsedSinceLastCall();
      trackEvent(StringDecoder.decode(new byte[]{}, ""), millis, isEnabled());
   }

   public String getToken() {
      if (isNewSdk()) {
         return ActivityTracker.getInstance()
               .getToken();
      }
      return ActivityTracker.getInstance()
            .getToken();
   }

   /**
    * Every routing decision in this class goes through this call, which is not cached.
    */
   public boolean isNewSdk() {
      return SdkSettings.newSdkPath();
   }

   public String getSessionId() {
      if (isNewSdk()) {
         return ConnectionHandler.getInstance()
               .getConnectionId();
      }
      return ConnectionHandler.getInstance()
            .getConnectionId();
   }

   public float getRatio() {
      if (isNewSdk()) {
         return RemoteConfig.getInstance()
               .getThreshold();
      }
      return RemoteConfig.getInstance()
            .getThreshold();
   }

   /**
    * The readiness source depends on the path: ConversionSync on the new path and
    * AttributionManager on the old one.
    */
   public boolean isReady() {
      if (isNewSdk()) {
         return ConversionSync.getInstance()
               .isEnabled();
      }
      return AttributionManager.getInstance()
            .isEnabled();
   }

   public String getLabel() {
      if (isNewSdk()) {
         return SessionInfo.getInstance()
               .getLabel();
      }
      return SessionInfo.getInstance()
            .getLabel();
   }

   public float getLevel() {
      if (isNewSdk()) {
         return SessionInfo.getInstance()
               .getLevel();
      }
      return SessionInfo.getInstance()
            .getLevel();
   }

   public void flushEvents() {
      if (isNewSdk()) {
         PageEventHandler.getInstance()
               .requestPageList();
      } else {
         PageEventHandler.getInstance()
               .requestPageList();
      }
   }

   public void reportState() {
      if (isNewSdk()) {
         EventBus.getInstance()
               .post(Event.NETWORK_CHANGED, DeviceUtils.isNetworkAvailable(SdkState.getContext()));
      } else {
         EventBus.getInstance()
               .post(Event.NETWORK_CHANGED, DeviceUtils.isNetworkAvailable(SdkState.getContext()));
      }
   }

   public boolean isActive() {
      if (isNewSdk()) {
         return SessionInfo.getInstance()
               .isActive();
      }
      return SessionInfo.getInstance()
            .isActive();
   }

   /**
    * Sends two events and reads the enabled flag only once, so both carry the same flag. Passing
    * -1 means neither event carries a duration.
    */
   public void sendInitialEvents() {
      boolean enabled = isEnabled();
      trackEvent(StringDecoder.decode(new byte[]{}, ""), -1, enabled);
      trackEvent(StringDecoder.decode(new byte[]{}, ""), -1, enabled);
   }

   public void sendIds(List<Integer> list) {
      if (isNewSdk()) {
         PageEventHandler.getInstance()
               .requestItems(list);
      } else {
         PageEventHandler.getInstance()
               .requestItems(list);
      }
   }

   /**
    * The new path records the id as sent through ConversionSync, while the old path reports it to
    * AttributionManager.
    */
   public void setScreen(String id) {
      if (isNewSdk()) {
         ConversionSync.getInstance()
               .markIdSent(id);
      } else {
         AttributionManager.getInstance()
               .reportId(id);
      }
   }

   public void sendMap(int code, Map<String, String> map) {
      if (isNewSdk()) {
         PageEventHandler.getInstance()
               .loadPageWithParams(code, map);
      } else {
         PageEventHandler.getInstance()
               .loadPageWithParams(code, map);
      }
   }

   public void sendMessage(int code, String message) {
      if (isNewSdk()) {
         PageEventHandler.getInstance()
               .loadPage(code, message);
      } else {
         PageEventHandler.getInstance()
               .loadPage(code, message);
      }
   }

   /**
    * The two paths hand the id to unrelated collaborators: BillingFacade.trackEvent on the new
    * path and AttributionManager.reportLink on the old one.
    */
   public void setUserId(String id) {
      if (isNewSdk()) {
         BillingFacade.trackEvent(id);
      } else {
         AttributionManager.getInstance()
               .reportLink(id);
      }
   }

   public void sendText(String text) {
      if (isNewSdk()) {
         PageEventHandler.getInstance()
               .sendPagesRequest(text);
      } else {
         PageEventHandler.getInstance()
               .sendPagesRequest(text);
      }
   }

   /**
    * Mirrors onResume. It posts IDLE, stops the three logs, and then tells the path's attribution
    * handler that the activity paused.
    */
   public void onStop(@NonNull Activity act) {
      if (isNewSdk()) {
         EventBus.getInstance()
               .post(Event.IDLE, null);
         AttributionLog.onStop(act);
         EventLog.onStop();
         ReportLog.onStop(act);
         ConversionSync.getInstance()
               .onActivityPaused(act);
      } else {
         EventBus.getInstance()
               .post(Event.IDLE, null);
         AttributionLog.onStop(act);
         EventLog.onStop();
         ReportLog.onStop(act);
         AttributionManager.getInstance()
               .onActivityPaused(act);
      }
   }

   public void onSessionEnd() {
      final long millis = SdkState.elapsedSinceLastCall();
      trackEvent(StringDecoder.decode(new byte[]{}, ""), millis, isEnabled());
   }

   /**
    * Only the old path passes a decoded string as a second argument to AnalyticsSdk.
    */
   public void start(Application app) {
      if (isNewSdk()) {
         AnalyticsSdk.start(app);
      } else {
         AnalyticsSdk.init(app, StringDecoder.decode(new byte[]{}, ""));
      }
   }

   public void refresh() {
      if (isNewSdk()) {
         RequestSender.getInstance()
               .sendAllReports();
      } else {
         RequestSender.getInstance()
               .sendAllReports();
      }
   }

   /**
    * Builds a fresh map for each call and sends it through sendMap, so it goes to
    * PageEventHandler.loadPageWithParams with the same code.
    */
   public void sendValue(int code, String key, String value) {
      if (isNewSdk()) {
         Map<String, String> map = new HashMap<>();
         map.put(StringDecoder.decode(new byte[]{}, ""), key);
         // TextUtils.isEmpty is true for both null and "", so in either case the map holds only
         // the key entry.
         if (!TextUtils.isEmpty(value)) {
            map.put(StringDecoder.decode(new byte[]{}, ""), value);
         }
         sendMap(code, map);
      } else {
         Map<String, String> map = new HashMap<>();
         map.put(StringDecoder.decode(new byte[]{}, ""), key);
         if (!TextUtils.isEmpty(value)) {
            map.put(StringDecoder.decode(new byte[]{}, ""), value);
         }
         sendMap(code, map);
      }
   }

   public void onLaunch() {
      final long millis = SdkState.elapsedSinceLastCall();
      trackEvent(StringDecoder.decode(new byte[]{}, ""), millis, isEnabled());
   }

   /**
    * DialogHelper decides on its own whether anything appears, so this call may show nothing.
    */
   public void showDialog(String message, boolean exit, String marketUrl, String webUrl) {
      DialogHelper.getInstance()
            .showDialog(message, exit, marketUrl, webUrl);
   }

   public void onExit() {
      final long millis = SdkState.elapsedSinceLastCall();
      trackEvent(StringDecoder.decode(new byte[]{}, ""), millis, isEnabled());
   }

   /**
    * Listeners go to ConversionSync on the new path and to AttributionManager on the old path.
    */
   public void onActivityCreated(@NonNull Activity act, @Nullable Bundle bundle) {
      if (isNewSdk()) {
         ConversionSync.getInstance()
               .registerListeners(act);
      } else {
         AttributionManager.getInstance()
               .registerListeners(act);
      }
   }

   public void onActivityStarted(@NonNull Activity act) {
      if (isNewSdk()) {
         BillingFacade.close(act);
      } else {
         BillingFacade.close(act);
      }
   }

   /**
    * The default def comes back from RemoteConfig's lookup and is not applied here.
    */
   public boolean getBool(String key, boolean def) {
      if (isNewSdk()) {
         return RemoteConfig.getInstance()
               .getBooleanOrDefault(key, def);
      }
      return RemoteConfig.getInstance()
            .getBooleanOrDefault(key, def);
   }

   public float getFloat(String key, float def) {
      if (isNewSdk()) {
         return RemoteConfig.getInstance()
               .getFloatOrDefault(key, def);
      }
      return RemoteConfig.getInstance()
            .getFloatOrDefault(key, def);
   }

   /**
    * No default is supplied here, so the answer depends only on RemoteConfig.getBoolean(key).
    */
   public boolean hasKey(String key) {
      if (isNewSdk()) {
         return RemoteConfig.getInstance()
               .getBoolean(key);
      }
      return RemoteConfig.getInstance()
            .getBoolean(key);
   }

   public String getString(String key, String def) {
      if (isNewSdk()) {
         return RemoteConfig.getInstance()
               .getStringOrDefault(key, def);
      }
      return RemoteConfig.getInstance()
            .getStringOrDefault(key, def);
   }

}
