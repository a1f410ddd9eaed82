/*
 * Describes a document attachment with paths, url, MIME type, name, size and extension, converted
 * to and from JSON with Gson. The icone getter picks a drawable from mimeType and extension by
 * testing categories in a fixed order. The first match wins, so a file that fits two categories
 * gets the earlier icon.
 */
package com.elnerel.emoji.Entidades

import com.google.gson.Gson
import com.elnerel.emoji.R
import org.parceler.Parcel

@Parcel
class DocumentMessage {
    var pathEnviado: String? = null
    var pathRecebido: String? = null
    var url: String?=null
    var mimeType: String?=null
    var name: String? = null
    var size: Long? = null
    var extension: String?=null
    val icone: Int
        get() {
            // A null mimeType yields the unknown icon even when the extension alone would match,
            // e.g. extension "pdf" with no MIME type.
            if (mimeType == null)
                return R.drawable.file_desconhecido

            /*Pdf*/
            if (mimeType!!.equals("application/pdf") || extension.equals("pdf"))
                // Reached for application/pdf or an extension of exactly "pdf". This test, like
                // the html one, is case-sensitive, and a null extension compares false instead of
                // throwing.
                return R.drawable.ic_pdf_file_format_symbol

            /*Word*/
            if (mimeType!! == "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                    || extension.orEmpty().contains("docx", ignoreCase = true))
                return R.drawable.word

            /*Excel*/
            if (mimeType!! == "application/vnd.ms-excel"
                    || extension.equals("xls", ignoreCase = true))
                return R.drawable.excel

            /*Imagem*/
            if (mimeType!!.contains("image", ignoreCase = true))
                return R.drawable.image_file

            /*Compactados*/
            if (mimeType!! == "application/zip" ||
                    extension.equals("zip", ignoreCase = true) ||
                    extension.equals("rar", ignoreCase = true) ||
                    extension.equals("zip", ignoreCase = true) ||
                    extension.equals("tar", ignoreCase = true) ||
                    extension.equals("bz2", ignoreCase = true) ||
                    extension.equals("cab", ignoreCase = true) ||
                    extension.equals("ark", ignoreCase = true) ||
                    extension.equals("7-Zip", ignoreCase = true) ||
                    extension.equals("7zip", ignoreCase = true) ||
                    extension.equals("xz", ignoreCase = true) ||
                    extension.equals("z", ignoreCase = true) ||
                    extension.equals("lzh", ignoreCase = true) ||
                    extension.equals("uue", ignoreCase = true))
                // Image MIME types have already returned above. A file with mimeType
                // "application/octet-stream" and extension "RAR" lands here, because these tests
                // ignore case.
                return R.drawable.rar_file

            /*Html*/
            if (mimeType!! == "text/html" || extension.equals("html"))
                return R.drawable.html_file


            /*Videos*/
            if (mimeType!!.contains("video", ignoreCase = true))
                return R.drawable.video_file

            /*Audio*/
            if (extension.equals("mp3", ignoreCase = true))
                // Tested before the generic audio check, so "audio/mpeg" with extension "mp3" gets
                // the mp3 icon. Other audio types fall through to the media icon.
                return R.drawable.mp3

            if(mimeType!!.contains("audio"))
                return R.drawable.media

            return R.drawable.file_desconhecido
        }

    constructor() {}

    constructor(json: String) {
        val message = Gson().fromJson(json, DocumentMessage::class.java)
        this.pathEnviado = message.pathEnviado
        this.pathRecebido = message.pathRecebido
        this.url=message.url
        this.mimeType = message.mimeType
        this.name = message.name
        this.size = message.size
        this.extension = message.extension
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }

}
