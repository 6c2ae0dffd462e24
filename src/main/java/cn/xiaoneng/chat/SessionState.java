/*
 * Keeps one chat session's settings and refreshes them from a JSON reply through updateFromJson.
 * That method compares each field with its current value and reports whether anything changed. An
 * absent int key resets its field to 0, and an absent source or sessionid key can replace the
 * stored text with an empty string, so each reply acts as the full state rather than a patch.
 */
package cn.xiaoneng.chat;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

/**
 * Session state data: evaluation, deviceType, sceneMode, source, sessionid, productinfo.
 */
public class SessionState {
    /**
     * updateFromJson never sets this field, so it stays null unless something outside this class
     * assigns it.
     */
    public String messageId;
    public String sessionId;
    public JSONObject productInfo;
    public String source;
    public int enableEvaluation;
    public int score;
    public int evaluable;
    public int deviceType;
    public int sceneMode;

    /**
     * Source starts as "input", the ids and product info start as null, and every number starts as
     * 0.
     */
    public SessionState() {
        this.messageId = null;
        this.sessionId = null;
        this.productInfo = null;
        this.source = "input";
        this.enableEvaluation = 0;
        this.score = 0;
        this.evaluable = 0;
        this.deviceType = 0;
        this.sceneMode = 0;
    }

    /**
     * Updates the state from a JSON string. Returns true if any value was set.
     */
    public boolean updateFromJson(String response) {
        try {
            // Null or blank input returns false before any parsing and leaves every field as it
            // was.
            if (response == null || response.trim().length() == 0) {
                return false;
            }
            // A malformed string throws here and the catch returns false. A failure in a later
            // step, such as a productinfo string that is not valid JSON, also returns false but
            // keeps the fields already updated before it.
            JSONObject root = new JSONObject(response);
            boolean changed = false;

            int mode = 0;
            if (root.has("scenemode")) {
                mode = root.getInt("scenemode");
            }
            if (mode != this.sceneMode) {
                this.sceneMode = mode;
                changed = true;
            }

            int evaluation = 0;
            if (root.has("enableevaluation")) {
                evaluation = root.getInt("enableevaluation");
            }
            if (evaluation != this.enableEvaluation) {
                this.enableEvaluation = evaluation;
                changed = true;
            }

            int score = 0;
            if (root.has("score")) {
                score = root.getInt("score");
            }
            if (score != this.score) {
                this.score = score;
                changed = true;
            }

            int evaluable = 0;
            if (root.has("evaluable")) {
                evaluable = root.getInt("evaluable");
            }
            if (evaluable != this.evaluable) {
                this.evaluable = evaluable;
                changed = true;
            }

            String source = "";
            if (root.has("source")) {
                source = root.getString("source");
            }
            // Any non-blank value is stored, and a blank one is stored only if it differs from the
            // current value. Example: with current "input" and no "source" key, "" differs, so
            // source becomes "" and changed is true.
            if ((source != null && source.trim().length() != 0) || !source.equals(this.source)) {
                this.source = source;
                changed = true;
            }

            int deviceType = 0;
            if (root.has("devicetype")) {
                deviceType = root.getInt("devicetype");
            }
            if (deviceType != this.deviceType) {
                this.deviceType = deviceType;
                changed = true;
            }

            String sessionId = "";
            if (root.has("sessionid")) {
                sessionId = root.getString("sessionid");
            }
            // This follows the same rule as source. Because sessionId starts as null, the first
            // reply without "sessionid" still stores "" and reports a change.
            if ((sessionId != null && sessionId.trim().length() != 0) || !sessionId.equals(this.sessionId)) {
                this.sessionId = sessionId;
                changed = true;
            }

            String productStr = "";
            if (root.has("productinfo")) {
                productStr = root.getString("productinfo");
            }
            // an empty product info cannot be parsed, so it leaves the current one in place
            if (productStr != null && productStr.trim().length() != 0) {
                this.productInfo = new JSONObject(productStr);
                changed = true;
            }
            return changed;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
    }
}
