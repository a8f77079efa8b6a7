/*
 * Holds the MeiPai gift definitions taken from the gift config and serves them to package-gift
 * lookups and effect downloads. MPGiftConfigParser calls setMPGifts after each parse, which
 * rebuilds the map and the popularity gift id and publishes both through volatile fields.
 * converPackageGiftInfo turns the server's package props into PackageGiftInfo, naming each gift
 * from this map or else from the parser's full config. downloadAndShowAnimation fetches an effect
 * into the folder that getPreEffectPath names, then posts the event that plays it.
 */
package com.teldafen.mobile.meipai.gift.core.config

import com.teldafen.mobile.meipai.gift.animation.model.GiftMessage
import com.teldafen.mobile.meipai.gift.data.bean.GiftMaterialBean
import com.teldafen.mobile.meipai.gift.event.EventShowGiftAnmi
import com.yy.mobile.RxBus
import com.yy.mobile.util.log.MLog
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

/**
 * Bridges the gift middleware's config to the MeiPai gift list: the MeiPai gift definitions by
 * gift type, the popularity gift, the package (背包) gifts, and the effect files of the gifts.
 */
class Middleware2MPGiftMgr private constructor() {

    /** One package gift and how many the user has left. */
    data class PackageGiftInfo(val type: Int, val num: Int, val name: String?)

    @Volatile var mpGiftMap: Map<Int, GiftMaterialBean> = emptyMap()
        private set
    /** The gift of MeiPai type 2, the popularity gift; 0 while there is none. */
    @Volatile var popularityGiftId = 0
        private set

    /** Takes the config's "mpGifts": {"<gift type>": {name, price, payType, level, popularity, type, keep_hitting_sec, resource_ar}}. */
    fun setMPGifts(gifts: JSONObject?) {
        val map = HashMap<Int, GiftMaterialBean>()
        var popularityId = 0
        // A null config gives an empty map and popularityGiftId 0, and a non-numeric key throws
        // from toInt.
        gifts?.keys()?.forEach { key ->
            val g = gifts.getJSONObject(key)
            map[key.toInt()] = GiftMaterialBean().apply {
                // price and level stay null when their keys are absent, so a missing value differs
                // from 0. The other fields fall back to 0 or null through the opt calls.
                price = if (g.has("price")) g.getLong("price") else null
                payType = g.optInt("payType")
                name = g.optString("name", null)
                level = if (g.has("level")) g.getInt("level") else null
                popularity = g.optLong("popularity")
                type = g.optInt("type")
                keep_hitting_sec = g.optLong("keep_hitting_sec")
                resource_ar = g.optString("resource_ar", null)
            }
            // If several gifts have type 2, the one the key iterator yields last wins.
            if (map[key.toInt()]!!.type == 2) popularityId = key.toInt()
        }
        // Both values are replaced only after the loop, so an entry that throws leaves the
        // previous map and id in place.
        mpGiftMap = map
        popularityGiftId = popularityId
    }

    /** The folder of a gift's effect, where downloadAndShowAnimation puts it. */
    fun getPreEffectPath(giftId: Long): String = File(MPGiftConfigParser.INSTANCES.giftConfigFile, giftId.toString()).path

    /** Package props by gift type, each JSON such as {"num":5}; entries that are not JSON are left out. */
    fun converPackageGiftInfo(propsInfoArray: Map<String, String>): List<PackageGiftInfo> = propsInfoArray.mapNotNull { (key, props) ->
        val type = key.toIntOrNull() ?: return@mapNotNull null
        try {
            // An empty props string counts as 0 without being parsed, {"num":5} gives 5, and JSON
            // without "num" gives 0. A type found in neither map gets a null name.
            PackageGiftInfo(type, if (props.isEmpty()) 0 else JSONObject(props).optInt("num", 0), mpGiftMap[type]?.name
                    ?: MPGiftConfigParser.INSTANCES.mGiftConfigParams?.mAllGiftConfig?.get(type)?.name)
        } catch (e: JSONException) {
            MLog.info(TAG, "package gift $key: $e")
            null
        }
    }

    /**
     * Fetches the effect file [filePath] into the folder [dest] (named as [resPath]'s last part),
     * off the main thread and only when it is not there yet, then posts EventShowGiftAnmi([msg]).
     */
    fun downloadAndShowAnimation(filePath: String, dest: String, resPath: String, msg: GiftMessage) {
        Completable.fromAction {
            val file = File(dest, File(resPath).name)
            if (!file.exists()) {
                file.parentFile?.mkdirs()
                // The file is written only when it is missing, and it is streamed straight from
                // the URL into the file.
                URL(filePath).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            }
        }.subscribeOn(Schedulers.io()).subscribe(
                { RxBus.getDefault().post(EventShowGiftAnmi(msg)) },
                { MLog.error(TAG, "download $filePath failed", it) })
    }

    companion object {
        const val TAG = "Middleware2MPGiftMgr"
        /**
         * The one shared instance, since the private constructor keeps callers from creating
         * others.
         */
        @JvmStatic val instances = Middleware2MPGiftMgr()
    }
}
