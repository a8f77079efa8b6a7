// Stand-in for the host's live-room context (type only).
package com.duowan.mobile.basemedia.watchlive.template

open class ViewingRoomContext
