package se.ixbetec.quiquote.common

/**
 * Wrapper for a quote, the person who said it and its color
 */
class Quote(quote: String, person: String, color: Int, id: Long) {

    val id: Long

    // Capped at 500 characters, trimmed, with line breaks and tabs turned into spaces
    var quote: String = quote
        set(value) {
            val maxLength = 500
            // Cutting happens before trimming, so padded input can end up well under 500
            // characters.
            val trimmedQuote = if (value.length > maxLength) value.substring(0, maxLength) else value
            field = trimmedQuote.trim().replace('\n', ' ').replace('\r', ' ').replace('\t', ' ')
        }

    // Capped at 32 characters, trimmed, with line breaks and tabs turned into spaces
    var person: String = person
        set(value) {
            val maxLength = 32
            val trimmedPerson = if (value.length > maxLength) value.substring(0, maxLength) else value
            field = trimmedPerson.trim().replace('\n', ' ').replace('\r', ' ').replace('\t', ' ')
        }

    var color: Int = 0xFFFFFFFF.toInt()

    init {
        this.id = id
        // Reassigned here because the property initializers store the raw arguments without going
        // through the setters, which would leave them uncapped and uncleaned.
        this.quote = quote
        this.person = person
        this.color = color
    }
}
