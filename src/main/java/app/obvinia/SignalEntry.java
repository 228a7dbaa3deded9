/*
 * Holds the state of one ad unit's request: the unit ID, plus either a failure message or the
 * QueryInfo returned on success.
 */
package app.obvinia;

import com.google.android.gms.ads.query.QueryInfo;

public class SignalEntry {

    private String adUnitId;
    /**
     * Set only from SignalCallback.onFailure, so a non-null value means the request reported an
     * error.
     */
    private String signal;
    private QueryInfo queryInfo;

    public SignalEntry(String adUnitId) {
        this.adUnitId = adUnitId;
    }


    public String getSignal() {
        return signal;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public QueryInfo getQueryInfo() {
        return queryInfo;
    }

    /**
     * Returns null until a QueryInfo has been stored, which lets callers test for success with one
     * null check.
     */
    public String getQuery() {
        String result = null;
        if (queryInfo != null) {
            result = queryInfo.getQuery();
        }
        return result;
    }


    public void setQueryInfo(QueryInfo queryInfo) {
        this.queryInfo = queryInfo;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }
}
