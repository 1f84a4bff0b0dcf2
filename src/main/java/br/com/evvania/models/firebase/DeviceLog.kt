/*
 * Holds Android release and name, app version name and code, and device model and brand, each
 * defaulting to empty or zero.
 */
package br.com.evvania.models.firebase

data class DeviceLog(
    private var androidVersionRelease: String = "",
    private var androidVersionName: String = "",
    private var appVersionName: String = "",
    private var appVersionCode: Int = 0,
    private var deviceModel: String = "",
    private var deviceBrand: String = ""
)
