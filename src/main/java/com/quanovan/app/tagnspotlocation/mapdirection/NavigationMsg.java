/*
 * Converts a next-step navigation message to and from one flat JSON object that holds a message id
 * and a single Step. readFromJson reads the id, then has a new Step read its own keys from the
 * same object. toJson writes the fixed id value and has the held Step add its keys beside it. The
 * key constants here are also the names Step reads and writes.
 */
package com.quanovan.app.tagnspotlocation.mapdirection;

import org.json.JSONException;
import org.json.JSONObject;

/** Represents a navigation message indicating 
 * progress w.r.t to a navigation route
 */

public class NavigationMsg 
{
    public static final String MESSAGE_ID_KEY = "msgId";
    public static final String MESSAGE_ID_VALUE = "navi-nextstep-ind";
    public static final String MESSAGE_PARAM_SEQUENCE = "sequenceNo";
    public static final String MESSAGE_PARAM_INSTR = "instruction";
    public static final String MESSAGE_PARAM_ICON = "icon";
    public static final String MESSAGE_PARAM_DISTANCE = "distance";
    public static final String MESSAGE_PARAM_DURATION = "duration";
    public static final String MESSAGE_PARAM_COORDINATE= "coordinate";
    public static final String MESSAGE_PARAM_LAT = "lat";
    public static final String MESSAGE_PARAM_LNG = "lng";
    
    
    private String mMsgId;
    private Step mStep;
    
    
    public String getMsgId() {
        return mMsgId;
    }
    public Step getStep() {
        return mStep;
    }
    
    
    public void setStep(Step stp) {
        mStep = stp;
    }
    
    /**
     * A missing or wrongly typed key makes the getter throw JSONException; mMsgId is assigned
     * before the Step is read, so a failing step leaves the new id paired with the old step.
     */
    public void readFromJson(JSONObject jsonMessage) throws JSONException
    {
        mMsgId = jsonMessage.getString(MESSAGE_ID_KEY);
        
        Step stp = new Step();
        stp.getStepFromJson(jsonMessage);
        mStep = stp;
        
    }
    
    /**
     * Always writes MESSAGE_ID_VALUE, not the id read by readFromJson; mStep must already be set
     * by setStep or readFromJson, or the call on it fails.
     */
    public JSONObject toJson() throws JSONException
    {
        JSONObject jsonMessage = new JSONObject();
        jsonMessage.put(MESSAGE_ID_KEY, MESSAGE_ID_VALUE);
        mStep.populateStepJson(jsonMessage);
        return jsonMessage;
    }

}
