package fr.endofline.citiesweather.data.network.model

/**
 * The maps of one day: one image URL per map tab.
 */
data class APIMap(
    val date: String?,
    val firstTabUrl: String?,
    val secondTabUrl: String?,
    val thirdTabUrl: String?
)
