/*
 * Holds one board post, built either from its fields or from one entry of the posts JSON list, and
 * offers a short numeric form of its id.
 */
package com.valtenex.smoke.lib.board;

import org.json.JSONException;
import org.json.JSONObject;

public class BoardDto {

    private String id;

    private int level;
    private String content;
    private int like = 0;
    private int violation = 0;

    public BoardDto(String id, String content, int like, int violation) {
        super();
        this.id = id;
        this.content = content;
        this.like = like;
        this.violation = violation;
    }

    /**
     * Every key is required: id must be an object holding a "$oid" string, and a missing or
     * mistyped content, liked, violation or level throws JSONException.
     */
    public BoardDto(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getJSONObject("id").getString("$oid");
        this.content = jsonObject.getString("content");
        this.like = jsonObject.getInt("liked");
        this.violation = jsonObject.getInt("violation");
        this.level = jsonObject.getInt("level");
    }

    /**
     * Null and ids of ten characters or fewer come back unchanged. For longer ids, characters 16
     * to 21 are read as hex and printed in decimal, so "00000a" there gives "10". An id too short
     * for that range, or with non-hex digits there, falls back to itself.
     */
    public String getFormatId() {
        if (id == null || id.length() <= 10) {
            return id;
        } else {
            try {
                return String.valueOf(Integer.parseInt(id.substring(16, 22), 16));
            } catch (Exception e) {
                return id;
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getViolation() {
        return violation;
    }

    public void setViolation(int violation) {
        this.violation = violation;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
