/*
 * Models one section of a direction route and moves it between plain fields, a flat JSON
 * navigation message keyed by NavigationMsg's constants, and an Android Parcel. setInstruction
 * rewrites the text and infers the direction type from it, so the type changes whenever the
 * instruction is set that way. getStepFromJson assigns the instruction directly and takes the type
 * from the icon number instead. Neither the JSON nor the Parcel form carries the polyline, the
 * decoded points or the boundary polygon, and the JSON form also leaves out end_location.
 */
package com.quanovan.app.tagnspotlocation.mapdirection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.Polygon;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/** Class Step represents a discrete section of the complete direction route.
 * A complete route is composed of multiple steps
 */
public class Step implements Parcelable
{
    private int sequence;   // representation of an index position for the Step object to be used during serialization
    private String distance;
    private String duration;
    private CoordinateParcelable start_location;
    private CoordinateParcelable end_location;
    private String instruction;
    /**
     * Written as its ordinal, both as the JSON icon and into the Parcel, so reordering the
     * DirectionType constants changes both encodings.
     */
    private DirectionType type;
    private Polyline polyline;
    private ArrayList<StepPointData> decodedPolyLinePoints;
    Polygon stepBoundry;
    /**
     * Keywords searched for by findDirectionType.
     */
    private final String[] directionArray = { "left", "right","continue","ramp" ,"slight", "exit","u-turn"}; 
    
    public Polygon getPolyPointBoundry() {
        return stepBoundry;
    }
    
    public void setPolyPointBoundry(Polygon stpBoundry) {
        this.stepBoundry = stpBoundry;
    }

    public ArrayList<StepPointData> getDecodedPolyLinePoints() {
        return decodedPolyLinePoints;
    }

    public void setDecodedPolyLinePoints(ArrayList<StepPointData> decodedPolyLinePoints) {
        this.decodedPolyLinePoints = decodedPolyLinePoints;
    }
    
    public int getSequence() {
        return sequence;
    }
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
    public String getDistance() {
        return distance;
    }
    public void setDistance(String distance) {
        this.distance = distance;
    }
    public String getDuration() {
        return duration;
    }
    public void setDuration(String duration) {
        this.duration = duration;
    }
    public CoordinateParcelable getStart_location() {
        return start_location;
    }
    public void setStart_location(CoordinateParcelable start_location) {
        this.start_location = start_location;
    }
    public CoordinateParcelable getEnd_location() {
        return end_location;
    }
    public void setEnd_location(CoordinateParcelable end_location) {
        this.end_location = end_location;
    }
    public String getInstruction() {
        return instruction;
    }
    /**
     * Replaces each case-insensitive " rd " with " Road ", so "Main Rd toward X" becomes "Main
     * Road toward X". Because of the spaces, "Rd" at the very start or end of the text, or next to
     * punctuation, stays as it is.
     */
    public void setInstruction(String instruction) {
        
         Pattern p = Pattern.compile(" rd ", Pattern.CASE_INSENSITIVE);
         Matcher m2 = p.matcher(instruction);
         instruction = m2.replaceAll(" Road ");
        
        this.instruction = instruction;
        // Inference runs on the rewritten text; a later setType overrides its result.
        inferDirection(instruction);
    }
    public DirectionType getType() {
        return type;
    }
    public void setType(DirectionType type) {
        this.type = type;
    }
    public Polyline getPolyline() {
        return polyline;
    }
    public void setPolyline(Polyline polyline) {
        this.polyline = polyline;
    }
    
