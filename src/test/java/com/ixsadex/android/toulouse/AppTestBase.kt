package com.ixsadex.android.toulouse

import android.os.Looper
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import webservice.WebserviceStub
import java.io.File
import java.time.Duration

/**
 * Runs the webservice stand-in on the port that the app's ws_base_url setting names, and lets the
 * main looper run while Volley answers on its own threads.
 */
abstract class AppTestBase {

    lateinit var stub: WebserviceStub

    @Before
    fun startStub() {
        stub = WebserviceStub.start(8765, File("stubs/webservice/data"))
    }

    @After
    fun stopStub() {
        stub.stop()
    }

    /** Runs the main looper (its clock too, for posted delays) until [done] holds, for 8 s at most. */
    fun waitFor(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 8000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) {
                return true
            }
            Thread.sleep(20)
        }
        return false
    }
}
