package com.talnotec.app.data.models.response.gigs

/**
 * A gig; ticketsUrl is null when no tickets are sold for it.
 */
data class GigItemResponse(
    val id: String = "",
    val title: String = "",
    val venue: String = "",
    val date: String = "",
    val ticketsUrl: String? = null
)
