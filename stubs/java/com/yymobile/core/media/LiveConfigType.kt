// Stand-in for the host's live behaviour: the normal room or the co-host (line) room.
package com.yymobile.core.media

enum class LiveConfigType { Normal, Line }
