package com.talnotec.app.data.models.listeners

/**
 * An answer of the server.
 */
interface Response
