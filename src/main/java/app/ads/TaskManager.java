/*
 * Keeps two ordered lists of ad placements, reward placements and interstitial placements, and
 * routes each show call to the first placement in a list that will take it. When no placement
 * takes the call, it goes to BannerHelper for rewards or RequestStore for interstitials. Each list
 * starts with one default placement and can be replaced from a JSON array or a list of maps, where
 * each entry supplies an id plus session and total limits; after a load every placement is
 * prepared, but only once Platform reports it is initialized. All placements in a list report to
 * one shared internal listener, which forwards events to the external listener and, on failure,
 * may re-notify every placement, depending on a flag that the last send call set. The single
 * shared instance is created on the first getInstance call.
 */
package app.ads;

import android.text.TextUtils;

import app.ads2.DefaultRequest;
import app.ads2.DefaultTask;
import app.ads2.UrlTask;
import app.ads2.ApiRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ads.RequestStore;
import ads.BannerHelper;
import core.Platform;

import mediation.InterstitialPlacement;
import mediation.RewardPlacement;
import mediation.RewardListener;
import mediation.PlacementListener;

import codec.StringDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskManager {
    private static TaskManager instance;
    private final String tag = StringDecoder.decode(new byte[]{}, "");

    /**
     * Order matters: sendTask and dispatchTask try entries front to back and stop at the first one
     * accepted. Each load method clears and refills this list in place, so it is not null after
     * construction.
     */
    private List<RewardPlacement> tasks = null;
    private PlacementListener requestListener;
    private RewardListener taskListener;
    /**
     * Set as the listener on every reward placement this class creates. It reads taskListener at
     * event time, so replacing the external listener later also affects placements that already
     * exist.
     */
    private RewardListener taskEvents;
    /**
     * Written only by sendTask, which resets it on each call and sets it when that call chose to
     * notify every placement. onRewardFailed checks it through notifyTasks to decide whether a
     * failure re-notifies the whole list.
     */
    private boolean notifying = false;
    private List<InterstitialPlacement> requests = null;
    private PlacementListener requestEvents;
    /**
     * Same role as notifying, but for the interstitial list: sendRequest writes it and
     * notifyRequests reads it.
     */
    private boolean notifyRequests = false;

    /**
     * Both lists and both internal listeners are built before resetQueues runs, because
     * resetQueues adds to the lists and attaches these listeners.
     */
    private TaskManager() {

        tasks = new ArrayList<>();
        taskEvents = new RewardListener() {
            @Override
            public void onRewardReady(RewardPlacement placement) {
                if (getTaskListener() != null) {
                    getTaskListener().onRewardReady(placement);
                }
            }

            @Override
            public void onRewardFailed(RewardPlacement placement) {
                if (getTaskListener() != null) {
                    getTaskListener().onRewardFailed(placement);
                }
                // Forwards the failure first, then re-notifies all reward placements, but only if
                // the most recent sendTask left notifying set.
                notifyTasks();
            }

            @Override
            public void onRewardExpired(RewardPlacement placement) {
                if (getTaskListener() != null) {
                    getTaskListener().onRewardExpired(placement);
                }
            }

            @Override
            public void onRewardClosed(RewardPlacement placement) {
                if (getTaskListener() != null) {
                    getTaskListener().onRewardClosed(placement);
                }
            }
        };


        requests = new ArrayList<>();

        requestEvents = new PlacementListener() {
            @Override
            public void onPlacementReady(InterstitialPlacement placement) {
                if (getRequestListener() != null) {
                    getRequestListener().onPlacementReady(placement);
                }
            }

            @Override
            public void onPlacementFailed(InterstitialPlacement placement) {
                if (getRequestListener() != null) {
                    getRequestListener().onPlacementFailed(placement);
                }
                // Same order as the reward case: forward the failure, then re-notify all
                // interstitial placements only if the last sendRequest left notifyRequests set.
                notifyRequests();
            }

            @Override
            public void onPlacementExpired(InterstitialPlacement placement) {
                if (getRequestListener() != null) {
                    getRequestListener().onPlacementExpired(placement);
                }

            }
        };
        // Seeds each list with one default placement, so a send call made before any load still
        // has a placement to try.
        resetQueues();
    }

    /**
     * The first call runs the constructor, which creates placements with Platform.getContext(), so
     * the platform context must already be available at that point.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * Second pass for sendRequest when its first pass chose nothing. It uses canShow rather than
     * saveCounters, and picks the first placement that can show. For example, with [A unable, B
     * able], B.loadAd(name) runs and A is skipped; if none can show, RequestStore handles the
     * name.
     */
    private void dispatchRequest(String name) {
        if (requests != null && requests.size() > 0) {
            boolean dispatched = false;
            for (int i = 0; i < requests.size(); i++) {
                InterstitialPlacement pl = requests.get(i);
                if (pl.canShow()) {
                    pl.loadAd(name);
                    dispatched = true;
                    break;
                }
            }
            if (!dispatched) {
                RequestStore.getInstance().show(name);
            }
        } else {
            RequestStore.getInstance().show(name);
        }
    }

    /**
     * Gates only the prepare() calls at the end of the load methods; loading itself does not
     * depend on it.
     */
    private boolean isReady() {
        boolean ac = Platform.isInitialized();
        return ac;
    }

    /**
     * Reached from onRewardFailed. It calls notifyListener on each reward placement only while the
     * flag from the last sendTask is set.
     */
    private void notifyTasks() {
        if (notifying && tasks != null && tasks.size() > 0) {
            for (int i = 0; i < tasks.size(); i++) {
                RewardPlacement rewardPlacement = tasks.get(i);
                rewardPlacement.notifyListener();
            }
        }
    }

    /**
     * Public and destructive: it discards any loaded placements and leaves exactly one default
     * reward placement and one default interstitial placement, each wired to the shared internal
     * listener. Unlike the load methods, it never calls prepare().
     */
    public void resetQueues() {
        tasks.clear();
        RewardPlacement tk = new DefaultTask(Platform.getContext(), StringDecoder.decode(new byte[]{}, ""));
        tk.setListener(taskEvents);
        tasks.add(tk);
        requests.clear();
        InterstitialPlacement rp = new DefaultRequest(Platform.getContext(), StringDecoder.decode(new byte[]{}, ""));
        rp.setListener(requestEvents);
        requests.add(rp);
    }

    /**
     * Fallback pass for sendTask. The first reward placement whose canShow is true gets
     * loadAd(name); if there is none, or the list is empty, BannerHelper shows the name instead.
     */
    private void dispatchTask(String name) {
        if (tasks != null && tasks.size() > 0) {
            boolean dispatched = false;
            for (int i = 0; i < tasks.size(); i++) {
                RewardPlacement pl = tasks.get(i);
                if (pl.canShow()) {
                    pl.loadAd(name);
                    dispatched = true;
                    break;
                }
            }
            if (!dispatched) {
                BannerHelper.getInstance().show(name);
            }
        } else {
            BannerHelper.getInstance().show(name);
        }
    }

    /**
     * Read at event time by requestEvents, so it can be set or replaced at any point; a null value
     * means events are dropped after the internal handling.
     */
    public void setRequestListener(PlacementListener listener) {
        requestListener = listener;
    }

    public RewardListener getTaskListener() {
        return taskListener;
    }

    /**
     * Same as the request listener: taskEvents looks this up on each event, and null silences
     * forwarding.
     */
    public void setTaskListener(RewardListener listener) {
        taskListener = listener;
    }

    /**
     * Replaces the reward list from a JSON array of objects. A null or empty array leaves success
     * false, so the list becomes a single default task. A non-object element makes optJSONObject
     * return null; the resulting NullPointerException is caught per entry, so that entry is still
     * added, with its initial id and limits of -1.
     */
    public void loadTasksFromJson(JSONArray pArrTasks) {
        String tag = StringDecoder.decode(new byte[]{}, "");
        boolean success = false;
        try {
            if (pArrTasks != null && pArrTasks.length() > 0) {
                tasks.clear();
                for (int i = 0; i < pArrTasks.length(); i++) {
                    JSONObject json = pArrTasks.optJSONObject(i);
                    String placementId = StringDecoder.decode(new byte[]{}, "");
                    // -1 is kept whenever the key is missing or its value cannot be parsed.
                    int sessionLimit = -1;
                    int totalLimit = -1;
                    try {
                        // A non-string value throws ClassCastException here. That skips the limit
                        // parsing, so the entry keeps its initial id and both limits stay -1.
                        placementId = (String) json.opt(StringDecoder.decode(new byte[]{}, ""));
                        Object slObj = json.opt(StringDecoder.decode(new byte[]{}, ""));
                        if (slObj != null) {
                            try {
                                // Parsing through Double accepts 3, "3" and "3.0". The int cast
                                // truncates toward zero, so "2.9" becomes 2, and a non-numeric
                                // value is swallowed, leaving -1.
                                sessionLimit = (int) Double.parseDouble(slObj.toString());
                            } catch (Exception ex) {
                            }
                        }
                        Object tlObj = json.opt(StringDecoder.decode(new byte[]{}, ""));
                        if (tlObj != null) {
                            try {
                                totalLimit = (int) Double.parseDouble(tlObj.toString());
                            } catch (Exception ex) {
                            }
                        }
                        String summary = StringDecoder.decode(new byte[]{}, "") + placementId
                                + StringDecoder.decode(new byte[]{}, "") + sessionLimit
                                + StringDecoder.decode(new byte[]{}, "") + totalLimit;

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The id is compared with two decoded identifiers: one selects UrlTask, and
                    // the other match and every unmatched id both produce a DefaultTask.
                    // TextUtils.equals treats two nulls as equal.
                    if (TextUtils.equals(placementId, StringDecoder.decode(new byte[]{}, ""))) {
                        DefaultTask tk = new DefaultTask(Platform.getContext(), placementId);
                        tk.setSessionLimit(sessionLimit);
                        tk.setTotalLimit(totalLimit);
                        tk.setListener(taskEvents);
                        tasks.add(tk);
                    } else if (TextUtils.equals(placementId, StringDecoder.decode(new byte[]{}, ""))) {
                        UrlTask uTask = new UrlTask(Platform.getContext(), placementId);
                        uTask.setSessionLimit(sessionLimit);
                        uTask.setTotalLimit(totalLimit);
                        uTask.setListener(taskEvents);
                        tasks.add(uTask);
                    } else {
                        DefaultTask tk = new DefaultTask(Platform.getContext(), placementId);
                        tk.setSessionLimit(sessionLimit);
                        tk.setTotalLimit(totalLimit);
                        tk.setListener(taskEvents);
                        tasks.add(tk);
                    }
                }
                // Set only after every entry is added. An exception escaping the loop leaves a
                // partial list, and the fallback below then clears it.
                success = true;
            }
        } catch (Exception ex) {
        }
        if (!success) {
            // fall back to a single default task; a second failure is not caught
            try {
                tasks.clear();
                RewardPlacement tk = new DefaultTask(Platform.getContext(), StringDecoder.decode(new byte[]{}, ""));
                tk.setListener(taskEvents);
                tasks.add(tk);
            } catch (Exception ex) {
                tasks.clear();
                RewardPlacement tk = new DefaultTask(Platform.getContext(), StringDecoder.decode(new byte[]{}, ""));
                tk.setListener(taskEvents);
                tasks.add(tk);
            }
        }
        // Placements are prepared only when Platform is initialized; otherwise they stay in the
        // list unprepared by this call.
        if (isReady() && tasks != null && tasks.size() > 0) {
            for (int i = 0; i < tasks.size(); i++) {
                RewardPlacement tp = tasks.get(i);
                tp.prepare();
            }
        }
    }

    public PlacementListener getRequestListener() {
        return requestListener;
    }

    /**
     * For one placement, canShow decides and a full notification always follows. For several,
     * saveCounters decides and the first true wins. The notification happens when the chosen
     * placement is blocking and last, when any non-fallback placement is skipped, or when the
     * skipped one is a fallback in last place. Example [A fallback, B]: A refuses without setting
     * done, B accepts and is not last-blocking, so there is no notification.
     */
    public void sendTask(String name) {

        if (tasks != null && tasks.size() > 0) {
            boolean dispatched = false;
            // when set, all tasks get notified after this call
            boolean done = false;
            int totalTasks = tasks.size();
            if (totalTasks == 1) {
                RewardPlacement tk = tasks.get(0);
                done = true;
                if (tk.canShow()) {
                    dispatched = true;
                    tk.loadAd(name);
                }
            } else {
                for (int i = 0; i < totalTasks; i++) {
                    RewardPlacement tk = tasks.get(i);
                    // In the multi-placement case saveCounters is the acceptance test, so canShow
                    // is not consulted here.
                    if (tk.saveCounters()) {
                        if (tk.isBlocking() && i == totalTasks - 1) {
                            done = true;
                        }
                        dispatched = true;
                        tk.loadAd(name);
                        break;
                    } else {
                        if (tk.isFallback()) {
                            if (i == totalTasks - 1) {

                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    }
                }
            }
            // Nothing accepted, so dispatchTask retries with canShow and can still pick a
            // placement before handing off to BannerHelper.
            if (!dispatched) {
                dispatchTask(name);
            }
            // Cleared on every call, so failure callbacks rebroadcast only after a call that set
            // done.
            notifying = false;
            if (done) {
                notifying = true;
                for (int i = 0; i < tasks.size(); i++) {
                    RewardPlacement rewardPlacement = tasks.get(i);
                    rewardPlacement.notifyListener();
                }
            }
        } else {
            // With no reward placements, the call goes straight to BannerHelper, and the notifying
            // flag is left as it was.
            BannerHelper.getInstance().show(name);
        }
    }

    /**
     * Same flow as loadTasksFromJson, but it reads each entry with Map.get. A null map element
     * throws NullPointerException inside the per-entry try, so that entry is added with its
     * initial id and limits of -1.
     */
    public void loadTasksFromList(List<Map<String, Object>> content) {
        String clnm = StringDecoder.decode(new byte[]{}, "");
        boolean success = false;
        try {
            if (content != null && content.size() > 0) {
                tasks.clear();
                for (int i = 0; i < content.size(); i++) {
                    Map<String, Object> json = content.get(i);
                    String placementId = StringDecoder.decode(new byte[]{}, "");
                    int sessionLimit = -1;
                    int totalLimit = -1;
                    try {
                        // A non-string id throws ClassCastException, which skips both limit
                        // lookups for this entry.
                        placementId = (String) json.get(StringDecoder.decode(new byte[]{}, ""));
                        Object slObj = json.get(StringDecoder.decode(new byte[]{}, ""));
                        if (slObj != null) {
                            try {
                                // Same conversion as the JSON loader: a value such as 5.7 becomes
                                // 5, and an unparsable value leaves -1.
                                sessionLimit = (int) Double.parseDouble(slObj.toString());
                            } catch (Exception ex) {
                            }
                        }
                        Object tlObj = json.get(StringDecoder.decode(new byte[]{}, ""));
                        if (tlObj != null) {
                            try {
                                totalLimit = (int) Double.parseDouble(tlObj.toString());
                            } catch (Exception ex) {
                            }
                        }
                        String summary = StringDecoder.decode(new byte[]{}, "") + placementId
                                + StringDecoder.decode(new byte[]{}, "") + sessionLimit
                                + StringDecoder.decode(new byte[]{}, "") + totalLimit;

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // One matching identifier builds a UrlTask; every other id, including an
                    // unmatched one, builds a DefaultTask wired to taskEvents.
                    if (TextUtils.equals(placementId, StringDecoder.decode(new byte[]{}, ""))) {
                        DefaultTask tk = new DefaultTask(Platform.getContext(), placementId);
                        tk.setSessionLimit(sessionLimit);
                        tk.setTotalLimit(totalLimit);
                        tk.setListener(taskEvents);
                        tasks.add(tk);
                    } else if (TextUtils.equals(placementId, StringDecoder.decode(new byte[]{}, ""))) {
                        UrlTask uTask = new UrlTask(Platform.getContext(), placementId);
                        uTask.setSessionLimit(sessionLimit);
                        uTask.setTotalLimit(totalLimit);
                        uTask.setListener(taskEvents);
                        tasks.add(uTask);
                    } else {
                        DefaultTask tk = new DefaultTask(Platform.getContext(), placementId);
                        tk.setSessionLimit(sessionLimit);
                        tk.setTotalLimit(totalLimit);
                        tk.setListener(taskEvents);
                        tasks.add(tk);
                    }
                }
                success = true;
            }
        } catch (Exception ex) {
        }
        // Null or empty input, or an exception escaping the loop, replaces the list with one
        // default task.
        if (!success) {
            try {
                tasks.clear();
                RewardPlacement tk = new DefaultTask(Platform.getContext(), StringDecoder.decode(new byte[]{}, ""));
                tk.setListener(taskEvents);
                tasks.add(tk);
            } catch (Exception ex) {
                tasks.clear();
                RewardPlacement tk = new DefaultTask(Platform.getContext(), StringDecoder.decode(new byte[]{}, ""));
                tk.setListener(taskEvents);
                tasks.add(tk);
            }
        }
        if (isReady() && tasks != null && tasks.size() > 0) {
            for (int i = 0; i < tasks.size(); i++) {
                RewardPlacement tp = tasks.get(i);
                tp.prepare();
            }
        }
    }

    /**
     * Reached from onPlacementFailed. It re-notifies every interstitial placement only while the
     * flag from the last sendRequest is set.
     */
    private void notifyRequests() {
        if (notifyRequests && requests != null && requests.size() > 0) {
            for (int i = 0; i < requests.size(); i++) {
                InterstitialPlacement requestPlacement = requests.get(i);
                requestPlacement.notifyListener();
            }
        }
    }

    /**
     * Mirrors sendTask for interstitials: canShow decides for a single placement, saveCounters for
     * several, dispatchRequest is the second pass, and RequestStore handles an empty list. Example
     * [A not fallback, B]: A refuses and sets done, B accepts, then every placement is notified.
     */
    public void sendRequest(String name) {

        if (requests != null && requests.size() > 0) {
            boolean dispatched = false;
            // when set, all requests get notified after this call
            boolean done = false;
            int totalRequests = requests.size();
            if (totalRequests == 1) {
                InterstitialPlacement rq = requests.get(0);
                done = true;
                if (rq.canShow()) {
                    dispatched = true;
                    rq.loadAd(name);
                }
            } else {
                for (int i = 0; i < totalRequests; i++) {
                    InterstitialPlacement rq = requests.get(i);
                    // The first placement whose saveCounters returns true receives loadAd(name)
                    // and ends the loop.
                    if (rq.saveCounters()) {
                        if (rq.isBlocking() && i == totalRequests - 1) {
                            done = true;
                        }
                        dispatched = true;
                        rq.loadAd(name);
                        break;
                    } else {
                        if (rq.isFallback()) {
                            if (i == totalRequests - 1) {

                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    }
                }
            }
            if (!dispatched) {
                dispatchRequest(name);
            }
            // Reset on each call so a later failure rebroadcasts only when this call set done.
            notifyRequests = false;
            if (done) {
                notifyRequests = true;
                for (int i = 0; i < requests.size(); i++) {
                    InterstitialPlacement pr = requests.get(i);
                    pr.notifyListener();
                }
            }
        } else {
            RequestStore.getInstance().show(name);
        }
    }

    /**
     * Returns true if any reward placement can show. Because canShow sits on the left of ||, it is
     * called on every placement even after one returns true. The name is consulted only when the
     * list is empty, through BannerHelper.
     */
    public boolean isTaskAvailable(String name) {
        boolean available = false;
        if (tasks != null && tasks.size() > 0) {
            for (int i = 0; i < tasks.size(); i++) {
                RewardPlacement pl = tasks.get(i);
                available = pl.canShow() || available;
            }
        } else {
            available = BannerHelper.getInstance().isReady(name);
        }
        return available;
    }

    /**
     * Interstitial counterpart of loadTasksFromJson, with the same parsing, fallback and prepare
     * steps. One matching identifier yields an ApiRequest, and every other id yields a
     * DefaultRequest wired to requestEvents.
     */
    public void loadRequestsFromJson(JSONArray pArrRequests) {
        String tag = StringDecoder.decode(new byte[]{}, "");
        boolean success = false;
        try {
            if (pArrRequests != null && pArrRequests.length() > 0) {
                requests.clear();
                for (int i = 0; i < pArrRequests.length(); i++) {
                    JSONObject json = pArrRequests.optJSONObject(i);
                    String placementId = StringDecoder.decode(new byte[]{}, "");
                    int sessionLimit = -1;
                    int totalLimit = -1;
                    try {
                        // A non-string id throws ClassCastException, which is caught below and
                        // leaves the initial id with limits of -1.
                        placementId = (String) json.opt(StringDecoder.decode(new byte[]{}, ""));
                        Object slObj = json.opt(StringDecoder.decode(new byte[]{}, ""));
                        if (slObj != null) {
                            try {
                                // Values go through Double, then are truncated to int, so "4.5"
                                // gives 4 and bad text keeps -1.
                                sessionLimit = (int) Double.parseDouble(slObj.toString());
                            } catch (Exception ex) {
                            }
                        }
                        Object tlObj = json.opt(StringDecoder.decode(new byte[]{}, ""));
                        if (tlObj != null) {
                            try {
                                totalLimit = (int) Double.parseDouble(tlObj.toString());
                            } catch (Exception ex) {
                            }
                        }
                        String summary = StringDecoder.decode(new byte[]{}, "") + placementId
                                + StringDecoder.decode(new byte[]{}, "") + sessionLimit
                                + StringDecoder.decode(new byte[]{}, "") + totalLimit;

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // TextUtils.equals also matches when both sides are null; ids that match
                    // neither identifier fall to the final branch.
                    if (TextUtils.equals(placementId, StringDecoder.decode(new byte[]{}, ""))) {
                        DefaultRequest rq = new DefaultRequest(Platform.getContext(), placementId);
                        rq.setSessionLimit(sessionLimit);
                        rq.setTotalLimit(totalLimit);
                        rq.setListener(requestEvents);
                        requests.add(rq);
                    } else if (TextUtils.equals(placementId, StringDecoder.decode(new byte[]{}, ""))) {
                        ApiRequest aReq = new ApiRequest(Platform.getContext(), placementId);
                        aReq.setSessionLimit(sessionLimit);
                        aReq.setTotalLimit(totalLimit);
                        aReq.setListener(requestEvents);
                        requests.add(aReq);
                    } else {
                        DefaultRequest rq = new DefaultRequest(Platform.getContext(), placementId);
                        rq.setSessionLimit(sessionLimit);
                        rq.setTotalLimit(totalLimit);
                        rq.setListener(requestEvents);
                        requests.add(rq);
                    }
                }
                success = true;
            }
        } catch (Exception ex) {
        }
        // Null or empty input, or an exception escaping the loop, leaves exactly one default
        // interstitial placement.
        if (!success) {
            try {
                requests.clear();
                InterstitialPlacement rq = new DefaultRequest(Platform.getContext(), StringDecoder.decode(new byte[]{}, ""));
                rq.setListener(requestEvents);
                requests.add(rq);
            } catch (Exception ex) {
                requests.clear();
                InterstitialPlacement rq = new DefaultRequest(Platform.getContext(), StringDecoder.decode(new byte[]{}, ""));
                rq.setListener(requestEvents);
                requests.add(rq);
            }
        }
        // As with tasks, prepare() runs only when Platform reports it is initialized.
        if (isReady() && requests != null && requests.size() > 0) {
            for (int i = 0; i < requests.size(); i++) {
                InterstitialPlacement rp = requests.get(i);
                rp.prepare();
            }
        }
    }

    /**
     * True if any interstitial placement can show; every placement's canShow runs. RequestStore
     * answers only when the list is empty.
     */
    public boolean isRequestAvailable(String name) {
        boolean available = false;
        if (requests != null && requests.size() > 0) {
            for (int i = 0; i < requests.size(); i++) {
                InterstitialPlacement pr = requests.get(i);
                available = pr.canShow() || available;
            }
        } else {
            available = RequestStore.getInstance().isReady(name);
        }
        return available;
    }
}
