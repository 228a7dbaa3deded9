/*
 * Runs the real app under Robolectric against a local GameServer and EventCollector, which are
 * started once for the class and found through system properties that are set before any connect.
 * Each test goes through launch(), which builds LauncherActivity and polls, with await(), until a
 * new server session exists and the server has logged its opening requests. The tests then use the
 * Analytics facade on that session: the launcher's lifecycle, page events sent to the server and
 * their echoed answers, settings read from a posted answer, and lifecycle reports that reach the
 * collector. Singletons such as ConnectionHandler keep their state across tests, so its cached
 * endpoints field is cleared by reflection before and after the class.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import com.applovin.mediation.MaxDemand;
import com.applovin.mediation.MaxReward;
import com.appsflyer.SdkState;
import com.appsflyer.SdkSettings;
import com.kolalateam.jetplay.LauncherActivity;
import com.kolalateam.jetplay.MYApplication;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import analytics.Analytics;
import app.ads.AdsController;
import app.analytics.ActivityTracker;
import app.analytics2.AnalyticsSdk;
import app.analytics2.AppContext;
import app.connection.SessionManager;
import app.model.StringPair;
import app.reconnect.ConnectionHandler;
import app.reconnect.LoginManager;
import collector.EventCollector;
import events.EventBus;
import events.EventListener;
import events.EventType;
import gameserver.GameServer;

/**
 * The app's start under Robolectric against the stand-ins on 127.0.0.1 (the README's start command):
 * MYApplication from the manifest, the launcher through create, start, resume, pause and stop, and the
 * Analytics facade on the server session it opened. Each step prints a "[start]" line.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static GameServer server;
    private static EventCollector collector;

    @BeforeClass
    public static void startStandIns() throws Exception {
        server = new GameServer(0, 30);
        // The server has to be listening before its url() is written into the property below.
        server.startAndWait();
        collector = EventCollector.start();
        // ConnectionHandler appends its hidden path pieces ("") and the debug switch: it lands in the query
        System.setProperty("server.endpoints", server.url() + "/?debug=");
        // The analytics SDK posts its reports to the collector at this address, and
        // lifecycleReportsReachTheAnalyticsSdk reads them back from there.
        System.setProperty("analytics.endpoint", collector.url());
        // the MAX stand-in fills the launcher's ad units
        MaxDemand.offer(SdkSettings.setting("ads.interstitialUnitId", ""), "NetA", "slot-i", 0.02, null);
        MaxDemand.offer(SdkSettings.setting("ads.rewardedUnitId", ""), "NetB", "slot-r", 0.05, new MaxReward("coins", 10));
        MaxDemand.offer(SdkSettings.setting("ads.bannerUnitId", ""), "NetC", "slot-b", 0.001, null);
        // ConnectionHandler keeps the endpoints of its first connect: an earlier test's start may have made it
        Field endpoints = ConnectionHandler.class.getDeclaredField("endpoints");
        endpoints.setAccessible(true);
        // With the cached endpoints cleared, the next connect reads the server.endpoints property
        // set above.
        endpoints.set(ConnectionHandler.getInstance(), null);
        say("game server " + server.url() + ", collector " + collector.url());
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        // Clearing the properties and the cached endpoints after the class keeps later test
        // classes from connecting to a server that is about to stop.
        System.clearProperty("server.endpoints");
        System.clearProperty("analytics.endpoint");
        Field endpoints = ConnectionHandler.class.getDeclaredField("endpoints");
        endpoints.setAccessible(true);
        endpoints.set(ConnectionHandler.getInstance(), null);
        server.stop(1000);
        collector.stop();
    }

    static void say(String line) {
        System.out.println("[start] " + line);
    }

    /**
     * Polls for up to 5000 ms: each round idles the main looper so that posted callbacks run,
     * checks the condition, then sleeps 20 ms so network threads can make progress; it returns
     * false on timeout, so the caller's assertTrue fails instead of hanging.
     */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private ActivityController<LauncherActivity> launch() throws InterruptedException {
        // The earlier client is captured so that the wait below accepts only a session opened by
        // this launch, not one left by a previous test.
        Object before = SessionManager.getInstance().getClient();
        // The launch counts as done only once the server has logged at least four more requests
        // than it had before it.
        int reports = server.routes().size() + 4;
        // setup() takes the activity through create, start and resume, and resuming is what makes
        // the app connect.
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // the handshake answer is read under a hidden key (""): the session opens and sends, but is never
        // reported logged in, so each resume of the launcher connects anew
        assertTrue("server session opened", await(() -> SessionManager.getInstance().getClient() != null
                && SessionManager.getInstance().getClient() != before && server.routes().size() >= reports));
        assertEquals(LoginManager.State.CONNECTING, LoginManager.getInstance().getState());
        return launcher;
    }

    @Test
    public void appStartsTheSdkAndTheLauncherRunsItsLifecycleOnTheServerSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric built the application named in the manifest, and the SDK holds that same
        // instance as its context.
        assertTrue(app instanceof MYApplication);
        assertSame(app, SdkState.getContext());
        say("application " + app.getClass().getName() + " started the SDK");

        ActivityController<LauncherActivity> launcher = launch();
        LauncherActivity activity = launcher.get();
        // ActivityTracker must hold the launcher, and the SDK must see the app in the foreground,
        // both once resume has run.
        assertSame(activity, ActivityTracker.getInstance().getActivity());
        assertTrue(SdkState.isForeground());
        say("launcher created, started, resumed; in front: " + SdkState.isForeground());
        say("server session: " + server.clientCount() + " client, connection " + ConnectionHandler.getInstance()
                .getConnectionId() + ", requests " + server.routes().size());
        assertEquals(1, server.clientCount());
        assertNotNull(SessionManager.getInstance().getClient());
        // The facade's session id is the connection id of the server session, and it must not be
        // empty.
        assertEquals(ConnectionHandler.getInstance().getConnectionId(), Analytics.getInstance().getSessionId());
        assertFalse(Analytics.getInstance().getSessionId().isEmpty());

        // The view path is the content frame, then its first child (the layout root), then that
        // root's first child, the banner container; the banner ad unit offered in startStandIns
        // must have put a view in it.
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        ViewGroup banner = (ViewGroup) root.getChildAt(0);
        say("ads: banner layout holds " + banner.getChildCount() + " view(s); an ad ready: "
                + AdsController.getInstance().isAnyAdReady(""));
        assertTrue(banner.getChildCount() > 0);
        // Billing readiness is only printed here, not asserted.
        say("billing ready: " + Analytics.getInstance().isReady());

        // Pausing alone clears the foreground flag; stopping then sets ActivityTracker's stopped
        // field.
        launcher.pause();
        assertFalse(SdkState.isForeground());
        launcher.stop();
        assertTrue(ActivityTracker.getInstance().stopped);
        say("launcher paused and stopped; in front: " + SdkState.isForeground());
    }

    @Test
    public void pageEventsGoToTheServerAndTheirAnswersComeBack() throws Exception {
        launch();
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        // Each EVENT_RESULT carries the request as JSON in StringPair.name; its "msg" object is
        // collected so the test can compare it with what each call sent.
        EventBus.getInstance().register(new EventListener() {
            @Override
            public void onEvent(EventType type, Object data) {
                try {
                    sent.add(new JSONObject(((StringPair) data).name).getJSONObject("msg").toString());
                } catch (Exception e) {
                    // an answer without a request body: not one of these
                }
            }
        }, EventType.EVENT_RESULT);
        // The baseline lets the wait below require exactly six new requests, one for each facade
        // call that follows.
        int routes = server.routes().size();
        Analytics a = Analytics.getInstance();
        a.sendEvent("12");
        // flushEvents sends an empty message, which is the "{}" in the expected list.
        a.flushEvents();
        a.sendIds(Arrays.asList(3, 4));
        a.sendMessage(5, "hello");
        a.sendText("text");
        // the two hidden keys of sendValue are one "" key: the value overwrites the key
        a.sendValue(6, "k", "v");
        List<String> expected = Arrays.asList("{\"id\":\"12\"}", "{}", "{\"ids\":[3,4]}",
                "{\"code\":5,\"message\":\"hello\"}", "{\"text\":\"text\"}", "{\"code\":6,\"params\":{\"\":\"v\"}}");
        // containsAll ignores order and duplicates, so the route count is what shows exactly six
        // requests went out; the sent list is the failure message.
        assertTrue(sent.toString(), await(() -> sent.containsAll(expected) && server.routes().size() == routes + 6));
        say("page events answered: " + expected);
    }

    @Test
    public void facadeAnswersFromTheServersSettingsAnswer() throws Exception {
        launch();
        Analytics a = Analytics.getInstance();
        // the stand-in answered the session's reports with their echo: no settings in it, so defaults hold
        assertTrue(await(() -> server.routes().size() >= 4));
        assertFalse(a.hasKey("sound"));
        assertTrue(a.getBool("sound", true));
        // a settings answer as RequestSender hands it on (route and push names are hidden: the stand-in can't
        // be asked for one)
        StringPair answer = new StringPair();
        answer.name = "{\"payload\":{\"attributes\":{\"sound\":false,\"speed\":1.5,\"name\":\"jet\"},"
                + "\"nickname\":\"pilot\",\"level\":7,\"flags\":{\"enabled\":true},"
                + "\"placement\":{\"rate\":{\"ratio\":0.25}}}}";
        answer.value = "";
        // The checks follow without idling the looper, so the facade has taken up the posted
        // answer by the time post returns.
        EventBus.getInstance().post(EventType.EVENT_RAW_RESULT, answer);
        say("settings answer: label " + a.getLabel() + ", level " + a.getLevel() + ", ratio " + a.getRatio());
        // Keys under payload.attributes answer the typed getters; a missing key such as "music"
        // returns the default it is asked with.
        assertFalse(a.getBool("sound", true));
        assertEquals(1.5f, a.getFloat("speed", 0f), 0f);
        assertEquals("jet", a.getString("name", "none"));
        assertTrue(a.hasKey("speed"));
        assertFalse(a.hasKey("music"));
        assertEquals(2f, a.getFloat("music", 2f), 0f);
        assertEquals("none", a.getString("music", "none"));
        // The ratio comes from payload.placement.rate.ratio (0.25), the label from nickname
        // ("pilot"), and the level 7 comes back as a float.
        assertEquals(0.25f, a.getRatio(), 0f);
        assertEquals("pilot", a.getLabel());
        assertEquals(7f, a.getLevel(), 0f);
        // The facade reports itself active until pause() is called.
        assertTrue(a.isActive());
        a.pause();
        assertFalse(a.isActive());
    }

    @Test
    public void lifecycleReportsReachTheAnalyticsSdk() throws Exception {
        // Flushing and idling the SDK's handler first makes sure reports queued earlier are
        // already in the baseline count.
        AnalyticsSdk.flush();
        shadowOf(AppContext.getHandler().getLooper()).idle();
        int before = collector.bodies().size();
        Analytics a = Analytics.getInstance();
        // These are five lifecycle calls, so exactly five new bodies must reach the collector
        // after the flush.
        a.onForeground();
        a.onBackground();
        a.onLaunch();
        a.onExit();
        a.onSessionEnd();
        AnalyticsSdk.flush();
        shadowOf(AppContext.getHandler().getLooper()).idle();
        List<String> bodies = collector.bodies();
        say("lifecycle reports at the collector: " + bodies.subList(before, bodies.size()));
        assertEquals(before + 5, bodies.size());
        for (String body : bodies.subList(before, bodies.size())) {
            JSONObject report = new JSONObject(body);
            assertEquals("json", report.getString("type"));
            // the hidden event name and keys are all "": each report is {"": {"": last value put}}
            assertTrue(report.getJSONObject("data").getJSONObject("data").has(""));
        }
    }
}
