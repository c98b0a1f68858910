/*
 * A serializable region node with an id, a name, an optional parent link and citys, which holds
 * JSON array text of child entries. getClild parses citys on each call and returns a new child
 * Region linked back to this one, or null when nothing matches.
 */
package com.evnevia.xindong.entity;

import java.io.Serializable;
import java.util.Iterator;

import me.dalrovex.tools.widget.sidebar.NameAble;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Region implements Serializable,NameAble {
    private String id;
    private String name;
    /**
     * parent is not transient, so serializing a child also writes its whole ancestor chain.
     */
    private Region parent;
    private String citys;

    public Region(){
    }
    public Region(String id,String name,Region parent){
        this.id = id;
        this.name = name;
        this.parent = parent;
    }

    public Region(String region_name) {
        this.name = region_name;
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Region getParent() {
        return parent;
    }

    public void setParent(Region parent) {
        this.parent = parent;
    }

    public String getCitys() {
        return citys;
    }

    public void setCitys(String citys) {
        this.citys = citys;
    }

    /**
     * Each array element is an object whose first key is taken as the child id and whose value is
     * taken as the name. For example, citys [{"12":"A"}] with id "12" gives Region("12", "A",
     * this). Only the first key of each object is compared.
     */
    public Region getClild(String id){
        JSONArray jsonArray ;
        try {
            jsonArray=new JSONArray(this.citys);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject city=jsonArray.optJSONObject(i);
                Iterator<String> cc=city.keys();
                if (cc.hasNext()){
                    String mid=cc.next();
                    if(mid.equalsIgnoreCase(id)){
                        // The id match ignores case, so the name is looked up with the stored key.
                        return new Region(mid,city.optString(mid),this);
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed citys ends here, and the method then returns null.
            e.printStackTrace();
        }
        return null;
    }
}
