/*
 * Holds a YouTube link's message, thumbnail and title, converted to and from JSON with Gson.
 */
package com.elnerel.emoji.Entidades

import com.google.gson.Gson
import app.common.base.util.StringUtil
import org.parceler.Parcel

@Parcel
class YoutubeContent {
    var message: String? = null
    var thumb: String? = null
    var titulo: String? = null

    constructor(json: String) {
        // Parses only when StringUtil.isNotEmpty accepts the json; otherwise every field stays
        // null.
        if (StringUtil.isNotEmpty(json)) {
            // The result is typed nullable and read with safe calls, so a parse that yields null
            // leaves every field null.
            val youtubeContent: YoutubeContent? = Gson().fromJson(json, YoutubeContent::class.java)
            this.message = youtubeContent?.message
            this.thumb = youtubeContent?.thumb
            this.titulo = youtubeContent?.titulo
        }
    }

    constructor() {}//for parcelable

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
