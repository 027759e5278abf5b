/*
 * Holds the state of one flow (its type, current and previous interaction, session and result) and
 * turns that state into a Map.
 */
package com.talnono.android;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Flow implements Mappable, Serializable {

    public enum Result { BUSY, DONE, ERROR }
    public enum Type { LOGIN, ENROL, CHANGE_PIN, BIO_ADD, BIO_REMOVE, TX_SIGN }

    public Interaction currentInteraction;
    public Interaction previousInteraction;
    /**
     * This field stays null until setResult is called, as do the other fields, because no
     * constructor sets them.
     */
    public Result result;
    public Session session;
    public Type type;

    public Interaction getCurrentInteraction() {
        return currentInteraction;
    }

    public Interaction getPreviousInteraction() {
        return previousInteraction;
    }

    public Result getResult() {
        return result;
    }

    public Session getSession() {
        return session;
    }

    public Type getType() {
        return type;
    }

    public void setCurrentInteraction(Interaction currentInteraction) {
        this.currentInteraction = currentInteraction;
    }

    public void setPreviousInteraction(Interaction previousInteraction) {
        this.previousInteraction = previousInteraction;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        // Type and result go into the map as enum values rather than names, while the interactions
        // and the session are converted through getMap.
        dataMap.put("type",type);
        dataMap.put("current_interaction",getMap(currentInteraction));
        dataMap.put("previous_interaction",getMap(previousInteraction));
        dataMap.put("result",result);
        dataMap.put("session",getMap(session));
        return dataMap;
    }
}
