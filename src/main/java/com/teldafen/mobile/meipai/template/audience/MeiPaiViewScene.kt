package com.teldafen.mobile.meipai.template.audience

import com.duowan.mobile.basemedia.watchlive.template.IChannelBaseParam
import com.duowan.mobile.basemedia.watchlive.template.IViewScene

/**
 * The audience room scene of template [function] ("MeiPai" live, "MeiPaiLiveOver" ended) for [param]'s channel.
 */
data class MeiPaiViewScene(val function: String, val param: IChannelBaseParam) : IViewScene<IChannelBaseParam>
