/*
 * Stand-in for the tracking service's native client, libnative.so: PvrServiceManager loads it, and
 * uses its natives only when binding to the tracking service fails, which no job here does. It
 * holds no natives.
 */
