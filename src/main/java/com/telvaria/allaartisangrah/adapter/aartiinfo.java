/*
 * One aarti record. Gson fills each field from the annotated JSON key, and being Serializable lets
 * it travel in a Bundle to the detail screen.
 */
package com.telvaria.allaartisangrah.adapter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class aartiinfo implements Serializable {

    @SerializedName("art_id")
    public String id;
    @SerializedName("art_img")
    public String imggod;
    @SerializedName("art_title")
    public String name;
    @SerializedName("art_desc")
    public String content;
    @SerializedName("art_file")
    public String audioName;

}
