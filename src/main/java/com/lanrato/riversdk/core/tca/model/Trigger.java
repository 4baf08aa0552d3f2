package com.lanrato.riversdk.core.tca.model;

import android.text.TextUtils;

import java.util.Objects;

/**
 * One entry of the server's trigger list (tca.taList): when an event named eventName (of
 * eventType, if set) is recorded with a value that satisfies eventValue under matchType, the
 * action registered as tcaAction runs, identified by tcaActionId. greenChannel triggers run
 * without asking the server first; lock triggers show a progress dialog while it is asked.
 * Weight (its place in the list) and stage are set when the list is registered; they are not
 * part of a trigger's identity.
 *
 * matchType: "eq" (the default) equal text, "contains" text contained, "ge"/"gt"/"le"/"lt"
 * numeric comparison with eventValue. An empty eventValue matches any value.
 */
public class Trigger {

    private String eventName;
    private String eventType;
    private String eventValue;
    private String matchType;
    private String tcaAction;
    private String tcaActionId;
    private boolean greenChannel;
    private boolean lock;
    private transient int stage;
    private transient int weight;

    public Trigger() {
    }

    public Trigger(String eventName, String tcaAction, String tcaActionId) {
        this.eventName = eventName;
        this.tcaAction = tcaAction;
        this.tcaActionId = tcaActionId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventValue() {
        return eventValue;
    }

    public String getTcaAction() {
        return tcaAction;
    }

    public String getTcaActionId() {
        return tcaActionId;
    }

    public boolean isGreenChannel() {
        return greenChannel;
    }

    public boolean isLock() {
        return lock;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /** A trigger needs an event, an action and the action's id. */
    public boolean isValid() {
        return !TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(tcaAction) && !TextUtils.isEmpty(tcaActionId);
    }

    public boolean match(String type, String name, String value) {
        if (!TextUtils.equals(eventName, name)) {
            return false;
        }
        if (!TextUtils.isEmpty(eventType) && !TextUtils.equals(eventType, type)) {
            return false;
        }
        if (TextUtils.isEmpty(eventValue)) {
            return true;
        }
        String actual = value == null ? "" : value;
        String mode = TextUtils.isEmpty(matchType) ? "eq" : matchType;
        switch (mode) {
            case "contains":
                return actual.contains(eventValue);
            case "ge":
            case "gt":
            case "le":
            case "lt":
                return compare(mode, actual);
            default:
                return eventValue.equals(actual);
        }
    }

    private boolean compare(String mode, String actual) {
        double left;
        double right;
        try {
            left = Double.parseDouble(actual.trim());
            right = Double.parseDouble(eventValue.trim());
        } catch (NumberFormatException e) {
            return false;
        }
        switch (mode) {
            case "ge":
                return left >= right;
            case "gt":
                return left > right;
            case "le":
                return left <= right;
            default:
                return left < right;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Trigger)) {
            return false;
        }
        Trigger other = (Trigger) o;
        return Objects.equals(tcaActionId, other.tcaActionId) && Objects.equals(tcaAction, other.tcaAction)
                && Objects.equals(eventName, other.eventName) && Objects.equals(eventType, other.eventType)
                && Objects.equals(eventValue, other.eventValue) && Objects.equals(matchType, other.matchType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tcaActionId, tcaAction, eventName, eventType, eventValue, matchType);
    }

    @Override
    public String toString() {
        return "Trigger{tcaActionId=" + tcaActionId + ", tcaAction=" + tcaAction + ", eventName=" + eventName
                + ", eventType=" + eventType + ", eventValue=" + eventValue + ", matchType=" + matchType + '}';
    }
}
