// Stand-in for the host's live-room scene type (the host picks the room template from it).
package com.duowan.mobile.basemedia.watchlive.template

interface IViewScene<T>
