/*
 * Sends the gift config query and turns its JSON answer into shared gift tables. queryGiftConfig
 * sends a request through the ent core. When the response is handed to parserGiftConfig, it
 * becomes gift beans keyed by id, effect paths keyed by resource key and a resource base address,
 * and its "mpGifts" part goes on to Middleware2MPGiftMgr. The single enum instance keeps the
 * results in volatile fields that are replaced whole and never edited in place.
 * getGiftConfigFilePath resolves against the base address of the last parse, so before any parse
 * it returns paths unchanged.
 */
package com.teldafen.mobile.meipai.gift.core.config

import com.teldafen.mobile.meipai.gift.core.MPGiftProtocol
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import com.yy.mobile.yyprotocol.core.Uint32
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.ent.protos.IEntProtocol
import com.yymobile.core.gift.config.bean.GiftConfigBean
import java.io.File
import java.net.URL
import org.json.JSONObject

/**
 * Queries and parses the MeiPai gift config. The config JSON holds
 * "gifts": [{"id", "name", "price", "business", "attribute": {...}}], the effect files
 * "resources": {"<attr3 key>": "<path>"} with their base address "resUrl", and the MeiPai gift
 * definitions "mpGifts" (handed to Middleware2MPGiftMgr).
 */
enum class MPGiftConfigParser {
    INSTANCES;

    /**
     * Wraps the id-to-bean map so the whole gift set is published through one volatile write.
     */
    class GiftConfigParams(val mAllGiftConfig: Map<Int, GiftConfigBean>)

    /** Null until the first config response is parsed. */
    @Volatile var mGiftConfigParams: GiftConfigParams? = null
    @Volatile var mAllGiftResMap: Map<Int, String> = emptyMap()
    private var resUrl = ""

    /** The folder the gift effects are fetched into, one sub-folder per gift. */
    val giftConfigFile: File
        get() = File(BasicConfig.getInstance().appContext.filesDir, "mpgift")

    fun queryGiftConfig(extendInfo: HashMap<String, String>, type: Int) {
        val req = MPGiftProtocol.PGetGiftConfigReqMob(Uint32(type))
        req.extendInfo.putAll(extendInfo)
        MLog.info(TAG, "queryGiftConfig: $req")
        ICoreManagerBase.getEntCore().send(req)
    }

    fun parserGiftConfig(protocol: IEntProtocol) {
        // The protocol must be a PGetGiftConfigRspMob, since anything else fails the cast.
        val json = JSONObject((protocol as MPGiftProtocol.PGetGiftConfigRspMob).config)
        val configs = HashMap<Int, GiftConfigBean>()
        val gifts = json.optJSONArray("gifts")
        // A missing "gifts" array gives zero rounds and an empty map. A later entry with a
        // duplicate id overwrites the earlier one. An entry without an int "id" throws from getInt
        // and stops the parse before any field is replaced.
        for (i in 0 until (gifts?.length() ?: 0)) {
            val gift = gifts!!.getJSONObject(i)
            configs[gift.getInt("id")] = GiftConfigBean().apply {
                business = gift.optInt("business")
                attribute = gift.optJSONObject("attribute")
                price = gift.optLong("price")
                name = gift.optString("name", null)
            }
        }
        val resources = HashMap<Int, String>()
        // Keys must be numeric strings: "12" maps to 12, while a non-numeric key throws
        // NumberFormatException from toInt.
        json.optJSONObject("resources")?.let { res -> res.keys().forEach { resources[it.toInt()] = res.getString(it) } }
        resUrl = json.optString("resUrl")
        // Both maps are filled completely before they are assigned, so readers never see a
        // half-built table.
        mAllGiftResMap = resources
        mGiftConfigParams = GiftConfigParams(configs)
        Middleware2MPGiftMgr.instances.setMPGifts(json.optJSONObject("mpGifts"))
        MLog.info(TAG, "parserGiftConfig: ${configs.size} gifts, ${resources.size} resources")
    }

    /** Where an effect file is fetched from: [resPath] against the config's resUrl. */
    fun getGiftConfigFilePath(resPath: String): String = if (resUrl.isEmpty()) resPath else URL(URL(resUrl), resPath).toString()

    companion object {
        const val TAG = "MPGiftConfigParser"
    }
}
