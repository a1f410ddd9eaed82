/*
 * Holds a photo attachment's paths, url, extension, size and caption text. toString serializes it
 * with Gson, and the json constructor copies each parsed field onto this instance.
 */
package com.elnerel.emoji.Entidades

import com.google.gson.Gson
import org.parceler.Parcel

@Parcel
class FotoMessage {

    var pathEnviado: String? = null
    var pathRecebido: String? = null
    var url: String?=null
    var extension: String?=null
    /**
     * Unlike the other fields, size is a non-null Long that defaults to 0.
     */
    var size: Long = 0
    var text: String?=null

    constructor(json: String) {
        val message = Gson().fromJson(json, FotoMessage::class.java)
        this.pathEnviado = message.pathEnviado
        this.pathRecebido = message.pathRecebido
        this.url=message.url
        this.extension = message.extension
        this.size = message.size
        this.text = message.text
    }

    constructor() {}

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
