/*
 * Checks GeoFenceObject equality by content: two fences built from separate but equal message
 * arrays are equal and hash alike, while a changed message body or radius makes them differ.
 */
package com.talnotec.app.data.models.authentication

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class GeoFenceObjectTest {

    private fun fence(body: String) =
        GeoFenceObject("arena", 51.5, -0.1, 300, arrayOf(GeoFenceNtfMessage("Welcome", body), GeoFenceNtfMessage("Gig", "Doors at 8")))

    @Test
    fun equalByContentOfTheirMessages() {
        assertEquals(fence("Say hi"), fence("Say hi"))
        assertEquals(fence("Say hi").hashCode(), fence("Say hi").hashCode())
        assertNotEquals(fence("Say hi"), fence("Say bye"))
        assertNotEquals(fence("Say hi"), fence("Say hi").copy(radius = 301))
    }
}
