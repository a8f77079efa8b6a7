// Stand-in for the host's ent request retry policy; the stand-in link only records it with the request.
package com.yymobile.core.ent

class DefaultEntRetryPolicy(val timeoutMs: Int, val retries: Int, val backoff: Float)
