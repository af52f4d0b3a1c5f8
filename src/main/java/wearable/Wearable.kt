package wearable

/** A wearable device connected to the phone: the wearable library's node. */
typealias Wearable = com.google.android.gms.wearable.Node
