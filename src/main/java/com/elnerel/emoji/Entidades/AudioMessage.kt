/*
 * Holds an audio attachment's paths, url, file metadata and duration. toString serializes all
 * fields with Gson, and the json constructor parses a copy and moves each field onto this
 * instance.
 */
package com.elnerel.emoji.Entidades

import com.google.gson.Gson
import org.parceler.Parcel

@Parcel
open class AudioMessage {
    var pathEnviado: String? = null
    var url: String?=null
    var pathRecebido: String? = null
    var mimeType: String?=null
    var name: String? = null
    var size: Long?=null
    var extension: String?=null
    var duration: Long?=null

    constructor()
    constructor(json: String) {
        // javaClass is the runtime class, so a subclass instance parses as that subclass.
        val message = Gson().fromJson(json, javaClass)


        this.pathEnviado = message.pathEnviado
        this.url=message.url
        this.pathRecebido = message.pathRecebido
        this.mimeType = message.mimeType
        this.name = message.name
        this.size = message.size
        this.extension = message.extension
        duration=message.duration
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }

}
