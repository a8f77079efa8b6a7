// Stand-in for the host's audience scene strategy: the plug-in registers its delegate through Darts.
package com.yy.mobile.ui.ylink

import com.duowan.mobile.basemedia.watchlive.template.IChannelBaseParam
import com.duowan.mobile.basemedia.watchlive.template.IViewScene
import com.duowan.mobile.basemedia.watchlive.template.ViewingRoomContext
import io.reactivex.Flowable

class MeiPaiAudienceFindSceneStrategy {
    interface FindSceneStrategyDelegate {
        fun findScene(context: ViewingRoomContext, param: IChannelBaseParam): Flowable<IViewScene<IChannelBaseParam>>
    }
}
