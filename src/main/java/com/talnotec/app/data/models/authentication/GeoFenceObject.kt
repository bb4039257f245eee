package com.talnotec.app.data.models.authentication

/**
 * Fence description with notification messages held in an array.
 */
data class GeoFenceObject(
    val key: String,
    val lat: Double,
    val lng: Double,
    val radius: Int,
    val ntfs: Array<GeoFenceNtfMessage>
){
    /**
     * Hand-written because the generated equals would compare the ntfs array by reference. Here
     * the arrays are compared by content, and hashCode uses contentHashCode so equal objects hash
     * alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GeoFenceObject

        if (key != other.key) return false
        if (lat != other.lat) return false
        if (lng != other.lng) return false
        if (radius != other.radius) return false
        if (!ntfs.contentEquals(other.ntfs)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + lat.hashCode()
        result = 31 * result + lng.hashCode()
        result = 31 * result + radius
        result = 31 * result + ntfs.contentHashCode()
        return result
    }
}