    /**
     * Takes the word that starts at the earliest keyword hit and maps it to a type. For example,
     * "Slight right onto Elm St" has "right" at 7 and "slight" at 0. After sorting, the word at 0
     * is "slight", which gives SLIGHT_LEFT, and the second hit at 7 yields "right", which turns it
     * into SLIGHT_RIGHT.
     */
    private DirectionType findDirectionType(String instruction) {
        
        
        String tempString = instruction.toLowerCase();
        DirectionType dirType= DirectionType.NO_MATCH;
        String direction;
        int st_index = 0;
     
        // Holds only the first position of each keyword that is present, added in directionArray
        // order rather than text order, which is why the list is sorted.
        ArrayList<Integer> indexArr = new ArrayList<Integer>();
        for(int i=0; i<directionArray.length; i++) {
            int iIndex = tempString.indexOf(directionArray[i]);
            if(iIndex != -1)
                indexArr.add(iIndex);
        }
        
        if(indexArr.size() > 1) {
            
            SortArray(indexArr);
        }
        // start at the first direction keyword found in the instruction
        if(!indexArr.isEmpty())
            st_index = indexArr.get(0);
        
        // With no keyword found, st_index stays 0, so the first word is compared below. It cannot
        // equal a keyword, since indexOf would have found it, so the result is NO_MATCH.
        tempString = tempString.substring(st_index,tempString.length());
        
        // Only the text up to the first space is compared, so trailing punctuation, as in "left,",
        // or a keyword inside a longer word, as in "exiting", matches no branch.
        if(tempString.contains(" "))
            direction = tempString.substring(0,tempString.indexOf(" ") );
        else
            direction = tempString.substring(0,tempString.length());
        
        
        if(direction.equalsIgnoreCase("slight")) {
            
            
            dirType = DirectionType.SLIGHT_LEFT;
            // The second-earliest keyword decides the side: only "right" switches the type to
            // SLIGHT_RIGHT, while any other second keyword, or none, keeps SLIGHT_LEFT.
            if(indexArr.size() > 1) {
                // indices refer to the full instruction, tempString starts at st_index
                tempString = tempString.substring(indexArr.get(1) - st_index,tempString.length());
                int space_index = tempString.indexOf(" ");
                
                if (tempString.contains(" ") && space_index != -1)
                    direction = tempString.substring(0,space_index);
                else
                    direction = tempString.substring(0,tempString.length());
                
                if(indexArr.get(1) != null && direction.equalsIgnoreCase("right"))
                    dirType=DirectionType.SLIGHT_RIGHT;
            }
        }
        
        else if(direction.equalsIgnoreCase("left"))
            dirType = DirectionType.TURN_LEFT;       
        else if(direction.equalsIgnoreCase("right"))
            dirType = DirectionType.TURN_RIGHT;
        else if(direction.equalsIgnoreCase("continue"))
            dirType = DirectionType.CONTINUE;
        else if(direction.equalsIgnoreCase("ramp"))
            dirType = DirectionType.TAKE_THE_RAMP;
        else if(direction.equalsIgnoreCase("exit"))
            dirType = DirectionType.EXIT_ONTO;
        else if(direction.equalsIgnoreCase("u-turn"))
            dirType = DirectionType.U_TURN;    
        return dirType;
    }
    
    
    /**
     * Sorts ascending in place with repeated adjacent swaps; the list holds at most one entry per
     * keyword, so it stays small.
     */
    private void SortArray(ArrayList<Integer> indexArr) {
        
        int temp,size;
        size = indexArr.size();
        
        for(int i=0;i<size;i++) {
            for(int j=0;j<size-1;j++) {
                if(indexArr.get(j) > indexArr.get(j+1)) {
                    
                    temp = indexArr.get(j);
                    indexArr.set(j, indexArr.get(j+1));
                    indexArr.set(j+1, temp);
                }
            }
        }
    }
    /**
     * matches() needs the whole string to fit, and (\s|.)* accepts any rest including line breaks,
     * so this is a test for a "Head"/"head" prefix that also accepts "Heading".
     */
    private void inferDirection(String instruction) {
        
        if(instruction.matches("[Hh]ead(\\s|.)*"))
            type = DirectionType.HEAD;
        
        else 
            type = findDirectionType(instruction);

    }

