package com.melvitia.smartyc.corelib

import org.robolectric.RuntimeEnvironment
import server.StubServer

/**
 * Starts stubs/server on a free port of this machine and points the app at it the way a run does:
 * Setting.baseUrl is set, then the Application's own set-up runs again with it.
 */
fun startBackend(): StubServer {
    val server = StubServer.start(0)
    Setting.baseUrl = server.baseUrl()
    RuntimeEnvironment.getApplication().onCreate()
    return server
}
