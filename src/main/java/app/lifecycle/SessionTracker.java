/*
 * Tracks foreground sessions by hooking activity lifecycle callbacks and a broadcast receiver,
 * reporting timings to an ActivityTracker listener. start registers both, opens a session and
 * posts a tick on the main handler; each tick and each activity pause calls reportInterval, which
 * reports time since lastReportTime and reschedules the tick. All times come from elapsed(), a
 * wall-clock value advanced by the monotonic clock from bases set in start. When the
 * started-activity count reaches zero the session ends and ticks stop, and a later resume restarts
 * it, with a new id when the session is fresh.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import app.analytics2.AnalyticsSdk;
import app.prefs.Prefs;
import app.analytics2.AppContext;
import cache.EventCache;
import codec.StringDecoder;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SessionTracker {
	/**
	 * Static, so it is shared by every instance: once any instance has run start, later start
	 * calls only log and return.
	 */
	private static boolean initialized;
	private final String tag = StringDecoder.decode(new byte[]{}, "");
	private boolean debuggable = false;
	private ActionReceiver receiver;
	private boolean sessionActive = true;
	/**
	 * When true, resetSession issues a new sessionId and sessionBase; when false, a restarted
	 * session keeps the previous id.
	 */
	private boolean fresh = true;
	private Activity activity;
	private boolean pending = false;
	private boolean tracking = false;
	private long sessionStart = 0;
	/**
	 * Set together with baseWall in resetBaseTimes; elapsed() adds the monotonic time passed since
	 * this base to baseWall.
	 */
	private long baseElapsed = SystemClock.elapsedRealtime();
	private long baseWall = System.currentTimeMillis();
	private List<Activity> activities = null;
	private int startedCount = 0;
	private ActivityTracker listener;
	private String sessionId = StringDecoder.decode(new byte[]{}, "");
	private long sessionBase = 0;
	private final Random random = new Random();
	private long lastReportTime = 0;
	/**
	 * Tick period; checkTimeout adds a 10 s margin, so 30 gives a 40000 ms limit.
	 */
	private long intervalSeconds = 30;
	private final Map<String, Long> resumeTimes = new LinkedHashMap<String, Long>();

	private final Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			// Once the session is inactive the tick neither reports nor reschedules itself;
			// resetSession starts it again.
			if (!sessionActive)
				return;
			reportInterval();
		}
	};

	private class ActionReceiver extends BroadcastReceiver {
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			if (StringDecoder.decode(new byte[]{}, "").equals(action)) {
				StringDecoder.decode(new byte[]{}, "");
				StringDecoder.decode(new byte[]{}, "");
			} else if (StringDecoder.decode(new byte[]{}, "").equals(action)) {
				StringDecoder.decode(new byte[]{}, "");
				StringDecoder.decode(new byte[]{}, "");
				// The pending interval is reported before the flag is cleared, because
				// reportInterval's work would otherwise be lost when the ticks stop.
				if (sessionActive) {
					reportInterval();
				}
				sessionActive = false;
			} else if (StringDecoder.decode(new byte[]{}, "").equals(action)) {
			}
		}
	}

	private void resetSession() {
		// reset session
		sessionStart = elapsed();
		// Reseeded from both clocks on every reset so the suffix differs between sessions.
		random.setSeed(System.currentTimeMillis() + SystemClock.elapsedRealtime());
		if (fresh) {
			// The id is sessionStart followed by 0 to 999 as decimal text, e.g. 5000 and 42 give
			// "500042".
			sessionId = "" + sessionStart + random.nextInt(1000);
			sessionBase = sessionStart;
		}
		// Intervals reported afterwards count from the session start instead of the last report of
		// the previous session.
		lastReportTime = sessionStart;
		sessionActive = true;
		scheduleTick();
	}

	private void restartSession() {
		log(StringDecoder.decode(new byte[]{}, "") + sessionStart);
		if (listener != null) {
			listener.onAppForeground();
		}
		resetSession();
	}

	// wall-clock time derived from the monotonic clock since the last base reset
	private long elapsed() {
		return baseWall + (SystemClock.elapsedRealtime() - baseElapsed);
	}

	private void onIdle() {
	}

	private void onAppStarted(Application application) {
	}

	private Activity topActivity() {
		if (activities != null && activities.size() > 0) {
			return activities.get(activities.size() - 1);
		}
		return null;
	}

	private void reportInterval() {
		StringDecoder.decode(new byte[]{}, "");
		try {
			long now = elapsed();
			if (listener != null) {
				// val is the time since the previous report; moving lastReportTime to now keeps
				// consecutive intervals from overlapping.
				long val = now - lastReportTime;
				listener.onTimedEventWithValue(sessionId, sessionBase, lastReportTime, val);
				lastReportTime = now;
				String message = StringDecoder.decode(new byte[]{}, "") + val;
			}
		} catch (Exception e) {
			Log.e(tag, StringDecoder.decode(new byte[]{}, ""));
			e.printStackTrace();
		}
		// Runs even when there is no listener or the report threw, so the tick stays scheduled.
		scheduleTick();
	}

	private void resetBaseTimes() {
		baseElapsed = SystemClock.elapsedRealtime();
		baseWall = System.currentTimeMillis();
	}

	private void checkTimeout() {
		// A gap over (30 + 10) * 1000 = 40000 ms since the last report forces a fresh session with
		// a new id.
		if (elapsed() - lastReportTime > (intervalSeconds + 10) * 1000) {
			fresh = true;
			resetSession();
		}
	}

	private void log(String msg) {
		if (!debuggable)
			return;
		Log.d(tag, msg);
	}

	public void start(Context ctx, ActivityTracker listener) {
		if (initialized) {
			Log.e(tag, StringDecoder.decode(new byte[]{}, ""));
			return;
		}
		resetBaseTimes();
		receiver = new ActionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(StringDecoder.decode(new byte[]{}, ""));
		filter.addAction(StringDecoder.decode(new byte[]{}, ""));
		filter.addAction(StringDecoder.decode(new byte[]{}, ""));

		ctx.getApplicationContext().registerReceiver(receiver, filter);
		Application application = (Application) ctx.getApplicationContext();
		debuggable = isDebuggable(ctx);
		
		// The activity list is replaced with a new empty list before the session opens.
		if(activities != null) {
		    activities.clear();
		}
		activities = new LinkedList<Activity>();
		this.listener = listener;
		restartSession();
		registerLifecycle(application);
		AppContext.getMainHandler().postDelayed(tickRunnable, intervalSeconds * 1000);
		initialized = true;
	}

	private void registerLifecycle(Application application) {
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityStopped(Activity activity) {
				log(StringDecoder.decode(new byte[]{}, "") + activity.getComponentName().getClassName());
				// Stops and starts are counted; when the count returns to zero no activity is
				// visible, so the session ends and the listener hears the app went to background.
				startedCount--;
				if (startedCount == 0) {
					endSession(StringDecoder.decode(new byte[]{}, ""));
					if (listener != null) {
						listener.onAppBackground();
					}
				}
			}

			@Override
			public void onActivityStarted(Activity activity) {
				log(StringDecoder.decode(new byte[]{}, "") + activity.getComponentName().getClassName());
				startedCount++;
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

			}

			@Override
			public void onActivityResumed(Activity activity) {
				try {
					if (listener != null) {
						listener.onActivityResumed(activity);
					}
					StringDecoder.decode(new byte[]{}, "");
					StringDecoder.decode(new byte[]{}, "");
					long last = Prefs.getLong(
							AppContext.getAppContext(),
							StringDecoder.decode(new byte[]{}, ""), 0L);
					// d is the milliseconds since the last pause time that onActivityPaused
					// stores.
					long d = System.currentTimeMillis() - last;

					StringDecoder.decode(new byte[]{}, "");
					String message = StringDecoder.decode(new byte[]{}, "") + d;
					// fresh stays false unless the pause gap exceeds 30 s, so a quick return keeps
					// the old session id when restartSession or checkTimeout resets the session
					// below.
					fresh = false;
					if (d > 30 * 1000) {
						// new session
						AnalyticsSdk.trackMap(StringDecoder.decode(new byte[]{}, ""), null, true, false);
						Prefs.putLong(AppContext.getAppContext(),
								StringDecoder.decode(new byte[]{}, ""), System.currentTimeMillis());
						try {
							EventCache.update(AppContext.getAppContext(), StringDecoder.decode(new byte[]{}, ""));
							StringDecoder.decode(new byte[]{}, "");
							StringDecoder.decode(new byte[]{}, "");
						} catch (Exception e) {
							e.printStackTrace();
						}
						fresh = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				String name = activity.getComponentName().getClassName();
				log(StringDecoder.decode(new byte[]{}, "") + name);
				// The resume time is kept per class name so endActivity can compute how long this
				// activity stayed resumed.
				resumeTimes.put(name, elapsed());
				// A resume after endSession revives the session and the tick.
				if (!sessionActive) {
					restartSession();
				}
				checkTimeout();
				// Keeps the counter from staying negative, so the next stop can bring it back to
				// zero.
				if (startedCount < 0)
					startedCount = 0;
			}

			@Override
			public void onActivityPaused(Activity activity) {
				try {
					if (listener != null) {
						listener.onActivityPaused(activity);
					}

					StringDecoder.decode(new byte[]{}, "");
					StringDecoder.decode(new byte[]{}, "");
					// save last time
					Prefs.putLong(AppContext.getAppContext(),
							StringDecoder.decode(new byte[]{}, ""), System.currentTimeMillis());
				} catch (Exception e) {
				}

				String name = activity.getComponentName().getClassName();
				log(StringDecoder.decode(new byte[]{}, "") + name);
				// Reports this activity's resumed duration and the interval since the last report.
				endActivity(name);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				log(StringDecoder.decode(new byte[]{}, "") + activity.getComponentName().getClassName());
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				log(StringDecoder.decode(new byte[]{}, "") + activity.getComponentName().getClassName());
			}
		});
	}

	private boolean isDebuggable(Context ctx) {
		return (0 != (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}

	private boolean removeActivity(Activity activity) {
		if (activities != null && activities.size() > 0) {
			return activities.remove(activity);
		}
		return false;
	}

	private void endActivity(String currentActiviy) {
		try {
			if (!TextUtils.isEmpty(currentActiviy)) {
				// The resume entry is removed so each resume is reported at most once; any
				// exception here is swallowed.
				long startTime = resumeTimes.remove(currentActiviy);
				long value = elapsed() - startTime;
				if (listener != null) {
					reportActivity(sessionId, sessionBase, currentActiviy, startTime, value);
				}
			}
		} catch (Exception e) {
		}
		// Called after the try block, so the interval is reported even when the activity report
		// was skipped.
		reportInterval();
	}

	private void endSession(String reason) {
		// The guard makes the session end report happen once, until restartSession sets
		// sessionActive again.
		if (!sessionActive)
			return;
		long now = elapsed();

		if (listener != null) {
			// value is the whole session length, measured from sessionStart rather than from the
			// last interval report.
			long value = now - sessionStart;
			log(StringDecoder.decode(new byte[]{}, "") + reason
					+ StringDecoder.decode(new byte[]{}, "") + value);
			listener.onTimedEvent(sessionId, sessionBase, value);
		}
		sessionActive = false;
	}

	private void reportActivity(String sessionId, long sessionBase, String name, long startTime, long value) {
		// Activity durations are dropped while no session is active.
		if (!sessionActive)
			return;
		listener.onDurationEvent(sessionId, sessionBase, name, startTime, value);
	}

	private void scheduleTick() {
		try {
			// Removing the pending tick first means a call from this method leaves at most one
			// tick it posted waiting.
			AppContext.getMainHandler().removeCallbacks(tickRunnable);
		} catch (Exception e) {
		}
		try {
			AppContext.getMainHandler().postDelayed(tickRunnable, intervalSeconds * 1000);
		} catch (Exception e) {
		}
	}
}