    /**
     * type must be non-null for ordinal(). Without start_location the coordinate is put as null,
     * which org.json treats as removing the key, so getStepFromJson on that output throws.
     */
    public void populateStepJson(JSONObject json) throws JSONException
    {
        json.put(NavigationMsg.MESSAGE_PARAM_SEQUENCE, sequence);
        json.put(NavigationMsg.MESSAGE_PARAM_INSTR, instruction);
        json.put(NavigationMsg.MESSAGE_PARAM_ICON, type.ordinal());
        json.put(NavigationMsg.MESSAGE_PARAM_DISTANCE, distance);
        json.put(NavigationMsg.MESSAGE_PARAM_DURATION, duration);
        JSONObject jsonCoordinate = null;
        
        if(start_location != null)
        {
            jsonCoordinate = new JSONObject();
            jsonCoordinate.put(NavigationMsg.MESSAGE_PARAM_LAT, start_location.getLatitide());
            jsonCoordinate.put(NavigationMsg.MESSAGE_PARAM_LNG, start_location.getLongitude());
        }
        json.put(NavigationMsg.MESSAGE_PARAM_COORDINATE, jsonCoordinate);
        
    }
    
    /**
     * Bypasses setInstruction, so no " rd " rewrite or inference runs and the type comes only from
     * the icon. end_location, polyline and decoded points are left untouched. A missing coordinate
     * object throws JSONException.
     */
    public void getStepFromJson(JSONObject json) throws JSONException
    {
        
        sequence = json.getInt(NavigationMsg.MESSAGE_PARAM_SEQUENCE);
        distance = json.getString(NavigationMsg.MESSAGE_PARAM_DISTANCE);
        duration = json.getString(NavigationMsg.MESSAGE_PARAM_DURATION);
        type = DirectionType.fromInt(json.getInt(NavigationMsg.MESSAGE_PARAM_ICON));
        instruction = json.getString(NavigationMsg.MESSAGE_PARAM_INSTR);
        
        JSONObject jsonCordinate = json.getJSONObject(NavigationMsg.MESSAGE_PARAM_COORDINATE);
        start_location = new CoordinateParcelable(Double.parseDouble(jsonCordinate.getString(NavigationMsg.MESSAGE_PARAM_LAT)),Double.parseDouble(jsonCordinate.getString(NavigationMsg.MESSAGE_PARAM_LNG)));
        
    }
    


    /**
     * 0 means none of the written values holds a file descriptor.
     */
    @Override
    public int describeContents()
    {
       
        return 0;
    }

    /**
     * The write order must match the read order in CREATOR exactly, because a Parcel is read back
     * by position; type must be non-null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag)
    {
         dest.writeInt(sequence);
         dest.writeString(distance);
         dest.writeString(duration);
         dest.writeParcelable(start_location, flag);
         dest.writeParcelable(end_location, flag);
         dest.writeString(instruction);
         dest.writeInt(type.ordinal());
        
    }
    
    public static final Parcelable.Creator<Step> CREATOR = new Parcelable.Creator<Step>() 
            {
                @Override
                public Step createFromParcel(Parcel source)
                {
                       // setInstruction runs before setType, so the parcelled type replaces the
                       // inferred one. The " rd " rewrite runs again but leaves already rewritten
                       // text unchanged, since " Road " contains no " rd ".
                       Step step = new Step();
                       step.setSequence(source.readInt());
                       step.setDistance(source.readString());
                       step.setDuration(source.readString());
                       step.setStart_location((CoordinateParcelable)source.readParcelable(CoordinateParcelable.class.getClassLoader()));
                       step.setEnd_location((CoordinateParcelable)source.readParcelable(CoordinateParcelable.class.getClassLoader()));
                       step.setInstruction(source.readString());
                       step.setType(DirectionType.fromInt(source.readInt()));
                       return step;
                }

                @Override
                public Step[] newArray(int size)
                {
                    return new Step[size];
                }
            };
      
    
}
