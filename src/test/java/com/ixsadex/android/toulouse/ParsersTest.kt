/*
 * Runs each XML parser on the feeds reached through the app's URL builder, then checks the parsed
 * beans for structure rather than for exact values. Forecast parsers are checked for day counts
 * and bean types. The photo, observation, station, city-search and login parsers are each checked
 * for one telling field. A truncated document must raise the pull parser's exception rather than
 * return a partial result.
 */
package com.ixsadex.android.toulouse

import com.ixsadex.android.datas.WebserviceUrlBuilder
import com.ixsadex.android.datas.bean.PrevisionAutoJour
import com.ixsadex.android.datas.bean.PrevisionJour
import com.ixsadex.android.datas.parser.CitiesParser
import com.ixsadex.android.datas.parser.GraphesStationParser
import com.ixsadex.android.datas.parser.ObservationsParser
import com.ixsadex.android.datas.parser.PhotosParser
import com.ixsadex.android.datas.parser.PrevisionsParser
import com.ixsadex.android.datas.parser.UserParser
import com.ixsadex.android.datas.parser.XmlParser
import com.ixsadex.android.datas.parser.meteovilles.PrevisionsAutoParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.xmlpull.v1.XmlPullParserException
import java.net.URL

/** Each parser on the feed the webservice writes, and on broken XML. */
@RunWith(RobolectricTestRunner::class)
class ParsersTest : AppTestBase() {

    /**
     * Builds every URL the tests read from, so the feeds come from wherever this builder points.
     */
    private val urls = WebserviceUrlBuilder.getInstance(RuntimeEnvironment.getApplication())

    /**
     * Opens the URL, parses the stream and closes it through use, even if parsing throws.
     */
    private fun <T> read(parser: XmlParser<T>, url: String): T = URL(url).openStream().use { parser.parse(it) }

    @Test
    fun forecastFeeds() {
        val expert = read(PrevisionsParser(), urls.getPrevisionsUrl("31555"))
        assertTrue(expert.previsions.size > 1)
        assertTrue(expert.getPrevision(0) is PrevisionJour)
        // An index equal to the list size gives null rather than an exception.
        assertNull(expert.getPrevision(expert.previsions.size))
        // The full list is the first days followed by the later ones, so its size is the sum of
        // the two.
        assertEquals(expert.previsions.size + expert.previsionsEnsuite.size, expert.allPrevisions.size)

        val auto = read(PrevisionsAutoParser(), urls.getPrevisionsFullUrl("31555"))
        // The cast fails the test if the auto parser builds any other day type.
        val day = auto.getPrevision(0) as PrevisionAutoJour
        assertFalse(day.previsionsAutoHoraires.isEmpty())
        assertNotNull(day.previsionsAutoHoraires[0].heureOnly)
    }

    @Test
    fun listsStationCitiesAndLogin() {
        assertFalse(read(PhotosParser(), urls.getPhotosUrl("31555")).photos.isEmpty())
        // The observations and station URLs are prefixes that the city code is appended to.
        assertFalse(read(ObservationsParser(), urls.observationsUrl + "31555").isEmpty())
        assertNotNull(read(GraphesStationParser(), urls.graphesStationUrl + "31555").urlWebcam)
        assertEquals("Toulouse", read(CitiesParser(), urls.getSearchUrl("toul"))[0].name)
        // A search by coordinates returns the home city code first.
        assertEquals("31555", read(CitiesParser(), urls.getSearchUrl(43.6, 1.44))[0].code)
        assertTrue(read(UserParser(), urls.getLoginUrl("test@example.com", "secret")).isValid)
        // The same login with a wrong password parses as an invalid user.
        assertFalse(read(UserParser(), urls.getLoginUrl("test@example.com", "wrong")).isValid)
    }

    @Test(expected = XmlPullParserException::class)
    fun brokenXmlIsRefused() {
        // The input stops inside an attribute, so the parser must throw the exception the
        // annotation expects.
        PrevisionsParser().parse("<previsions><jour date=".byteInputStream())
    }
}
