package data.api

/**
 * The expert's advice: for now, the URLs of the graphs of the day (null = no such graph).
 */
class AdviceExpert(val graphs: Graphs) {

    class Graphs(
        val currentTemperatureUrl: String?,
        val minTemperatureUrl: String?,
        val maxTemperatureUrl: String?,
        val humidityTemperatureUrl: String?,
        val windTemperatureUrl: String?,
        val windUrl: String?,
        val gustsUrl: String?,
        val pressureUrl: String?,
        val pressureDeltaUrl: String?,
        val humidityUrl: String?
    )
}
