package welredor.engine

/**
 * The Id of a device.
 */
class DeviceId(val value: String)
