/*
 * Extends the audio attachment with caption text, a thumbnail and a Firebase path, and uses the
 * inherited Gson toString.
 */
package com.elnerel.emoji.Entidades

import com.google.gson.Gson
import org.parceler.Parcel

@Parcel
class VideoMessage : AudioMessage {
    var text: String?=null
    var thumbnail: String?=null
    var firebasePath: String?=null

    constructor(json: String) {
        // This constructor goes through the parent's no-argument constructor, so it parses the
        // JSON itself as a VideoMessage and copies both inherited and own fields.
        val message = Gson().fromJson(json, VideoMessage::class.java)


        this.pathEnviado = message.pathEnviado
        this.pathRecebido = message.pathRecebido
        this.url = message.url
        duration=message.duration
        this.mimeType = message.mimeType
        this.name = message.name
        this.size = message.size
        this.extension = message.extension
        duration=message.duration
        text=message.text
        thumbnail=message.thumbnail
        firebasePath=message.firebasePath
    }

    constructor() {}
}
