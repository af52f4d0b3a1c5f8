package welredor.engine

/**
 * A Provider for [DeviceId]
 */
interface DeviceIdProvider {
    /**
     * The [DeviceId]
     */
    val deviceId: DeviceId
}
