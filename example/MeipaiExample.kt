// The start (README): plays the host app for the plug-in under Robolectric. Not a test.
package com.teldafen.mobile.meipai.example

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MeipaiExample {
    @Test
    fun start() {
        // The parts run in this order inside one test method. The first exception thrown stops
        // every part after it.
        showDialogs()
        playHostCore()
        showLianmai()
        showPersonalCard()
        showChannelEntry()
        playGifts()
        showFansClub()
        showToolbars()
        showInfoBar()
    }
}
